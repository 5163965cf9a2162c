/*
 * Gson type token for RequestConfig that also keeps a reference to an owning instance.
 */
package com.obralix.ringtone.forphone;

import com.google.gson.reflect.TypeToken;

class RequestConfigToken extends TypeToken<RequestConfig> {
    final RequestConfig owner;

    RequestConfigToken(RequestConfig owner) {
        this.owner = owner;
    }
}
