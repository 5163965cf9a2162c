// Stand-in for the IronSource mediation SDK, used because the real SDK can't be had here: no ad ever fills.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    public enum AD_UNIT { INTERSTITIAL, BANNER }

    private static final String TAG = "IronSource";

    private static InterstitialListener interstitialListener;

    /**
     * The ad units are not set up here, unlike the real SDK.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.d(TAG, "init " + appKey);
    }

    /**
     * These are empty, where the real SDK tracks the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /** Posts onInterstitialAdLoadFailed to the listener. */
    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdLoadFailed(new IronSourceError()));
        }
    }

    /** Posts onInterstitialAdShowFailed to the listener. */
    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdShowFailed(new IronSourceError()));
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** Posts onBannerAdLoadFailed to the layout's listener, unless the layout was destroyed first. */
    public static void loadBanner(final IronSourceBannerLayout layout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (layout.listener != null) {
                layout.listener.onBannerAdLoadFailed(new IronSourceError());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.listener = null;
    }
}
