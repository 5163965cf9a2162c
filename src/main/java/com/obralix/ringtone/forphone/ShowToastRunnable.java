/*
 * Shows a short toast with the given string resource, using the search fragment's context. Any
 * failure while showing it is logged rather than thrown.
 */
package com.obralix.ringtone.forphone;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final SearchFragment owner;
    final int messageId;

    ShowToastRunnable(SearchFragment owner, int messageId) {
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(owner.getContext(), messageId, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Logger.logError(ex, "showToast()");
        }
    }
}
