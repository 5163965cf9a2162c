/*
 * Equalizer widget made of a horizontal row of coloured bars. Call setBarWidth before setBarCount,
 * because the width and margins are read when the bars are built. animateBars starts one
 * background EqualizerAnimator thread. stopBars only clears the flag and does not wait for that
 * thread. Layout listeners registered here record the view's height and each bar's pivot.
 */
package com.obralix.ringtone.forphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of bars, bottom-aligned, whose heights EqualizerAnimator changes at random while
 * animating.
 */
public class EqualizerView extends LinearLayout {

    /**
     * volatile, so a change made on one thread is seen by the thread that animateBars starts.
     */
    volatile boolean animating;
    List<View> bars = new ArrayList<View>();
    /**
     * Set by EqualizerHeightListener after the first layout; bar heights stay below it.
     */
    int viewHeight;
    private int barWidth;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM);
        getViewTreeObserver().addOnGlobalLayoutListener(new EqualizerHeightListener(this));
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Replaces the bars with count new ones, each barWidth wide with half a bar width of space on
     * either side.
     */
    public void setBarCount(int count) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < count; i++) {
            View bar = new View(getContext());
            bar.setBackgroundColor(Color.DKGRAY);
            // Bars start with height 0, so nothing shows until the animator gives them a height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(barWidth, 0);
            // Integer division: with a barWidth of 5, each margin is 2, so every bar takes 9 px of
            // the row rather than 10.
            params.leftMargin = barWidth / 2;
            params.rightMargin = barWidth / 2;
            addView(bar, params);
            // Each new bar gets its own listener, so rebuilding the bars also registers fresh
            // listeners.
            bar.getViewTreeObserver().addOnGlobalLayoutListener(new PivotYLayoutListener(this, bar));
            bars.add(bar);
        }
    }

    /**
     * Does nothing while already animating, so only one animator thread runs.
     */
    public void animateBars() {
        if (animating) {
            return;
        }
        animating = true;
        new Thread(new EqualizerAnimator(this)).start();
    }

    public void stopBars() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
