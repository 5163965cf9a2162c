// Stand-in for the AppLovin SDK, used because the real SDK can't be had here: never ready to display.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    AppLovinInterstitialAdDialog() {
    }

    /**
     * The listener is dropped, so it is never called.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show() {
    }
}
