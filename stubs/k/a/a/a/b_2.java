// Stand-in for the exit-prompt settings of the outside library k.a.a (kept under its shortened names), used because
// the real library can't be had here: it only holds the values given to it.
package k.a.a.a;

import android.app.Activity;
import android.content.SharedPreferences;

public class b_2 {

    private static b_2 instance;

    private Activity activity;
    private String listUrl;
    private String itemUrl;
    private SharedPreferences preferences;
    private String defaultStorage;

    private b_2() {
    }

    public static synchronized b_2 e() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(Activity activity) {
        this.activity = activity;
    }

    /** More-apps list URL. */
    public void a(String listUrl) {
        this.listUrl = listUrl;
    }

    /** Item URL template ("%s"). */
    public void b(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public void a(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Default storage. */
    public void c(String defaultStorage) {
        this.defaultStorage = defaultStorage;
    }

    public Activity getActivity() {
        return activity;
    }
}
