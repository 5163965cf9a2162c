/*
 * Lets the user ask for a new ringtone, or an update, by entering a name, singer and email.
 * setupContent inflates the layout and binds the views, prefilling the email saved by an earlier
 * valid submit. clickSubmit needs a network and validates the email and name. It then saves the
 * email, turns a TrackInfo into a link through RequestConfig, sends it on a background task and
 * clears name and singer. Tapping a field label focuses its input, and pausing the screen pauses
 * the shared RingtonePlayer.
 */
package com.obralix.ringtone.forphone;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class RequestRingtoneActivity extends BannerAdActivity implements View.OnClickListener {
    private EditText nameInput, singerInput, mailInput;
    private View nameErrorView, mailErrorView;
    private RadioGroup typeGroup;

    /**
     * Needs setContentView to have run, since every view is looked up here; only the name and
     * singer inputs get the regular typeface, the email input does not.
     */
    private void bindViews() {
        Typeface rTypeface = Logger.getRegularTypeface(getApplicationContext());
        RadioButton rb = (RadioButton) findViewById(R.id.radioButton_newring);
        rb.setTypeface(rTypeface);
        rb = (RadioButton) findViewById(R.id.radioButton_update);
        rb.setTypeface(rTypeface);
        nameInput = (EditText) findViewById(R.id.edt_name);
        singerInput = (EditText) findViewById(R.id.edt_siger);
        mailInput = (EditText) findViewById(R.id.edt_mail);
        nameInput.setTypeface(rTypeface);
        singerInput.setTypeface(rTypeface);
        typeGroup = (RadioGroup) findViewById(R.id.radioGroup_seclect);
        nameErrorView = findViewById(R.id.name_error);
        mailErrorView = findViewById(R.id.email_error);
        TextView txtName = (TextView) findViewById(R.id.tv_name);
        TextView txtSinger = (TextView) findViewById(R.id.tv_singer);
        TextView txtMail = (TextView) findViewById(R.id.tv_mail);
        txtName.setOnClickListener(this);
        txtSinger.setOnClickListener(this);
        txtMail.setOnClickListener(this);
        // The email stored at a valid submit, so later requests start with it filled in.
        String lastSaved = Preferences.getInstance()
                                      .getUserEmail();
        if (!TextUtils.isEmpty(lastSaved)) {
            mailInput.setText(lastSaved);
        }
    }

    /**
     * Only the new-ring button gives "new"; any other id, including -1 when nothing is checked,
     * gives "update".
     */
    private String getRequestType() {
        String radioName = "new";
        int selectedId = typeGroup.getCheckedRadioButtonId();
        if (selectedId != R.id.radioButton_newring) {
            radioName = "update";
        }
        return radioName;
    }

    /**
     * The email stays filled so another request can follow; focus returns to the name.
     */
    private void resetInputs() {
        nameInput.setText("");
        singerInput.setText("");
        nameInput.requestFocus();
    }

    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_req_banner_unit_id);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        bindViews();
        findAdViews();
    }

    public void clickBack(View vClick) {
        super.onBackPressed();
    }

    /**
     * Both checks run so both errors can show at once; the name check runs last, so when both
     * fail, focus ends on the name input.
     */
    public void clickSubmit(View vClick) {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            boolean isValid = true;
            mailErrorView.setVisibility(View.GONE);
            nameErrorView.setVisibility(View.GONE);
            if (!Logger.isValidEmail(mailInput.getText()
                                              .toString())) {
                isValid = false;
                mailErrorView.setVisibility(View.VISIBLE);
                mailInput.requestFocus();
            }
            if (TextUtils.isEmpty(nameInput.getText()
                                           .toString())) {
                isValid = false;
                nameErrorView.setVisibility(View.VISIBLE);
                nameInput.requestFocus();
            }
            if (isValid) {
                // Saved only after both checks pass, so an invalid email never replaces the stored
                // one.
                Preferences.getInstance()
                           .setUserEmail(mailInput.getText()
                                                  .toString());
                TrackInfo requestData =
                        new TrackInfo(getRequestType(), nameInput.getText(), singerInput.getText(), mailInput.getText());
                // The link is built here from the request data before the inputs are reset below,
                // so clearing them does not change what is sent.
                String reqLink = RequestConfig.getInstance()
                                                                .newTrackRequest(requestData)
                                                                .getLabel();
                SubmitRequestTask asyncTask = new SubmitRequestTask(this);
                // execute uses the default serial executor, so several submits are sent one after
                // another.
                asyncTask.execute(reqLink);
                resetInputs();
            }
        } else {
            // Without a network only this toast is shown; inputs and error views are left as they
            // are.
            Toast.makeText(getApplicationContext(), getString(R.string.internet_disconnected), Toast.LENGTH_LONG)
                 .show();
        }
    }

    @Override
    public void onClick(View vClick) {
        EditText inputFocus = null;
        // Ids other than the three labels leave inputFocus null, so nothing happens.
        switch (vClick.getId()) {
            case R.id.tv_name:
                inputFocus = nameInput;
                break;
            case R.id.tv_singer:
                inputFocus = singerInput;
                break;
            case R.id.tv_mail:
                inputFocus = mailInput;
                break;
        }
        if (inputFocus != null) {
            inputFocus.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtonePlayer.getInstance()
                      .pause();
    }

    /**
     * Holds the activity only weakly, so a pending send does not keep a closed screen alive;
     * callbacks must check for null.
     */
    private static class SubmitRequestTask extends AsyncTask<String, Integer, Void> {
        private WeakReference<RequestRingtoneActivity> activityRef;

        private SubmitRequestTask(RequestRingtoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... osLink) {
            try {
                NetworkUtils.loadData(osLink[0], false);
            } catch (Exception ex) {
                // A failed send is only printed; the user has already seen the toast from
                // onPreExecute.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RequestRingtoneActivity act = activityRef.get();
            if (act != null) {
                Toast.makeText(act, act.getString(R.string.msg_after_request), Toast.LENGTH_LONG)
                     .show();
            }

        }
    }
}
