package com.obralix.ringtone.forphone;

class StartupAdRunnable implements Runnable {

    final AdManager manager;

    StartupAdRunnable(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Playback is paused before any interstitial is shown.
            RingtonePlayer.getInstance().pause();
            // Starts a new check thread on every run, using the manager's delay and period.
            manager.new CheckThread(manager.delay, manager.period).start();
            SettingsStore settingsStore = SettingsStore.getInstance();
            // IronSource goes first when it is supported. The last branch tries it again
            // regardless of that setting.
            if (settingsStore.isSupportIronsrc() && c.d.c.S.a()) {
                c.d.c.S.c();
            } else if (settingsStore.toggleAdFlag()) {
                manager.showInterstitialWithFallback();
            } else if (manager.enabled) {
                manager.showInterstitial();
            } else if (c.d.c.S.a()) {
                c.d.c.S.c();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "error: ");
        }
    }
}
