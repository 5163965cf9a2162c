// Stand-in for the IronSource mediation SDK, used because the real SDK can't be had here.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
