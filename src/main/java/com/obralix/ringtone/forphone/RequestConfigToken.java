package com.obralix.ringtone.forphone;

/**
 * Keeps a reference to the RequestConfig it was created for.
 */
class RequestConfigToken extends c.c.c.c.a_2<RequestConfig> {
    final RequestConfig owner;

    RequestConfigToken(RequestConfig owner) {
        this.owner = owner;
    }
}
