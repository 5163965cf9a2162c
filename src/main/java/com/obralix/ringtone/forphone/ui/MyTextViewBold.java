/*
 * Text view that applies the bold typeface from Logger in every constructor path, since the
 * one-argument constructor delegates with null attributes to the two-argument one.
 */
package com.obralix.ringtone.forphone.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obralix.ringtone.forphone.Logger;

public class MyTextViewBold extends AppCompatTextView {

    public MyTextViewBold(Context context) {
        this(context, null);
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    /**
     * Apply bold typeface.
     */
    private void applyTypeface() {
        setTypeface(Logger.getBoldTypeface(getContext()));
    }

}
