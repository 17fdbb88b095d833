/*
 * A round, translucent button whose label shows the seconds left on a CountdownTimer. When the
 * timer finishes, updateState(true) turns the label into a cross and sets completed, and only then
 * do clicks reach the OnCloseListener. startCountdown may be called again: it halts any running
 * timer before resetting the flags and starting a new one.
 */
package com.dalmeria.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeria.sdk.interstitial.CountdownEndListener;
import com.dalmeria.sdk.touch.CountdownTimer;

/**
 * The close button of a full-screen ad: it counts the seconds down, then shows a cross that closes.
 */
public class AdCountDownButton extends FrameLayout implements View.OnClickListener {
    public final TextView label;
    public CountdownTimer timer;
    public boolean stopped;
    public boolean completed;
    public OnCloseListener closeListener;

    public AdCountDownButton(Context context) {
        this(context, null);
    }

    public AdCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // 0x99000000 is black at alpha 0x99, about 60% opaque.
        circle.setColor(0x99000000);
        setBackground(circle);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Counts down from seconds (0: closeable at once), then tells the listener.
     */
    public void startCountdown(int seconds, final CountdownEndListener endListener) {
        // The previous timer is flagged stopped and its pending messages with code 1 are removed,
        // so it cannot tick or finish over the new count.
        if (timer != null) {
            timer.stopped = true;
            timer.handler.removeMessages(1);
        }
        completed = false;
        stopped = false;
        timer = new CountdownTimer(seconds * 1000L, 1000L, new CountdownTimer.Listener() {
            @Override
            public void onTick(long remainingMillis) {
                // Rounds up, so 4001 ms shows 5, 4000 ms shows 4 and 1 ms still shows 1.
                label.setText(String.valueOf((remainingMillis + 999) / 1000));
            }

            @Override
            public void onFinish() {
                updateState(true);
                if (endListener != null) {
                    endListener.onCountdownEnd();
                }
            }
        });
        // The button is marked not completed before the timer starts, so clicks do nothing during
        // the count.
        updateState(false);
        timer.start();
    }

    /**
     * true: the count is over and the button closes.
     */
    public void updateState(boolean done) {
        // With false, the label is left as it is; onTick rewrites it.
        completed = done;
        if (done) {
            label.setText("\u00d7");
        }
    }

    @Override
    public void onClick(View view) {
        if (completed && closeListener != null) {
            closeListener.onClose();
        }
    }
}
