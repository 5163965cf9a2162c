/*
 * Search screen built from an autocomplete input fed by SuggestionAdapter, a SearchFragment placed
 * in the container, and a map of SearchListener objects keyed by name. performSearch pushes a
 * query to every registered listener, while setQuery only updates the input and its adapter. A
 * query from the "onSearchKey" extra is kept in pendingQuery. It is applied at setup and again on
 * each resume until takePendingQuery consumes it. The selected ringtone is stored here through its
 * setter and getter.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.obralix.ringtone.forphone.model.Ringtone;
import com.obralix.ringtone.forphone.ui.RingAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BannerAdActivity implements View.OnClickListener {
    RingAutoCompleteTextView searchInput;
    /**
     * Given this activity and installed on the input in setupContent.
     */
    private ResultCallback<KeyEvent> eventListener = new SearchKeyListener(this);
    private Ringtone selectedRingtone;
    private String pendingQuery = "";
    private View addRequestIcon;
    /**
     * Keyed by name, so registering again under the same key replaces the earlier listener.
     */
    private Map<String, SearchListener> searchListeners = new HashMap<>();

    /**
     * Mode 0 shows the keyboard and any other value hides it. Focus is cleared first when hiding.
     */
    private void toggleKeyboard(int mode) {
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            if (mode == 0) {
                input.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            searchInput.clearFocus();
            input.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_search_banner_unit_id);
    }

    /**
     * Returns the query once and clears it, so a second call gives "" and onResume stops
     * reapplying it.
     */
    public String takePendingQuery() {
        String query = pendingQuery;
        pendingQuery = "";
        return query;
    }

    public Ringtone getSelectedRingtone() {
        return selectedRingtone;
    }

    public void hideKeyboard() {
        // toggleKeyboard hides the keyboard for any mode other than 0.
        toggleKeyboard(8);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findAdViews();
        View topBar = findViewById(R.id.layout_topbar);
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setOnClickListener(this);
        }
        searchInput = findViewById(R.id.edt_search);
        if (searchInput != null) {
            searchInput.setTypeface(Logger.getRegularTypeface(getApplicationContext()));
            searchInput.setEventListener(eventListener);
            // Suggestions start after one typed character.
            searchInput.setThreshold(1);
            searchInput.setAdapter(new SuggestionAdapter(this));
            searchInput.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
            searchInput.setOnItemClickListener(new SuggestionClickListener(this));
        }
        findViewById(R.id.button_search_top).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        addRequestIcon = findViewById(R.id.icon_add_request);
        addRequestIcon.setOnClickListener(new RequestButtonListener(this));
        // Carries the key from StartActivity.openSearch. Null is normalized to "" so later isEmpty
        // checks cannot fail.
        pendingQuery = getIntent().getStringExtra("onSearchKey");
        if (pendingQuery == null || pendingQuery.isEmpty()) {
            pendingQuery = "";
        } else {
            ((SuggestionAdapter) searchInput.getAdapter()).setQuery(pendingQuery);
            searchInput.setText(pendingQuery);
        }
        FragmentTransaction ft = getSupportFragmentManager()
                 .beginTransaction();
        // replace drops any fragment already in the container before adding a new SearchFragment.
        ft.replace(R.id.container_search, new SearchFragment());
        ft.commit();
    }

    public void setSelectedRingtone(Ringtone ring) {
        selectedRingtone = ring;
    }

    public void registerListener(String key, SearchListener lis) {
        searchListeners.put(key, lis);
    }

    public void performSearch(String query) {
        if (query.length() >= 0) {
            // Every listener receives the query, the empty one too; the keyboard is hidden only
            // when the query has text.
            if (query.length() > 0) {
                hideKeyboard();
            }
            for (SearchListener lis : searchListeners.values()) {
                // One failing listener is logged and the others still get the query.
                try {
                    lis.setQuery(query);
                } catch (Exception e) {
                    Logger.logError(e, "doSearchListener");
                }
            }
        }
    }

    /**
     * Updates only the adapter and the visible text; listeners learn of a query only through
     * performSearch.
     */
    public void setQuery(String keyword) {
        ((SuggestionAdapter) searchInput.getAdapter()).setQuery(keyword);
        searchInput.setText(keyword);
    }

    @Override
    public void onBackPressed() {
        // With text present, back clears it, resets the listeners with "" and stops playback
        // without leaving; a second back then leaves the screen.
        if (searchInput.getText() != null && !searchInput.getText()
                                                         .toString()
                                                         .isEmpty()) {
            setQuery("");
            performSearch("");
            RingtonePlayer.getInstance()
                          .stopAll();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View click) {
        // Top bar: stop playback, show the keyboard and clear the text, so the performSearch below
        // sends "" to the listeners.
        if (click.getId() == R.id.layout_topbar) {
            RingtonePlayer.getInstance()
                          .stopAll();
            searchInput.dismissDropDown();
            toggleKeyboard(0);
            setQuery("");
        } else if (click.getId() != R.id.button_search_top) {
            // The back icon acts like the back key; any other id returns without searching.
            if (click.getId() == R.id.icon_back) {
                onBackPressed();
            }
            return;
        } else {
            // Search button: close the suggestions and search for the current text.
            searchInput.dismissDropDown();
        }
        performSearch(searchInput.getText()
                                 .toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Still set only if takePendingQuery has not consumed it; the query is re-applied trimmed and
        // the keyboard is shown.
        if (pendingQuery != null && !pendingQuery.isEmpty()) {
            setQuery(pendingQuery.trim());
            toggleKeyboard(0);
        }
    }
}
