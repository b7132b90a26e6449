/*
 * Builds a Player inside a FrameLayout, prints release, media and error events to standard output,
 * and sets done once the release has ended or failed, which is the flag the runner polls. The
 * intent's "kernel" extra chooses between the debug kernel and the Player's default one, and its
 * "release" extra is the URL to play. The player is destroyed together with the activity.
 */
package com.calbeto.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calbeto.adk.Player;
import com.calbeto.adk.PlayerError;
import com.calbeto.adk.player.event.api.EventDispatcher;
import com.calbeto.adk.player.event.api.data.MediaEndEvent;
import com.calbeto.adk.player.event.api.data.MediaStartEvent;
import com.calbeto.adk.player.event.api.data.ReleaseEndEvent;
import com.calbeto.adk.player.event.api.data.ReleaseStartEvent;
import com.calbeto.adk.videokernel.impl.debug.perfect.PerfectVideoImplementation;
import com.calbeto.pdk.smil.api.shared.data.Clip;

import java.net.URL;

/**
 * The app of Player's Javadoc: a FrameLayout with a Player in it that plays the release URL given
 * in the intent ("release"; "kernel" = "debug" picks the debug kernel). It prints the customer
 * events and errors as they come.
 */
public class ExampleActivity extends Activity {
    /**
     * Read by ExampleRun's loop to know when to stop waiting; set by the error listener, the
     * release-end listener, or a failed start.
     */
    volatile boolean done;
    private Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        if ("debug".equals(getIntent().getStringExtra("kernel"))) {
            // Same constructor as in the debug kernel's test, with 10 for both of its numeric
            // arguments.
            player = new Player(layout, new PerfectVideoImplementation(layout, 10, 10));
        } else {
            player = new Player(layout);
        }

        player.addErrorListener(new Player.ErrorListener() {
            @Override
            public void onError(PlayerError error) {
                print("error: " + error.getException().getMessage());
                // An error ends the run just as a release end does.
                done = true;
            }
        });
        EventDispatcher events = player.asEventDispatcher();
        events.addEventListener(ReleaseStartEvent.class, new EventDispatcher.EventListener<ReleaseStartEvent>() {
            @Override
            public void onEvent(ReleaseStartEvent event) {
                print("release start");
            }
        });
        events.addEventListener(MediaStartEvent.class, new EventDispatcher.EventListener<MediaStartEvent>() {
            @Override
            public void onEvent(MediaStartEvent event) {
                print("start " + name(event.getClip()));
            }
        });
        events.addEventListener(MediaEndEvent.class, new EventDispatcher.EventListener<MediaEndEvent>() {
            @Override
            public void onEvent(MediaEndEvent event) {
                print("end   " + name(event.getClip()));
            }
        });
        events.addEventListener(ReleaseEndEvent.class, new EventDispatcher.EventListener<ReleaseEndEvent>() {
            @Override
            public void onEvent(ReleaseEndEvent event) {
                print("release end");
                done = true;
            }
        });

        try {
            // A missing "release" extra makes the URL constructor throw, and the catch below then
            // reports it and ends the run.
            player.playReleaseUrl(new URL(getIntent().getStringExtra("release")));
        } catch (Exception e) {
            print("error: " + e);
            done = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before the activity's own teardown runs.
        player.getLifecycle().destroy();
        super.onDestroy();
    }

    private static String name(Clip clip) {
        // For example, the ad at index 1 titled Promo gives "ad 1 (Promo)"; a null or empty title
        // adds nothing.
        return (clip.isAd() ? "ad " : "chapter ") + clip.getClipIndex() + (clip.getTitle() == null || clip.getTitle().isEmpty() ? "" : " (" + clip.getTitle() + ")");
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
