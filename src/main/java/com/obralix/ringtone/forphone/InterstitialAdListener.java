package com.obralix.ringtone.forphone;

/**
 * Both b(error) and d() hand over to the fallback ad. c() marks the ad shown and starts the delay
 * timer.
 */
class InterstitialAdListener implements c.d.c.f.o {

    final AdManager manager;

    InterstitialAdListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(c.d.c.d.b_2 error) {
    }

    @Override
    public void b() {
        c.d.c.S.b();
    }

    @Override
    public void b(c.d.c.d.b_2 error) {
        manager.showFallbackAd();
    }

    @Override
    public void c() {
        manager.shown = true;
        manager.startDelayTimer();
    }

    @Override
    public void d() {
        manager.showFallbackAd();
    }

    @Override
    public void onInterstitialAdClicked() {
    }
}
