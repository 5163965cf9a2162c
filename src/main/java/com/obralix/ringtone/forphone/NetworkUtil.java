package com.obralix.ringtone.forphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class NetworkUtil {

    /**
     * Counts how many no-internet dialogs NoInternetNotifier has opened. It caps this at 5, and
     * nothing here resets it.
     */
    public static int noInternetPromptCount;

    /**
     * Checks the connection without ever showing a prompt.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailableOrPrompt(context, false);
    }

    /**
     * Check if network is available
     *
     * @param context context
     * @param autoPrompt true if allow auto show notification when not connected
     * @return true if connected
     */
    public static boolean isNetworkAvailableOrPrompt(Context context, boolean autoPrompt) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means offline. A connection that is still being set up counts
            // as connected.
            boolean isConnected = connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            if (!isConnected && autoPrompt) {
                showNoInternetToast(context);
            }
            return isConnected;
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Show alert when there is no connection
     *
     * @param context context
     */
    private static void showNoInternetToast(Context context) {
        // Posted to the main looper so this can be called from background threads.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NoInternetNotifier(context));
    }
}
