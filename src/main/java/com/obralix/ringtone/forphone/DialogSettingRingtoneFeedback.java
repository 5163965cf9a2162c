/*
 * Shows the congratulation dialog after a ringtone, alarm or notification sound is set, then turns
 * into a feedback form. The first approval only swaps the view to the form. The second sends the
 * typed text in the background and closes through ConfirmationDialog. The setting type and
 * ringtone id come from the launching intent; they choose the messages and the feedback source
 * tag.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogSettingRingtoneFeedback extends ConfirmationDialog {

    private boolean feedbackShown = false;


    /**
     * When true, declining leaves the dialog open instead of closing it.
     */
    boolean skipSuccess=false;
    private String confirmSettingType = "";
    private String ringtoneId="1000000";

    @Override
    protected void onExtraCreate(Bundle savedInstanceState) {
        super.onExtraCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sets the window to 95% of the screen width, e.g. 1026 px on a 1080 px screen, with the
        // height fitting the content.
        int width = (int) (metrics.widthPixels * 0.95);
        getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.btn_yes)).setText(R.string.feedback_message);
        findViewById(R.id.feedback_input).setVisibility(View.GONE);

        // The extras must be read before the first message is set, since getFirstMessageRes picks
        // its text from confirmSettingType.
        confirmSettingType = getIntent().getStringExtra("confirm_setting_success");
        ringtoneId = getIntent().getStringExtra("ringtoneId");

        feedbackShown = false;

        ((TextView) findViewById(R.id.first_message)).setText(getFirstMessageRes());

        if(findViewById(R.id.btn_rate_app) != null) {
            // The rate button is hidden once rate_app_key is true.
            if(Preferences.getInstance().getBoolean("rate_app_key") == true){
                findViewById(R.id.btn_rate_app).setVisibility(View.GONE);
            } else {

                RateAppClickListener listener = new RateAppClickListener(this);
                findViewById(R.id.btn_rate_app).setOnClickListener(listener);
            }
        }
        if(findViewById(R.id.btn_share_app) != null) {
            ShareAppClickListener clickListener = new ShareAppClickListener(this);
            findViewById(R.id.btn_share_app).setOnClickListener(clickListener);
        }
        if(findViewById(R.id.icon_close) != null){
            FeedbackCloseListener listener = new FeedbackCloseListener(this);
            findViewById(R.id.icon_close).setOnClickListener(listener);
        }
    }

    @Override
    protected void closeWithResult(boolean isApproved) {
        if(isApproved){
            // First approval swaps the rate and share buttons for the feedback input and relabels
            // yes as send; the dialog stays open.
            if(!feedbackShown) {
                feedbackShown = true;
                findViewById(R.id.btn_rate_app).setVisibility(View.GONE);
                findViewById(R.id.btn_share_app).setVisibility(View.GONE);
                findViewById(R.id.feedback_input).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_yes)).setText(R.string.send);
                ((TextView) findViewById(R.id.first_message)).setText(getFeedbackMessageResId());

                String email = Preferences.getInstance().getUserEmail();

                // The email field is shown only when no user email is stored.
                if(TextUtils.isEmpty(email)){
                    findViewById(R.id.email_input).setVisibility(View.VISIBLE);
                }

            } else {
                // The thanks toast appears before, and regardless of, whether anything is sent.
                Toast.makeText(getApplicationContext(), R.string.msg_feedback_thank_you, Toast.LENGTH_LONG).show();
                try {
                    String message = String.valueOf(((EditText) findViewById(R.id.feedback_input)).getText());
                    String email = String.valueOf(((EditText) findViewById(R.id.email_input)).getText());
                    // An empty field falls back to the stored email. A valid typed email is saved;
                    // an invalid one is sent as typed but not saved.
                    if(TextUtils.isEmpty(email)){
                        email = Preferences.getInstance().getUserEmail();
                    } else if(Logger.isValidEmail(email)){
                        Preferences.getInstance().setUserEmail(email);
                    }

                    // Without an email only two parameters are passed, the message and a source
                    // like SetAlarmRing_42, so the task reads the source from the second slot.
                    if(TextUtils.isEmpty(email)){
                        new SendFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message, confirmSettingType +"_" + ringtoneId);
                    } else {
                        new SendFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message, email, confirmSettingType +"_" + ringtoneId);
                    }

                } catch (Exception e){
                    Logger.logError(e);
                }
                super.closeWithResult(true);
            }
        } else {
            if(skipSuccess){
                return;
            }
            super.closeWithResult(false);
        }

    }
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_feedback_ringtone;
    }

    @Override
    protected int getFirstMessageRes() {
        // Alarm and SMS types get their own message; any other type, an empty one included, gets
        // the ringtone text.
        if(confirmSettingType.equals("SetAlarmRing")){
            return R.string.msg_congratulations_new_alarm;
        } else if(confirmSettingType.equals("SetSMSRing")){
            return R.string.msg_congratulations_new_notification;
        } else {
            return R.string.msg_congratulations_new_ringtone;
        }
    }

    protected int getFeedbackMessageResId(){
        if(confirmSettingType.equals("SetAlarmRing")){
            return R.string.msg_feedback_new_alarm;
        } else if(confirmSettingType.equals("SetSMSRing")){
            return R.string.msg_feedback_new_notification;
        } else {
            return R.string.msg_feedback_new_ringtone;
        }
    }

    private static class SendFeedbackTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Parameters are the content followed by either email and source, source alone, or
            // nothing. When nothing follows, the source defaults to ring_1000000.
            String content = params[0];
            String email = "";
            String source = "";
            if(params.length > 2) {
                email = params[1];
                source = params[2];
            } else {
                if(params.length > 1) {
                    source = params[1];
                } else {
                    source = "ring_1000000";
                }
            }

            // Text shorter than two characters after trimming is not sent.
            if(content != null && content.trim().length() > 1) {
                RingtoneService.sendRequest(content,
                        email,source);
            }
            return null;
        }
    }
}
