// Stand-in for the AppLovin SDK, used because the real SDK can't be had here: an empty banner view that never loads.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {

    private AppLovinAdLoadListener adLoadListener;

    /**
     * The size is ignored in this stub; the AppLovin SDK uses it to pick the banner format.
     */
    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.adLoadListener = listener;
    }

    /** Posts failedToReceiveAd(204) (no fill) to the load listener. */
    public void loadNextAd() {
        final AppLovinAdLoadListener listener = adLoadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(204));
        }
    }

    public void destroy() {
    }
}
