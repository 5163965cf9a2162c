/*
 * Runs a search when a suggestion is picked from the search drop-down, keeping the adapter's
 * query, the input text and the activity's selected ringtone in step.
 */
package com.obralix.ringtone.forphone;

import android.view.View;
import android.widget.AdapterView;

import com.obralix.ringtone.forphone.model.Ringtone;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SuggestionClickListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Ringtone ringtone = (Ringtone) adapterView.getItemAtPosition(position);

        // Only names starting with "#" stay selected on the activity; any other pick clears the
        // previous selection before the search.
        if (ringtone.getName().startsWith("#")) {
            activity.setSelectedRingtone(ringtone);
        } else {
            activity.setSelectedRingtone(null);
        }

        ((SuggestionAdapter) adapterView.getAdapter()).setQuery(ringtone.getName());
        activity.searchInput.setText(ringtone.getName());
        activity.performSearch(ringtone.getName());
    }
}
