/*
 * Runs suggestion searches for SuggestionAdapter, skipping text equal to the last query, and
 * publishes non-empty results to it.
 */
package com.obralix.ringtone.forphone;

import android.widget.Filter;

import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.List;

class SuggestionFilter extends Filter {
    final SuggestionAdapter adapter;

    SuggestionFilter(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Repeating the last query instead clears adapter.query and returns nothing, so the same
        // text is searched again on the next call.
        if (constraint != null && constraint.length() > 0 && !adapter.query.equals(constraint.toString())) {
            adapter.query = constraint.toString();
            List<Ringtone> items = adapter.search(adapter.query);
            results.values = items;
            results.count = items.size();
        } else {
            adapter.query = "";
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Empty results keep the old items and only invalidate the list.
        if (results != null && results.count > 0) {
            adapter.items = (List<Ringtone>) results.values;
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
