/*
 * Runs a scheduled job that fetches notifies on a background thread and hands each one to
 * NotificationScheduler.addNotification. The job stays open after onStartJob returns, and ends
 * only when the task's onPostExecute calls jobFinished.
 */
package com.obralix.ringtone.forphone;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.obralix.ringtone.forphone.model.Notify;

import java.util.HashSet;
import java.util.List;

public class NotificationOnlineJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Fetch notifies and schedule them
        NotificationFetchTask asyncTask = new NotificationFetchTask(this, params);
        // The thread pool executor runs this fetch alongside other AsyncTasks instead of queuing
        // it on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule a job that was stopped early.
        return false;
    }

    private static class NotificationFetchTask extends AsyncTask<String, Integer, List<Notify>> {
        private final JobService service;
        private final JobParameters params;

        NotificationFetchTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected List<Notify> doInBackground(String... idlogs) {
            // The idlogs arguments are ignored; the fetch always uses "none" and an empty set.
            return RingtoneService.getNotifies("none", new HashSet<String>());
        }

        @Override
        protected void onPostExecute(List<Notify> notifies) {
            super.onPostExecute(notifies);
            try {
                // A null list throws into the catch, so the job is still finished below.
                if (notifies.size() > 0) {
                    for (Notify item: notifies) {
                        NotificationScheduler.addNotification(item);
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // The fetch is done, so the job is finished and its wakelock released.
            service.jobFinished(params, false);
        }
    }
}
