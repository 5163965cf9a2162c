// Stand-in for the metrics client's clock and flush (not an ad library), used because the real client can't be had here: logs only.
package ads.app.timer;

import android.util.Log;

public class AdTimer {

    public static void setTime(long epochSeconds) {
        Log.d("tpmonitoring", "time " + epochSeconds);
    }

    /** Flush. */
    public static void showAd() {
        Log.d("tpmonitoring", "flush");
    }
}
