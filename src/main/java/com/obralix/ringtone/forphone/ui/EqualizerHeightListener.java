/*
 * Global-layout listener that copies the view's first nonzero height into viewHeight, the bound
 * for random bar heights, then unregisters itself on API 16 and up.
 */
package com.obralix.ringtone.forphone.ui;

import android.os.Build;

class EqualizerHeightListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    final EqualizerView view;

    EqualizerHeightListener(EqualizerView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Zero heights from early layout passes are ignored, so the listener stays attached until
        // a real height arrives.
        if (view.getHeight() > 0) {
            view.viewHeight = view.getHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
