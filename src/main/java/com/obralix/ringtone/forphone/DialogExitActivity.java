/*
 * Shows the rating prompt with yes, no and later buttons, and a feedback form that replaces them
 * after a no. Each button's listener is built with an action label that selects its branch. Every
 * choice except no shows a thanks toast, then closes this activity and those below it in the task
 * that share its affinity. The dontshowagain preference records whether the prompt may return, and
 * onDestroy re-enables the rate dialog in StartActivity.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class DialogExitActivity extends AppCompatActivity {

    private EditText feedbackInput;

    private Button btnRateNo;
    private Button btnRateYes;

    private Button btnRateLater;
    private Button btnRateSend;
    private Button btnRateCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Saved state is discarded, so view state such as typed feedback is not restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_exit);

        bindViews();


    }

    private void bindViews(){
        feedbackInput = findViewById(R.id.feedbackForm);
        btnRateNo = findViewById(R.id.btn_rate_no);
        btnRateNo.setOnClickListener(new ExitButtonClickListener("No"));
        btnRateYes = findViewById(R.id.btn_rate_yes);
        btnRateYes.setOnClickListener(new ExitButtonClickListener("Yes"));

        btnRateLater = findViewById(R.id.btn_rate_later);
        btnRateLater.setOnClickListener(new ExitButtonClickListener("Later"));
        btnRateSend = findViewById(R.id.btn_rate_send);
        btnRateSend.setOnClickListener(new ExitButtonClickListener("Send"));
        btnRateCancel = findViewById(R.id.btn_rate_cancel);
        btnRateCancel.setOnClickListener(new ExitButtonClickListener("Cancel"));

    }

    private class ExitButtonClickListener implements View.OnClickListener{
        private String action = "";

        public ExitButtonClickListener(String action){
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            Activity activity = DialogExitActivity.this;
            // Later leaves dontshowagain false so the prompt may appear again; Yes and No set it
            // true.
            if(action.equals("Later")){
                Preferences.getInstance().putBoolean("dontshowagain", false);
                Toast.makeText(activity,R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if(action.equals("Yes")) {
                Preferences.getInstance().putBoolean("dontshowagain", true);
                Toast.makeText(activity,R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                k.a.a.c_2.a(activity, activity.getPackageName());
                AnalyticsTracker.getInstance().logEvent("ClickRateApp", 1);
            } else if(action.equals("No")){
                // No keeps the activity open. It swaps the buttons for the feedback form and
                // returns before finishAffinity.
                showFeedbackForm();
                Preferences.getInstance().putBoolean("dontshowagain", true);
                return;
            } else if(action.equals("Send")){
                String text = feedbackInput.getText().toString();
                // Blank or whitespace-only feedback is not sent, but the toast and closing still
                // happen.
                if(!TextUtils.isEmpty(text) && text.trim().length() > 0){
                    new SendFeedbackTask().execute(text);
                }
                Toast.makeText(activity,R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if(action.equals("Cancel")){

                Toast.makeText(activity,R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else {
                // Any label other than the five set in bindViews leaves the dialog open.
                return;
            }
            DialogExitActivity.this.finishAffinity();

        }
    }

    private static class SendFeedbackTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Sends the feedback text with the stored user email, tagged with the source exit.
            RingtoneService.sendRequest(params[0], Preferences.getInstance().getUserEmail(), "exit");
            return null;
        }
    }


    private void showFeedbackForm(){
        btnRateSend.setVisibility(View.VISIBLE);
        btnRateCancel.setVisibility(View.VISIBLE);
        btnRateLater.setVisibility(View.GONE);
        btnRateYes.setVisibility(View.GONE);
        btnRateNo.setVisibility(View.GONE);
        feedbackInput.setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.txtMessageDialog)).setText(getString(R.string.rate_title));
    }

    @Override
    protected void onDestroy() {
        // Runs however the dialog ends, the back button included, so the rate dialog is enabled
        // again.
        StartActivity.setRateDialogEnabled(true);
        super.onDestroy();
    }

}
