package com.obralix.ringtone.forphone;

import android.view.View;

class ValidationCallback implements c.d.c.f.b_2 {

    final BannerAdActivity activity;

    ValidationCallback(BannerAdActivity bannerAdActivity) {
        this.activity = bannerAdActivity;
    }

    /**
     * Load failed. The ad is retried unless the style is "iron_validate", in which case the ad
     * area is hidden.
     */
    public void a(c.d.c.d.b_2 error) {

        this.activity.adViewPaused = false;
        if (!"iron_validate".equals(Preferences.getInstance().getStyleAds())) {
            this.activity.refreshAds();
        } else {
            this.activity.hideAds();
        }
    }

    /**
     * Load succeeded: marks the ad as loaded and shows both ad views.
     */
    public void b() {
        this.activity.adLoaded = true;
        this.activity.adViewPaused = true;
        this.activity.adLayout.setVisibility(View.VISIBLE);
        this.activity.adViewContainer.setVisibility(View.VISIBLE);
    }

    public void a() {

    }
}
