/*
 * Dialog button handler whose onClick is empty, so a press adds no action beyond the dialog's own
 * handling.
 */
package com.obralix.ringtone.forphone;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    final DetailActivity activity;

    NoopClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
