// Stand-in for Google Mobile Ads (AdMob), used because the real SDK can't be had here: never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts onAdFailedToLoad(3) (no fill) to the listener. */
    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(3));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * This is false even while a load is pending, unlike the real ad.
     */
    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
