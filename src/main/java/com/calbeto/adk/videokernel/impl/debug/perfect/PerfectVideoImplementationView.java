/*
 * A gray debug panel that shows the simulated playback percentage and a colored state label
 * instead of video. Both public methods post their work to the view's message queue, so the timer
 * thread can call them directly.
 */
package com.calbeto.adk.videokernel.impl.debug.perfect;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PerfectVideoImplementationView extends RelativeLayout
{
    private final TextView percentPlayedTextView;
    /**
     * Both labels use MATCH_PARENT width with no RelativeLayout rules, so both sit at the top left
     * and overlap.
     */
    private final TextView stateTextView;

    public enum State
    {
        PAUSING,
        PLAYING,
        SEEKING
    }

    /**
     * Set last in the constructor; update() ignores calls made before then.
     */
    private boolean ready = false;

    public PerfectVideoImplementationView(Context context)
    {
        super(context);

        setBackgroundColor(Color.GRAY);

        percentPlayedTextView = new TextView(getContext());
        percentPlayedTextView.setText("0%");
        percentPlayedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 30);
        RelativeLayout.LayoutParams percentPlayedLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        percentPlayedTextView.setLayoutParams(percentPlayedLayout);
        addView(percentPlayedTextView);

        stateTextView = new TextView(getContext());
        // Called after stateTextView is assigned, because the posted runnable reads it.
        setState(State.PAUSING);
        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        RelativeLayout.LayoutParams stateLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stateTextView.setLayoutParams(stateLayout);
        addView(stateTextView);

        ready = true;
    }

    public void update(final int currentPosition, final int duration)
    {
        if (ready)
            post(new Runnable() {

                @Override
                public void run() {
                // An unknown duration or a negative position shows 0%.
                if (duration > 0 && currentPosition >= 0)
                {
                    // Rounds to three decimals: 1234 of 10000 gives 0.1234, times 100000 is 12340,
                    // and divided by 1000 is 12.34.
                    float percent = (float) currentPosition / (float) duration;
                    percent *= 100000;
                    percent = Math.round(percent);
                    percent /= 1000;

                    StringBuilder sb = new StringBuilder();
                    sb.append(percent);
                    // Pads the decimal text with zeros to six characters, so 12.34 shows as
                    // 12.340% and 100.0 as 100.00%.
                    while (sb.length() < 6)
                    {
                        sb.append(0);
                    }
                    sb.append("%");
                    percentPlayedTextView.setText(sb.toString());
                }
                else{
                    percentPlayedTextView.setText("0%");
                }
                }
            });
    }

    public void setState(final State state)
    {
        this.post(new Runnable() {
            @Override
            public void run() {
                // The label shows the enum constant's name, in red for pausing, green for playing
                // and yellow for seeking.
                stateTextView.setText(state.toString());
                switch (state)
                {
                    case PAUSING:
                        stateTextView.setTextColor(Color.RED);
                        break;

                    case PLAYING:
                        stateTextView.setTextColor(Color.GREEN);
                        break;

                    case SEEKING:
                        stateTextView.setTextColor(Color.YELLOW);
                        break;

                    default:
                        break;

                }
            }
        });

    }

}
