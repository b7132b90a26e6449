/*
 * Re-announces the video size to the DemoPlayer whenever the view's bounds actually change, so the
 * player's size handling runs again for the new layout. The size comes from the first source with
 * positive width and height: the player's current Format, then the first video track's
 * MediaFormat, then the last size recorded by the DemoPlayerListener. If none of them qualifies,
 * nothing is sent.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player;

import android.view.View;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.chunk.Format;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.exolib.DemoPlayer;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.visibility.DemoPlayerListener;

public class OnLayoutChangeListenerDefaultImpl implements View.OnLayoutChangeListener {

    private DemoPlayer player;
    private DemoPlayerListener demoPlayerListener;

    public OnLayoutChangeListenerDefaultImpl(DemoPlayer player){
        this.player = player;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftOld, int topOld, int rightOld, int bottomOld) {
        // A layout pass that leaves all four edges unchanged does nothing.
        if (left != leftOld || right != rightOld|| top != topOld|| bottom != bottomOld) {

            if(player == null) {
                // simple case we don't care.
                return;
            }
            int width = -1;
            int height = -1;
            boolean foundResults = false;

            // -----------------
            // option 1)
            Format format = player.getFormat();
            if(format != null && format.width > 0 && format.height > 0) {
                // we found it
                foundResults = true;
                width = format.width;
                height = format.height;
            }
            // ----------------

            // -----------------
            // option 2)
            if(!foundResults && player.getTrackCount(DemoPlayer.TYPE_VIDEO) > 0) {
                MediaFormat mediaFormat = player.getTrackFormat(DemoPlayer.TYPE_VIDEO, 0);
                if(mediaFormat.width > 0 && mediaFormat.height > 0) {
                    foundResults = true;
                    width = mediaFormat.width;
                    height = mediaFormat.height;
                }
            }
            // ----------------

            // -----------------
            // option 3)
            if(!foundResults) {
                // Reached only when both player sources have failed; demoPlayerListener must be
                // set by then, because it is used without a null check.
                if(demoPlayerListener.getLastWidth() > 0 && demoPlayerListener.getLastHeight() > 0) {
                    foundResults = true;
                    width = demoPlayerListener.getLastWidth();
                    height = demoPlayerListener.getLastHeight();
                }
            }
            // -----------------

            if(foundResults) {
                // Rotation and pixel ratio are passed as 0, so a 1280 by 720 format produces
                // onVideoSizeChanged(1280, 720, 0, 0).
                player.onVideoSizeChanged(width, height, 0, 0);
            }

        }
    }

    public void setPlayer(DemoPlayer player) {
        this.player = player;
    }

    public void setDemoPlayerListener(DemoPlayerListener demoPlayerListener) {
        this.demoPlayerListener = demoPlayerListener;
    }
}
