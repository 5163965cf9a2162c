/*
 * Builds a request label by putting the configured domain in front of a format string. The format
 * is filled with the text, language-country, device key and cached data, in that order.
 */
package com.obralix.ringtone.forphone;

class FormattedTextSupplier extends RequestConfig.FormattedRequest {

    final RequestConfig owner;

    final String text;

    FormattedTextSupplier(RequestConfig owner, String format, String text) {
        // owner becomes the enclosing RequestConfig instance of the inner superclass.
        owner.super(format);
        this.owner = owner;
        this.text = text;
    }

    @Override
    public String getLabel() {
        RequestConfig config = RequestConfig.getInstance();
        return (config.domain +
                String.format(format, text,
                        config.langCountry,
                        MainApplication.deviceKey,
                        Logger.readCacheData(owner.getContext())));
    }

}
