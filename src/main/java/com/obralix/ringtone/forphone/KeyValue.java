/*
 * Pair of a string key and a value of any type, fixed at construction because there are no
 * setters.
 */
package com.obralix.ringtone.forphone;

public class KeyValue<T> {
    private String key;
    private T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public T getValue() {
        return this.value;
    }
}
