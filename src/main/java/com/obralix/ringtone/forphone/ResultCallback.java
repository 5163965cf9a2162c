/*
 * Callback that receives one result as a key paired with a typed value.
 */
package com.obralix.ringtone.forphone;

public interface ResultCallback<T> {
    void onResult(KeyValue<T> keyValue);
}
