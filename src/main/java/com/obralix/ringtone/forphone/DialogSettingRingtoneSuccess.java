/*
 * Success dialog shown after a sound is set. Both messages are chosen from the
 * confirm_setting_success extra: alarm and SMS get their own text, and anything else gets the
 * ringtone text.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

public class DialogSettingRingtoneSuccess extends ConfirmationDialog {


    @Override
    protected int getFirstMessageRes() {
        // Choosing the text also makes the first message view visible; getSecondMessageRes does
        // the same for its own view.
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);

        // The launching intent must carry this extra, since equals is called on it directly.
        String confirmSettingType = getIntent().getStringExtra("confirm_setting_success");
        if(confirmSettingType.equals("SetAlarmRing")){
            return R.string.title_popup_set_alarm_succes;
        } else if(confirmSettingType.equals("SetSMSRing")){
            return R.string.title_popup_set_notifi_succes;
        } else {
            return R.string.title_popup_set_ringtone_succes;
        }
    }

    @Override
    protected int getSecondMessageRes() {
        findViewById(R.id.second_message).setVisibility(View.VISIBLE);
        String confirmSettingType = getIntent().getStringExtra("confirm_setting_success");

        if(confirmSettingType.equals("SetAlarmRing")){
            return R.string.msg_popup_set_alarm_succes;
        } else if(confirmSettingType.equals("SetSMSRing")){
            return R.string.msg_popup_set_notifi_succes;
        } else {
            return R.string.msg_popup_set_ringtone_succes;
        }
    }
}
