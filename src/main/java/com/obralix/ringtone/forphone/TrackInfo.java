/*
 * Keeps four text values of a track as plain strings and returns each one URI-encoded for use in a
 * request. Each value is converted to a String once, in the constructor, and encoded again on
 * every getter call.
 */
package com.obralix.ringtone.forphone;

import android.net.Uri;

public class TrackInfo
{

    private String type;
    private String name;
    private String singer;
    private String email;

    /**
     * All four arguments must be non-null. Each getter percent-encodes its value, so a space
     * becomes %20.
     */
    public TrackInfo(CharSequence type, CharSequence name, CharSequence singer, CharSequence email)
    {
        this.type = type.toString();
        this.name = name.toString();
        this.singer = singer.toString();
        this.email = email.toString();
    }

    public String getEncodedEmail()
    {
        // Uri.encode leaves letters, digits and _-!.~'()* as they are and escapes everything else,
        // so '@' becomes %40.
        return Uri.encode(email);
    }

    public String getEncodedType()
    {
        return Uri.encode(type);
    }

    public String getEncodedSinger()
    {
        return Uri.encode(singer);
    }

    public String getEncodedName()
    {
        return Uri.encode(name);
    }
}
