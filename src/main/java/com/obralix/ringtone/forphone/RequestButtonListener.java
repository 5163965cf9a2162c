/*
 * Opens RequestRingtoneActivity from the search screen, building the intent on the application
 * context and starting it through the SearchActivity.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.view.View;

class RequestButtonListener implements View.OnClickListener {
    final SearchActivity activity;

    RequestButtonListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.activity.getApplicationContext(), RequestRingtoneActivity.class);
        this.activity.startActivity(intent);

    }
}
