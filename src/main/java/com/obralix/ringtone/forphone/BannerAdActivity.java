/*
 * Base activity that shows one banner at a time, trying AdMob first, then AppLovin when enabled,
 * then IronSource. Each show method sets that network's request flag, and refreshAds moves on to
 * the first untried network, hiding the ad layout once all have been tried. The show methods use
 * containers cached by findAdViews; resumeAds calls it when adLayout is still null. Lifecycle
 * callbacks pause and resume the AdMob view, and destroyAds tears down all three views.
 */
package com.obralix.ringtone.forphone;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * Activity that handles banner ads with support for adaptive banners.
 * Shows AdMob banner with optional adaptive sizing, falls back to AppLovin and IronSource.
 */
public abstract class BannerAdActivity extends BaseActivity {

    /**
     * Holds the AdMob banner built in code when adaptive banners are on; its width decides the ad
     * size.
     */
    ViewGroup adaptiveBannerContainer;
    /**
     * Holds the AppLovin or IronSource banner, and is hidden while AdMob is shown.
     */
    ViewGroup adViewContainer;

    /**
     * Each is set when its network is tried, and nothing in this class clears them, so after all
     * three have been tried refreshAds only hides ads.
     */
    private boolean adMobRequested, appLovinRequested, ironSourceRequested;
    /**
     * resumeAds returns at once when adsDisabled is set. When either loaded flag is set and an
     * AdMob view exists, it only resumes that view. destroyAds clears both loaded flags.
     */
    boolean adsDisabled, ironSourceLoaded, appLovinLoaded;
    boolean admobValid;
    boolean adLoaded;

    /**
     * Either the inflated view from adMobLayout or one built by loadAdMobView.
     */
    private AdView adMobView = null;
    private IronSourceBannerLayout ironSourceBanner;
    private AppLovinAdView appLovinAdView;
    private boolean appLovinEnabled;
    private boolean useAdaptiveBanner;
    /**
     * Once hideAds sets this, resumeAds shows nothing again.
     */
    private boolean adsHidden;
    /**
     * Keeps the listener from being set again on the inflated AdMob view; destroyAds clears it.
     */
    private boolean adMobListenerAttached = false;
    View adMobLayout = null;
    View adLayout = null;

    /**
     * Gets the ad size for the container width, or for the screen width when the container has no width yet
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidth = adaptiveBannerContainer.getWidth();
        if (adWidth == 0) {
            adWidth = outMetrics.widthPixels;
        }
        // Pixels are divided by density and truncated. For example, a 1080 px width at density
        // 2.75 gives 392.7, which becomes 392 dp.
        int adWidthDp = (int) (adWidth / density);
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidthDp);
    }

    /**
     * Shows AdMob banner
     */
    private void showAdMobBanner() {
        adMobRequested = true;
        if (adViewContainer != null) {
            adViewContainer.setVisibility(View.GONE);
        }
        String adStyle = Preferences.getInstance().getStyleAds();
        admobValid = "admob_validate".equals(adStyle);

        if (useAdaptiveBanner && adaptiveBannerContainer != null) {
            adaptiveBannerContainer.setVisibility(View.VISIBLE);
            // Posting runs loadAdMobView after the container's pending layout, so createAdSize can
            // read a real width instead of 0.
            adaptiveBannerContainer.post(new LoadAdMobViewRunnable(this));
        } else if (adMobLayout != null) {
            adMobView = adMobLayout.findViewById(R.id.ad_detail);
            adMobLayout.setVisibility(View.VISIBLE);
            // The inflated view keeps its listener, so the listener is set only on the first call
            // after creation or destroyAds. A load is requested on every call.
            if (!adMobListenerAttached) {
                adMobListenerAttached = true;
                adMobView.setAdListener(new AdLoadListener(this));
            }
            adMobView.loadAd(AdManager.getInstance().buildAdRequest());
        }
    }

    /**
     * Shows AppLovin banner
     */
    private void showAppLovinBanner() {
        appLovinRequested = true;
        if (appLovinEnabled) {
            if (adMobLayout != null) {
                adMobLayout.setVisibility(View.GONE);
            }
            // An earlier AppLovin view is destroyed before a new one replaces the container's
            // contents.
            if (appLovinAdView != null) {
                appLovinAdView.destroy();
            }
            if (adViewContainer != null) {
                appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, this);
                appLovinAdView.setAdLoadListener(new AppLovinBannerLoadListener(this));
                adViewContainer.removeAllViews();
                adViewContainer.addView(appLovinAdView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
                appLovinAdView.loadNextAd();
            }
        } else {
            // With AppLovin off, this call goes straight on to IronSource.
            showIronSourceBanner();
        }
    }

    /**
     * Shows IronSource banner
     */
    private void showIronSourceBanner() {
        ironSourceRequested = true;
        if (adMobLayout != null) {
            adMobLayout.setVisibility(View.GONE);
        }
        if (ironSourceBanner != null) {
            // Any earlier IronSource banner is destroyed before a new one is created.
            IronSource.destroyBanner(ironSourceBanner);
        }
        if (adViewContainer != null) {
            adViewContainer.removeAllViews();
            ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            adViewContainer.addView(ironSourceBanner, 0, layoutParams);
            ironSourceBanner.setBannerListener(new IronSourceBannerListener(this));
            IronSource.loadBanner(ironSourceBanner);
        }
    }

    /**
     * Builds a new AdMob view in the adaptive container on each call. Any exception from building
     * or loading it is logged, not thrown.
     */
    final void loadAdMobView() {
        try {
            adMobView = new AdView(this);
            adMobView.setAdUnitId(getAdUnitId());
            adMobView.setAdListener(new BannerAdListener(this));
            adLayout.setVisibility(View.VISIBLE);
            adaptiveBannerContainer.setVisibility(View.VISIBLE);
            adaptiveBannerContainer.removeAllViews();
            adaptiveBannerContainer.addView(adMobView);
            // The size is set after the view is added, from the container width that createAdSize
            // reads.
            AdSize adSize = createAdSize();
            adMobView.setAdSize(adSize);
            adMobView.loadAd(AdManager.getInstance().buildAdRequest());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Tries the next ad network that has not been requested yet, hiding the ads when all were tried
     */
    final void refreshAds() {
        if (!adMobRequested) {
            showAdMobBanner();
        } else if (appLovinEnabled && !appLovinRequested) {
            showAppLovinBanner();
        } else if (!ironSourceRequested) {
            showIronSourceBanner();
        } else {
            hideAds();
        }
    }

    /**
     * Only loadAdMobView uses this unit id; subclasses can override it.
     */
    protected String getAdUnitId() {
        return getString(R.string.admod_ad_list_banner_unit_id);
    }

    /**
     * Hides the ad layout
     */
    protected void hideAds() {
        adsHidden = true;
        if (adLayout != null && adLayout.getVisibility() != View.GONE) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds and caches ad view references and reads the ad network settings
     */
    protected void findAdViews() {
        adLayout = findViewById(R.id.layout_ad);
        adMobLayout = findViewById(R.id.layout_gms_ads);
        adViewContainer = findViewById(R.id.adViewContainer);
        adaptiveBannerContainer = findViewById(R.id.adaptive_ad_view_banner);
        // The network settings are read each time this runs, which resumeAds does only while
        // adLayout is null.
        appLovinEnabled = Preferences.getInstance().isSupportAppLovin();
        useAdaptiveBanner = Preferences.getInstance().isSupportAdaptiveBanner();
    }

    /**
     * Destroys all ad views
     */
    public void destroyAds() {
        // Clearing these flags makes the next resumeAds request new banners instead of only
        // resuming the AdMob view.
        ironSourceLoaded = false;
        appLovinLoaded = false;
        adMobListenerAttached = false;
        if (adMobView != null) {
            adMobView.removeAllViews();
            adMobView.destroy();
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes ads after activity resume
     */
    public void resumeAds() {
        if (adsHidden || adsDisabled) {
            return;
        }
        if (adLayout == null) {
            findAdViews();
        }
        // Offline, the ad area is hidden and no request is made.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            adLayout.setVisibility(View.GONE);
        } else if (Preferences.getInstance().toggleAdFlag()) {
            showAdMobBanner();
        } else {
            // When a fallback banner has loaded and an AdMob view exists, only the AdMob view is
            // resumed and no new request is made.
            if ((ironSourceLoaded || appLovinLoaded) && adMobView != null) {
                adMobView.resume();
                return;
            }
            if (appLovinEnabled) {
                showAppLovinBanner();
            } else {
                showIronSourceBanner();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ads are torn down before the activity's own destroy runs.
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume so ads come back each time the activity returns.
        resumeAds();
    }
}
