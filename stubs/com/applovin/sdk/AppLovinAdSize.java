// Stand-in for the AppLovin SDK, used because the real SDK can't be had here.
package com.applovin.sdk;

public class AppLovinAdSize {

    /**
     * These sizes carry no width or height, unlike the SDK's.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
