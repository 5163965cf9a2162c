/*
 * Click listener that calls finish on the feedback dialog given at construction, closing it on
 * every tap.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class FeedbackCloseListener implements View.OnClickListener {
    final DialogSettingRingtoneFeedback dialog;
    FeedbackCloseListener(DialogSettingRingtoneFeedback dialog) {
        this.dialog =dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
