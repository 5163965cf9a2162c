// Stand-in for the "tpmonitoring" metrics client (kept under its shortened names), used because the real client can't be had here: logs only.
package c.e.a;

import android.util.Log;

public class g_2 {

    private final String dimensions;

    g_2(String dimensions) {
        this.dimensions = dimensions;
    }

    /** Counter. */
    public void a(String name, int count) {
        Log.d(m.TAG, name + "=" + count + " [" + dimensions + "]");
    }

    /** Metric value with a unit. */
    public void a(String name, double value, q unit) {
        Log.d(m.TAG, name + "=" + value + " " + unit + " [" + dimensions + "]");
    }
}
