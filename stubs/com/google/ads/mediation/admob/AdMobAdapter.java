// Stand-in for Google Mobile Ads (AdMob), used because the real SDK can't be had here: only its class literal is used.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
