/*
 * Plain data holder for a country, a page id and a list of Ring entries; the list starts empty and
 * its getter returns the held list object itself, so callers edit it in place.
 */
package com.obralix.ringtone.forphone.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    private String pageId;

    private String country;

    public Settings(String country){
        this.country = country;
    }

    private List<Ring> ringtones = new ArrayList<>();

    public String getCountry() {
        return country;
    }

    public String getPageId() {
        return pageId;
    }

    public List<Ring> getRingtones() {
        return ringtones;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRingtones(List<Ring> ringtones) {
        this.ringtones = ringtones;
    }
}
