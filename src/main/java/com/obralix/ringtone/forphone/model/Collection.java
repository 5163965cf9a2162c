/*
 * Model for a ringtone collection, read and written with Gson through TypeTokens for one item or a
 * list. Identity rests on id and hashtag: equals accepts a match on either, while hashCode uses
 * the hashtag. The background image is chosen lazily from the hashtag or the list position, then
 * cached in bgResouceId.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.obralix.ringtone.forphone.R;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {
    private String hashtag;
    private String id;
    private String name;
    private String ntfTitle;
    /**
     * 0 means no background chosen yet; any nonzero value is returned unchanged by getBgResouceId.
     */
    private int bgResouceId;

    public Collection() {
        this.bgResouceId = 0;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<Collection> type, which a class
     * literal would lose to erasure.
     */
    public static Type getListType() {
        return new TypeToken<List<Collection>>() {
        }.getType();
    }

    public static Type getType() {
        return new TypeToken<Collection>() {
        }.getType();
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once, before any field is read.
        if (super.equals(obj)) return true;
        if (obj instanceof Collection) {
            // Ids are compared first; a different id still counts as equal when the hashtags
            // match.
            if (this.id.equals(((Collection) obj).id)) return true;
            return this.hashtag.equals(((Collection) obj).hashtag);
        }
        return false;
    }

    /**
     * Chooses the background once and caches it, so later calls ignore position. Known hashtags
     * get fixed images and others rotate through four defaults. For example, position 5 picks
     * index 1. position must be non-negative.
     */
    public int getBgResouceId(int position) {
        if (this.bgResouceId == 0) {
            if ("downworldwide".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_downworldwide;
            } else if ("topdown".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_topdown;
            } else if ("newringtone".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_topnew;
            } else if ("animalringtone".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_animal;
            } else if ("christian".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_christian;
            } else if ("christmas".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_christmas;
            } else if ("iphone".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_iphone;
            } else if ("oldphone".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_oldphone;
            } else if ("popringtone".equals(this.getHashtag())) {
                // popringtone shares its drawable with the second entry of the default rotation.
                this.bgResouceId = R.drawable.bg_collection_item1;
            } else if ("romantic".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_romantic;
            } else if ("tiktok".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_tiktok;
            } else if ("samsung".equals(this.getHashtag())) {
                this.bgResouceId = R.drawable.bg_collection_samsung;
            } else {
                int[] defaultBackgrounds = new int[]{R.drawable.bg_collection_item, R.drawable.bg_collection_item1, R.drawable.bg_collection_item2, R.drawable.bg_collection_item3};
                this.bgResouceId = defaultBackgrounds[position % defaultBackgrounds.length];
            }
        }
        return this.bgResouceId;
    }

    public String getHashtag() {
        return this.hashtag;
    }

    public void setHashtag(String string) {
        this.hashtag = string;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters here.
     */
    public Collection setId(String string) {
        this.id = string;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String string) {
        this.name = string;
    }

    public String getNtfTitle() {
        return this.ntfTitle;
    }

    public void setNtfTitle(String string) {
        this.ntfTitle = string;
    }

    @Override
    public int hashCode() {
        // Hashes the hashtag alone.
        return this.hashtag.hashCode();
    }

    @Override
    public String toString() {
        // Serializes every non-null field, bgResouceId included, using field names as JSON keys.
        return new Gson().toJson(this, getType());
    }
}
