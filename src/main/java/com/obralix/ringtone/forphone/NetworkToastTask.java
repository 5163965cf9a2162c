/*
 * Runnable that NetworkErrorThrottle posts to the main looper; it shows msg_toast_checking_network
 * as a long toast on the application context.
 */
package com.obralix.ringtone.forphone;

import android.widget.Toast;

class NetworkToastTask implements Runnable {
    final NetworkUtils.NetworkErrorThrottle networkErrorThrottle;

    NetworkToastTask(NetworkUtils.NetworkErrorThrottle networkErrorThrottle) {
        this.networkErrorThrottle = networkErrorThrottle;
    }

    public void run() {
        Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.msg_toast_checking_network, Toast.LENGTH_LONG).show();
    }
}
