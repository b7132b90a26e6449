/*
 * Shows or hides an injected player view by running a zero-duration alpha animation on it. Each
 * call first records the target alpha as a string tag on the view. It then posts the animation
 * through a Handler bound to the main looper of the view's context, so callers may invoke show or
 * hide from any thread.
 */
package com.calbeto.pdk.state.impl.android;

import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calbeto.pdk.state.api.CanShowPlayer;
import com.calbeto.util.log.debug.Debug;

import javax.inject.Inject;
import javax.inject.Named;

public class CanShowPlayerAndroidImpl implements CanShowPlayer {

    final private ViewGroup playerView;
    int height = -1;
    int width = -1;

    @Inject
    public CanShowPlayerAndroidImpl(@Named("playerView") ViewGroup playerView) {
        this.playerView = playerView;
    }

    /**
     * Show the player view with an immediate alpha animation to full opacity.
     */
    @Override
    public void show() {
        // The tag key is the hash code of the string "ALPHA", and the value is set at once, before
        // the posted animation runs, so a reader sees the new state immediately.
        playerView.setTag("ALPHA".hashCode(),"1.0");
        Debug.get().log("CanShowPlayerAndroidImpl, show");
        // The animation must run on the UI thread, so it is queued there and runs after any work
        // already posted.
        new Handler(playerView.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(0);
                // Clearing first cancels a show or hide animation still in progress, so the new
                // one starts from its own from-value.
                playerView.clearAnimation();
                playerView.startAnimation(anim);
            }
        });
    }

    /**
     * Hide the player view with an immediate alpha animation to full transparency.
     */
    @Override
    public void hide() {
        playerView.setTag("ALPHA".hashCode(),"0.0");
        Debug.get().log("CanShowPlayerAndroidImpl, hide");
        new Handler(playerView.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(0);
                playerView.clearAnimation();
                playerView.startAnimation(anim);
            }
        });

    }
}
