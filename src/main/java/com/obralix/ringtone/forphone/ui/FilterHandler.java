/*
 * Handler that receives the delayed filter message and runs the real filtering with its text (obj)
 * and key code (arg1).
 */
package com.obralix.ringtone.forphone.ui;

import android.os.Handler;
import android.os.Message;

class FilterHandler extends Handler {

    final RingAutoCompleteTextView owner;

    FilterHandler(RingAutoCompleteTextView owner){
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.performSuperFiltering((CharSequence) msg.obj, msg.arg1);
    }
}
