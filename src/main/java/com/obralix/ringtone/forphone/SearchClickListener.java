/*
 * Stops every playing ringtone, then opens the search screen in a new task, started from the
 * fragment's host activity. The intent carries no extras.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final HomeListFragment fragment;

    SearchClickListener(HomeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RingtonePlayer.getInstance().stopAll();
        Intent intent = new Intent(fragment.getContext(), SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.getHostActivity().startActivity(intent);
    }
}
