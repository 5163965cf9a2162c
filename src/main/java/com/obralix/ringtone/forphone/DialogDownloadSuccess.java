/*
 * Shows a titleless dialog after a download, with yes and no buttons and a don't-show-again
 * checkbox. It reports the choice by broadcasting an UnlockItem intent with the sender, the
 * approval and the flag, then finishes. Subclasses can change the message by overriding
 * getMessageResId and can override sendResult; the back button counts as a no.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DialogDownloadSuccess extends AppCompatActivity {

    protected boolean dontShowAgain = false;

    private CheckBox confirmCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is emptied before super.onCreate, so nothing from an earlier instance, such
        // as the checkbox state, is restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_successfull);


        findViewById(R.id.btn_no).setOnClickListener(new DownloadDialogClickListener());
        findViewById(R.id.btn_yes).setOnClickListener(new DownloadDialogClickListener());

        confirmCheckBox = findViewById(R.id.icon_check_popup);
        confirmCheckBox.setOnClickListener(new DownloadDialogClickListener());

        TextView messageText = findViewById(R.id.txt_message);
        messageText.setText(getMessageResId());
        findViewById(R.id.txt_dont_show_popup).setOnClickListener(new DownloadDialogClickListener());
    }

    protected int getMessageResId(){
        return R.string.msg_down_ringtone_success;
    }

    private class DownloadDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A tap on the checkbox toggles it by itself, so the flag just copies its new state. A
            // tap on the label flips the flag and pushes it to the checkbox first, after which the
            // copy changes nothing.
            if(v.getId() == R.id.icon_check_popup || v.getId() == R.id.txt_dont_show_popup){
                if(v.getId() == R.id.txt_dont_show_popup) {
                    dontShowAgain = !dontShowAgain;
                    confirmCheckBox.setChecked(dontShowAgain);
                }
                dontShowAgain = confirmCheckBox.isChecked();
            } else {
                sendResult(v.getId() == R.id.btn_yes);
            }
        }
    }

    protected void sendResult(Boolean isApproved) {
        Intent intent = new Intent("UnlockItem");
        intent.putExtra("SendFrom", DialogDownloadSuccess.class.getSimpleName());
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("dontShowAgain", dontShowAgain);
        getApplicationContext().sendBroadcast(intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        sendResult(false);
    }

}
