/*
 * Global registry of ringtone result callbacks, held in a single static list that any code can
 * reach through getListeners.
 */
package com.obralix.ringtone.forphone;


import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class UpdateListeners {
    /**
     * Process-wide shared list. The getter returns this same instance, so every caller sees every
     * change.
     */
    private static List<ResultCallback<Ringtone>> listeners = new ArrayList<ResultCallback<Ringtone>>();

    /**
     * There is no separate add or remove method, so callers change the returned list directly.
     */
    public static List<ResultCallback<Ringtone>> getListeners() {
        return UpdateListeners.listeners;
    }
}
