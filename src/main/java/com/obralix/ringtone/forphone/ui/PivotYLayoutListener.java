/*
 * Global-layout listener that moves a view's vertical pivot to its bottom edge once it has a
 * nonzero height, so Y scaling grows from the bottom; a height of 40 gives pivotY 40.
 */
package com.obralix.ringtone.forphone.ui;

import android.os.Build;
import android.view.View;

class PivotYLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    final View targetView;
    final EqualizerView equalizerView;

    PivotYLayoutListener(EqualizerView equalizerView, View targetView){
        this.equalizerView = equalizerView;
        this.targetView = targetView;
    }

    @Override
    public void onGlobalLayout() {
        if (targetView.getHeight() > 0) {
            targetView.setPivotY(targetView.getHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Unregistering after the first real height keeps later layout passes from
                // reapplying it.
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
