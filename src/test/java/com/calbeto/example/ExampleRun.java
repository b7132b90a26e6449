/*
 * Plays the example activity under Robolectric and pumps the main looper until the activity
 * reports done or a time limit runs out, then tears the activity down. System properties choose
 * the release, the kernel and the time limit.
 */
package com.calbeto.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Runs ExampleActivity in Robolectric (not part of the test run; see the README):
 * -Drelease=URL or a path (default: the sample release), -Dkernel=debug for the debug kernel,
 * -Dseconds=N for the time limit (default 60).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        String release = System.getProperty("release", "src/test/resources/example/sample-release.m3u8");
        // A value with no colon is taken as a file path and turned into an absolute file URI;
        // anything containing a colon is passed on unchanged.
        if (!release.contains(":")) {
            release = new File(release).getAbsoluteFile().toURI().toString();
        }
        System.out.println("[example] playing " + release + " with the " + System.getProperty("kernel", "default") + " kernel");
        // With no kernel property the extra is null, and the activity then uses the default
        // kernel.
        Intent intent = new Intent().putExtra("release", release).putExtra("kernel", System.getProperty("kernel"));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // The limit in milliseconds: the default of 60 seconds gives 60000.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
        while (!controller.get().done && System.currentTimeMillis() < end) {
            // Runs whatever is queued on the main looper, then sleeps 20 ms before checking done
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Moves through pause, stop and destroy in lifecycle order, so the activity's onDestroy
        // destroys the player.
        controller.pause().stop().destroy();
        System.out.println("[example] player destroyed");
    }
}
