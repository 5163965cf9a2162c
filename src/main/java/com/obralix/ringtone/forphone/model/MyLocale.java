/*
 * Keeps the app language and country as static strings, defaulting to en and OT. It formats them
 * as language_COUNTRY and applies them to the default Locale and the application resources.
 */
package com.obralix.ringtone.forphone.model;

import android.content.res.Configuration;

import com.obralix.ringtone.forphone.MainApplication;

import java.util.Locale;

public class MyLocale {
    public static String country;
    public static String language;

    static {
        MyLocale.language = "en";
        MyLocale.country = "OT";
    }

    public static String getLocale() {
        // With the defaults this gives en_OT; only country is upper-cased.
        return MyLocale.language + "_" + MyLocale.country.toUpperCase();
    }

    public static void setLocale() {
        // "OT" stands for an unspecified country and maps to US
        Locale locale = new Locale(MyLocale.language, "OT".equals(MyLocale.country) ? "US" : MyLocale.country);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Resource lookups made after this call use the new locale.
        MainApplication.getInstance().getApplicationContext().getResources()
                .updateConfiguration(configuration, null);
    }
}
