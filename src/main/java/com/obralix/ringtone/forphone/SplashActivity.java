/*
 * Splash screen that turns an incoming deep link into a search key, waits about one second on a
 * countdown started in onResume, then finishes. finish does the hand-off. It marks a notification
 * as sent and clears the badge when "idLastSent" is given, and lets an "onSearchKey" extra replace
 * the parsed key. It then launches StartActivity with that key and passes any "openApp" value to
 * k.a.a.c_2.a.
 */
package com.obralix.ringtone.forphone;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.Arrays;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private String pendingSearchKey = "";
    private SplashCountdownTimer countdownTimer;

    private void parseDeepLink() {
        Intent callingIntent = getIntent();
        if (callingIntent != null && callingIntent.getData() != null) {
            String link = String.valueOf(callingIntent.getData());
            List<String> patterns = Arrays.asList("/tim-kiem/", "/bai-hat/",
                    "/danh-muc/", "/top-news", "/top-downloads");
            for (String pattern : patterns) {
                int patternIndex = link.indexOf(pattern);
                // The first pattern in list order that is found after the start of the link wins;
                // a match at index 0 is not counted. The two top patterns map to fixed keys. The
                // rest take the text after the pattern and turn separators into spaces, so
                // "abc-def_ghi.html" becomes "abc def ghi".
                if (patternIndex > 0) {
                    String key;
                    if (pattern.equals("/top-news")) {
                        pendingSearchKey = "topnew";
                    } else if (pattern.equals("/top-downloads")) {
                        pendingSearchKey = "topdown";
                    } else {
                        pendingSearchKey = link.substring(patternIndex + pattern.length());
                        key = pendingSearchKey.replace(".html", "")
                                              .replace("_", " ")
                                              .replace("-", " ")
                                              .replace("%20", " ")
                                              .replace("+", " ");
                        // Runs after ".html" is removed; replacing dots first would leave " html"
                        // at the end of the key.
                        key = key.replace(".", " ");
                        // collapse repeated spaces
                        while (key.contains("  ")) {
                            key = key.replace("  ", " ");
                        }
                        pendingSearchKey = key;
                    }
                    break;
                }
            }
        }
        // Runs whether or not a link matched, so the refresh flag is set on every setup.
        MainApplication app = MainApplication.getInstance();
        if (app != null) {
            app.setRefreshForced(true);
        }
    }

    /**
     * Synchronized and guarded so repeated resumes start only one timer; it fires onFinish once
     * after 1000 ms, and onTick does nothing.
     */
    private synchronized void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new SplashCountdownTimer(1000, 1000);
            countdownTimer.start();
        }
    }

    private void launchStartActivity() {
        Intent showMain;
        Bundle extras;
        try {
            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
            showMain = new Intent(getApplicationContext(), StartActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            showMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            extras = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_start_activity,
                    R.anim.hide_activity)
                                       .toBundle();
            if (!TextUtils.isEmpty(pendingSearchKey)) {
                showMain.putExtra("onSearchKey", pendingSearchKey);
            }
            startActivity(showMain, extras);
        } catch (Exception ex) {
            // If the animated launch throws, StartActivity is started again without animation and
            // with the task cleared, still carrying the search key.
            Logger.logError(ex);
            showMain = new Intent(getApplicationContext(), StartActivity.class);
            showMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(pendingSearchKey)) {
                showMain.putExtra("onSearchKey", pendingSearchKey);
            }
            startActivity(showMain);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstance) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        parseDeepLink();
    }

    @Override
    public void finish() {
        // Stops the timer so it cannot call finish a second time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        String idLastSent = getIntent().getStringExtra("idLastSent");
        if (idLastSent != null && !idLastSent.isEmpty()) {
            AlarmNotification.markSent(idLastSent);
            ShortcutBadger.removeCount(getApplicationContext());
        }
        // An explicit extra takes precedence over the key parsed from the link, and must be set
        // before launchStartActivity reads it.
        String searchKey = getIntent().getStringExtra("onSearchKey");
        if (!TextUtils.isEmpty(searchKey)) {
            pendingSearchKey = searchKey;
        }
        launchStartActivity();
        String openAppLink = getIntent().getStringExtra("openApp");
        if (openAppLink != null && openAppLink.length() > 0) {
            k.a.a.c_2.a(this, openAppLink);
        }
        // Runs last, after StartActivity has been launched.
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }

    /**
     * Inner rather than static so onFinish can call the activity's finish.
     */
    private class SplashCountdownTimer extends CountDownTimer {
        public SplashCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finish();
        }
    }
}
