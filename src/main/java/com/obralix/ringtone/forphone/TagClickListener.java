/*
 * Reads the category from the clicked view's tag. "TopDownloadWorldWide" opens search with the
 * "downworldwide" query, and any other tag value is passed on to openMainWithFragment.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final StartActivity activity;

    TagClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String category = (String) view.getTag();
        if ("TopDownloadWorldWide".equals(category)) {
            activity.openSearch("downworldwide");
        } else {
            activity.openMainWithFragment(category);
        }
    }
}
