/*
 * Coordinates interstitial ads from AppLovin, AdMob and IronSource, and asks MainApplication to
 * send its close broadcast when none can be shown. init() reads the ad settings from Preferences,
 * starts the AdMob load and the optional AppLovin load, and registers the IronSource listener.
 * showAdIfReady() checks the cooldown, the settings and the network, then posts StartupAdRunnable
 * to the main thread. The show methods try the networks in a fixed order and record the outcome in
 * shown, which FallbackTimer reads. CooldownTimer keeps cooldown raised between ads, and each
 * network's listener object is handed this manager.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Singleton that loads and shows AppLovin and AdMob interstitials, and sends the close broadcast when
 * neither one shows.
 */
public class AdManager {

    /**
     * Set by the constructor, so each create() call replaces what getInstance() returns; release()
     * clears it.
     */
    private static AdManager instance;
    private Handler handler;
    private Context context;
    private InterstitialAd adMobInterstitial;
    private AppLovinInterstitialAdDialog appLovinInterstitial;

    AppLovinAd appLovinAd;

    /**
     * Result of the latest show attempt; the show methods write it and FallbackTimer ticks read
     * it.
     */
    boolean shown = false;
    /**
     * True when the STYLE_ADS setting equals admob_validate, ignoring case. In that case
     * showInterstitialWithFallback() tries only AdMob, and init() does not load IronSource.
     */
    private boolean admobValidate;

    /**
     * Raised while a CooldownTimer runs; showAdIfReady() refuses to show during it.
     */
    private boolean cooldown = false;
    boolean appLovinInterEnabled;
    long delay = 3000;
    long interval = 500;

    private AdManager(Context context) {
        this.context = context;
        instance = this;
        // A start-up failure in either SDK is swallowed, so construction continues past it.
        try {
            AppLovinSdk.initializeSdk(context);
        } catch (Exception ex) {
        }
        try {
            MobileAds.initialize(context, context.getString(R.string.admob_app_id));
        } catch (Exception ex) {
        }
    }

    public static AdManager create(Context context) {
        return new AdManager(context);
    }

    /**
     * Lazily builds the manager from the application context under a class lock. Returns null
     * while MainApplication has no instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = AdManager.create(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A failed show drops the AdMob object, so the next loadAdMobAd() builds a fresh one through
     * createAdMobAd().
     */
    private boolean showAdMobInterstitial() {
        if (isAdMobLoaded()) {
            try {
                adMobInterstitial.show();
                return true;
            } catch (Exception ex) {
                adMobInterstitial = null;
            }
        }
        return false;
    }

    private boolean showAppLovinInterstitial() {
        if (isAppLovinReady()) {
            try {
                appLovinInterstitial.show();
                return true;
            } catch (Exception ex) {
                //ignore
            }
        }
        return false;
    }

    private void createAppLovinAd() {
        appLovinInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        appLovinInterstitial.setAdDisplayListener(new AppLovinDisplayListener(this));
        loadInterstitial();
    }

    /**
     * The unit id comes from the saved inter_unit_id setting and falls back to the bundled
     * resource when that is empty. adMobInterstitial is assigned before loadAdMobAd() runs, so
     * that call takes its load branch and does not create the object again.
     */
    private void createAdMobAd() {
        try {
            String adUnitId = Preferences.getInstance().getStringOrEmpty("inter_unit_id");
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = context.getString(R.string.admod_ad_inter_unit_id);
            }
            adMobInterstitial = new InterstitialAd(context);
            adMobInterstitial.setAdUnitId(adUnitId);
            adMobInterstitial.setAdListener(new AdMobCloseListener(this));

            loadAdMobAd();
        } catch (Exception e) {
            Logger.logError(e, "error: ");
        }
    }

    private boolean isAdMobLoaded() {
        return adMobInterstitial != null && adMobInterstitial.isLoaded();
    }

    /**
     * Readiness needs both a non-null appLovinAd and the dialog reporting an ad ready to display.
     */
    private boolean isAppLovinReady() {
        return appLovinAd != null && appLovinInterstitial.isAdReadyToDisplay();
    }

    /**
     * Expects appLovinInterstitial to exist. It requests the next interstitial only when none is
     * ready, and AppLovinLoadListener receives the result.
     */
    final void loadAppLovinAd() {
        if (!appLovinInterstitial.isAdReadyToDisplay()) {
            AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                    new AppLovinLoadListener(this));
        }
    }

    /**
     * A load starts only when no ad is loaded and none is in progress, so repeated calls do not
     * stack requests. Any exception clears the object, so the next call rebuilds it.
     */
    final void loadAdMobAd() {
        try {
            if (adMobInterstitial == null) {
                createAdMobAd();
            } else if (!isAdMobLoaded() && !adMobInterstitial.isLoading()) {
                adMobInterstitial.loadAd(buildAdRequest());
            }
        } catch (Exception ex) {
            adMobInterstitial = null;
        }
    }


    /**
     * Does nothing unless init() appLovinInterEnabled AppLovin interstitials.
     */
    private void loadInterstitial() {
        try {
            if (!this.appLovinInterEnabled) {
                return;
            }
            // First use takes two passes: createAppLovinAd() builds the dialog and calls back
            // here, and the second pass finds it non-null but not ready and requests an ad.
            if (appLovinInterstitial == null) {
                createAppLovinAd();
            } else if (!isAppLovinReady()) {
                loadAppLovinAd();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Any exception, such as MainApplication having no instance, is dropped, so callers cannot
     * tell whether the broadcast went out.
     */
    final void sendCloseBroadcast() {
        try {
            MainApplication.getInstance().sendCloseBroadcast();
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Tries AppLovin first, then AdMob if loaded, then IronSource.showInterstitial() when
     * IronSource.isInterstitialReady() holds, and otherwise sends the close broadcast.
     */
    final synchronized void showInterstitial() {
        shown = showAppLovinInterstitial();
        if (!shown) {
            //neu admob loaded show admob
            if (isAdMobLoaded()) {
                showInterstitialWithFallback();
            } else {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    sendCloseBroadcast();
                }
            }
        }
    }

    /**
     * With admobValidate set, a failed AdMob show ends here. No other network is tried and no
     * close broadcast is sent.
     */
    final synchronized void showInterstitialWithFallback() {
        shown = showAdMobInterstitial();
        if (!shown && !admobValidate) {
            if (appLovinInterEnabled) {
                showInterstitial();
            } else {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    sendCloseBroadcast();
                }
            }
        }
    }

    /**
     * When inter support is off, the AdMob adapter extras carry max_ad_content_rating set to PG;
     * otherwise the bundle is empty.
     */
    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        Preferences settingsStore = Preferences.getInstance();
        if (!settingsStore.isSupportInter()) {
            extras.putString("max_ad_content_rating", "PG");
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * The stored value is in seconds: 30 gives a 30000 ms cooldown that ticks every 3000 ms. Zero
     * or a negative value starts no timer and leaves cooldown unchanged.
     */
    public void startDelayTimer() {
        long delayTime = Preferences.getInstance().getLong("waitingShowNextInter", 0L);
        if (delayTime > 0) {
            new CooldownTimer(delayTime * 1000, delayTime * 100).start();
        }
    }

    private class CooldownTimer extends CountDownTimer {

        public CooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The flag goes up at construction, before start(), and only onFinish() lowers it.
            cooldown = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onFinish() {
            cooldown = false;
        }
    }

    /**
     * Sends the close broadcast when it finishes, unless a tick saw shown and cancelled it.
     */
    class FallbackTimer extends CountDownTimer {

        public FallbackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (shown) {
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
            sendCloseBroadcast();
        }
    }

    /**
     * Created lazily on the main looper, and created again after release() clears it.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Must run before any show call, so that appLovinInterEnabled and admobValidate come from settings. The
     * listener is registered only once.
     */
    public void init() {
        String styleAds = Preferences.getInstance().getStyleAds();
        appLovinInterEnabled = Preferences.getInstance().isSupportAppLovinInter();
        admobValidate = "admob_validate".equalsIgnoreCase(styleAds);

        loadAdMobAd();
        if (this.appLovinInterEnabled) {
            loadInterstitial();
        }

        // The guard stops IronSource from getting a second listener when init() runs again.
        if (adListener == null) {
            adListener = new InterstitialAdListener(this);
            IronSource.setInterstitialListener(adListener);
        }

        if (!admobValidate) {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            }
        }
    }

    /**
     * Dropping instance makes the next getInstance() build a new manager from MainApplication.
     */
    public void release() {
        adMobInterstitial = null;
        handler = null;
        context = null;
        instance = null;
    }

    private InterstitialListener adListener = null;

    /**
     * During cooldown, without inter support or offline, it sends the close broadcast and returns false.
     * Otherwise it posts to the main thread and returns true, even though no ad may appear.
     */
    public synchronized boolean showAdIfReady() {
        if (cooldown || !Preferences.getInstance().isSupportInter()
                || !NetworkUtil.isNetworkAvailable(context)) {
            sendCloseBroadcast();
            return false;
        }
        getHandler().post(new StartupAdRunnable(this));
        return true;
    }
}
