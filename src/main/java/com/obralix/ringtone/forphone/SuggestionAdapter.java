/*
 * Supplies autocomplete suggestions for the search box as Ringtone rows. SuggestionFilter calls
 * search() and swaps the result into items, and getView() shows each row's name in the
 * dropdown_item_line layout.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    String query = "";

    List<Ringtone> items = new ArrayList<Ringtone>();

    private BaseActivity activity;

    public SuggestionAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Blank input gives an empty list. Text starting with # lists collections as rows named #name
     * that carry their hashtag; any other text asks the service for up to five suggestions.
     * Exceptions are logged, and whatever was gathered so far is returned.
     */
    final List<Ringtone> search(String query) {
        List<Ringtone> items = new ArrayList<Ringtone>();
        try{
            if (!Logger.isBlank(query)) {
                if (query.startsWith("#")) {
                    List<Collection> collections = RingtoneService.getCollections(false);
                    // An empty collection cache starts the worker, and this call returns no
                    // collection rows.
                    if (collections.size() == 0) {
                        RingtoneService.startWorker();
                    }
                    if (query.length() <= 1) {
                        for (Collection collection : collections) {
                            items.add(Ringtone.newRingtone(collection.getId(), "#" + collection.getName(),
                                    collection.getHashtag()));
                        }
                    } else {
                        // Matches a name prefix, ignoring case: #lo matches a collection named
                        // Love Songs, which is shown as #Love Songs.
                        String searchString = query.substring(1).toLowerCase();
                        for (Collection collection : collections) {
                            if (collection.getName().toLowerCase().startsWith(searchString)) {
                                items.add(Ringtone.newRingtone(collection.getId(), "#" + collection.getName(),
                                        collection.getHashtag()));
                            }
                        }
                    }
                } else {
                    items = RingtoneService.getSuggestions(query, 5);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return items;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    @Override
    public Ringtone getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the results change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If no inflater is available, convertView stays null and null is returned for that row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.dropdown_item_line, parent, false);
            }
        }

        if (convertView != null) {
            TextView text = convertView.findViewById(R.id.text_display);
            if (text != null) {
                text.setText(getItem(position).getName());
            }
        }
        return convertView;
    }
}
