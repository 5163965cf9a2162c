/*
 * Builds exception messages prefixed with the saved setting_country value, defaulting to "OT", and
 * ending with the cause's message.
 */
package com.obralix.ringtone.forphone;

public class CountryAwareException extends Exception {

    public CountryAwareException(String message, Throwable e) {
        super("Country: " + Preferences.getInstance().getString("setting_country", "OT") + " msg: " + message + " " + e.getMessage(),
                e);
    }
}
