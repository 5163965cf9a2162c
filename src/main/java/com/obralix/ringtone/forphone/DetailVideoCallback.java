/*
 * Ad video lifecycle callbacks tied to a DetailActivity; the single override, onVideoEnd, only
 * runs the superclass behavior.
 */
package com.obralix.ringtone.forphone;

import com.google.android.gms.ads.VideoController;

class DetailVideoCallback extends VideoController.VideoLifecycleCallbacks {
    final DetailActivity activity;

    DetailVideoCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
