package com.obralix.ringtone.forphone;

import android.content.DialogInterface;

import java.util.Iterator;

class DeleteRingtoneListener
    implements android.content.DialogInterface.OnClickListener
{

    final DetailActivity activity;

    DeleteRingtoneListener(DetailActivity detailactivity)
    {
        super();
        activity = detailactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Playback stops before the file is deleted.
        RingtonePlayer.getInstance().stopAll();
        Logger.deleteRingtone(activity.getApplicationContext(), activity.currentRingtone.getFile(), activity.deleteAction);
        // Both cached lists are dropped so the next read does not include the deleted file.
        Logger.downloadedRingtones = null;
        Logger.onlineRingtones = null;
        // The ringtone is marked online with an empty file path, then every listener gets it under
        // "UpdateDownload".
        activity.currentRingtone.online(true).file("");
        ResultCallback resultcallback;
        for (Iterator iterator = UpdateListeners.getListeners().iterator(); iterator.hasNext(); resultcallback.onResult(new KeyValue("UpdateDownload", activity.currentRingtone)))
        {
            resultcallback = (ResultCallback)iterator.next();
        }

        ResultCallback resultcallback1;
        for (Iterator iterator1 = RingtoneAdapter.getListeners().iterator(); iterator1.hasNext(); resultcallback1.onResult(new KeyValue("UpdateDownload", activity.currentRingtone)))
        {
            resultcallback1 = (ResultCallback)iterator1.next();
        }

        activity.finish();
        AnalyticsTracker.getInstance().logEvent("DeleteRingtone", 1);
    }
}
