/*
 * Turns key events from the search field into searches on SearchActivity, receiving the typed text
 * as the key of a KeyValue and the KeyEvent as its value.
 */
package com.obralix.ringtone.forphone;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

class SearchKeyListener implements ResultCallback<KeyEvent> {

    final SearchActivity activity;

    SearchKeyListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    public void onResult(KeyValue<KeyEvent> keyValue) {
        KeyEvent keyEvent = keyValue.getValue();
        int action = keyEvent.getAction();

        String query = keyValue.getKey();

        int keyCode = keyEvent.getKeyCode();

        // && binds tighter than ||, so Delete only triggers when the query has at most one
        // character. For example, deleting from "a" searches with "" and closes the drop-down.
        if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE
                || action == EditorInfo.IME_ACTION_GO
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL && query.length() <= 1) {

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                query = "";
            }
            activity.performSearch(query);
            activity.searchInput.dismissDropDown();
        }
    }
}
