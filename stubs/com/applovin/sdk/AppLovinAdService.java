// Stand-in for the AppLovin SDK, used because the real SDK can't be had here: no ad ever fills.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    /** Posts failedToReceiveAd(204) (no fill) to the listener. */
    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        // The adSize argument is ignored, unlike the real service, which loads an ad of that size.
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(204));
    }
}
