package com.obralix.ringtone.forphone;


import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter2 {
    /**
     * Process-wide shared list. The getter returns this same instance, so every caller sees every
     * change.
     */
    private static List<ResultCallback<Ringtone>> ringtones;

    public static List<ResultCallback<Ringtone>> getRingtones() {
        return RingtoneAdapter2.ringtones;
    }

    static {
        RingtoneAdapter2.ringtones = new ArrayList<ResultCallback<Ringtone>>();
    }
}
