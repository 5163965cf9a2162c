/*
 * Logs the detail native ad's load result: the error code on failure, and a success message after
 * the base handler runs.
 */
package com.obralix.ringtone.forphone;

import com.google.android.gms.ads.AdListener;

class DetailAdListener extends AdListener {

    final DetailActivity activity;

    DetailAdListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        Logger.logDebug("load native failed: " + i);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Logger.logDebug("load detail native ad success");
    }
}
