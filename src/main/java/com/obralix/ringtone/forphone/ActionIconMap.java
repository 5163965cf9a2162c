/*
 * Maps each clickable view id on the action panel to the SaveAction it triggers, so a click
 * handler resolves the action with one lookup. The icon and text views of a row share one action,
 * giving twelve keys over six actions.
 */
package com.obralix.ringtone.forphone;

import android.util.SparseArray;

import com.obralix.ringtone.forphone.RingtoneTagTypes.SaveAction;

final class ActionIconMap extends SparseArray<SaveAction>
{

    ActionIconMap()
    {
        put(R.id.icon_set_call, SaveAction.RINGTONE);
        put(R.id.text_set_call, SaveAction.RINGTONE);
        put(R.id.icon_set_notification, SaveAction.NOTIFICATION);
        put(R.id.text_set_notification, SaveAction.NOTIFICATION);
        put(R.id.icon_set_alarm, SaveAction.ALARM);
        put(R.id.text_set_alarm, SaveAction.ALARM);
        put(R.id.icon_set_contact, SaveAction.CONTACT_RINGTONE);
        put(R.id.text_set_contact, SaveAction.CONTACT_RINGTONE);
        put(R.id.icon_set_download, SaveAction.DOWNLOAD);
        put(R.id.text_set_download, SaveAction.DOWNLOAD);
        put(R.id.icon_favorite, SaveAction.FAVORITE);
        put(R.id.text_favorite, SaveAction.FAVORITE);
    }
}
