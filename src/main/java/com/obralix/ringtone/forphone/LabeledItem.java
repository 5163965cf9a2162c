/*
 * Base type whose toString returns getLabel, so any string conversion shows the label.
 */
package com.obralix.ringtone.forphone;

public abstract class LabeledItem {

    public abstract String getLabel();

    @Override
    public String toString() {
        return getLabel();
    }
}
