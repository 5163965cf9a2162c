/*
 * Confirms deletion of the ringtone shown in DetailActivity: it stops playback, deletes the file
 * and drops both cached ringtone lists. It then marks the ringtone online with an empty file,
 * notifies both listener lists with an "UpdateDownload" KeyValue, and closes the activity.
 */
package com.obralix.ringtone.forphone;

import android.content.DialogInterface;

import com.obralix.ringtone.forphone.model.Ringtone;

class DeleteRingtoneListener
    implements DialogInterface.OnClickListener
{

    final DetailActivity activity;

    DeleteRingtoneListener(DetailActivity detailActivity)
    {
        activity = detailActivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        RingtonePlayer.getInstance().stopAll();
        Logger.deleteRingtone(activity.getApplicationContext(), activity.currentRingtone.getFile(), activity.deleteAction);
        Logger.downloadedRingtones = null;
        Logger.onlineRingtones = null;
        // Runs before the callbacks so that every listener receives the ringtone already marked
        // online with no file.
        activity.currentRingtone.online(true).file("");
        for (ResultCallback<Ringtone> callback : UpdateListeners.getListeners())
        {
            callback.onResult(new KeyValue("UpdateDownload", activity.currentRingtone));
        }

        for (ResultCallback callback : RingtoneAdapter.getListeners())
        {
            callback.onResult(new KeyValue("UpdateDownload", activity.currentRingtone));
        }

        activity.finish();
        AnalyticsTracker.getInstance().logEvent("DeleteRingtone", 1);
    }
}
