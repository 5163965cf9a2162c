/*
 * Receives a search query; SearchFragment registers one with SearchActivity.
 */
package com.obralix.ringtone.forphone;

public interface SearchListener {
    void setQuery(String keyword);
}
