package com.obralix.ringtone.forphone;

import android.net.Uri;

public class TrackInfo
{

    private String title;
    private String description;
    private String id;
    private String url;

    /**
     * All four arguments must be non-null. Each getter percent-encodes its value, so a space
     * becomes %20.
     */
    public TrackInfo(CharSequence charsequence, CharSequence charsequence1, CharSequence charsequence2, CharSequence charsequence3)
    {
        title = charsequence.toString();
        description = charsequence1.toString();
        id = charsequence2.toString();
        url = charsequence3.toString();
    }

    public String getEncodedUrl()
    {
        return Uri.encode(url);
    }

    public String getEncodedTitle()
    {
        return Uri.encode(title);
    }

    public String getEncodedId()
    {
        return Uri.encode(id);
    }

    public String getEncodedDescription()
    {
        return Uri.encode(description);
    }
}
