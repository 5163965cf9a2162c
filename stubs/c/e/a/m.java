// Stand-in for the "tpmonitoring" metrics client (kept under its shortened names), used because the real client can't be had here: logs only.
package c.e.a;

import android.util.Log;

public class m {

    static final String TAG = "tpmonitoring";

    /** Configures the client: program, marketplace, host. */
    public static void a(String program, String marketplace, String host) {
        Log.d(TAG, "configure " + program + " " + host);
    }

    /** Gives a logger with the given base dimensions. */
    public static j_2 a(String dimensions) {
        return new j_2(dimensions);
    }

    /** Sets the endpoint. */
    public static void c(String endpoint) {
        Log.d(TAG, "endpoint " + endpoint);
    }
}
