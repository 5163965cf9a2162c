// Stand-in for the outside library (kept under its shortened names) that opens a URL or a store page and shows the
// exit prompt, used because the real library can't be had here.
package k.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import k.a.a.a.b_2;

public class c_2 {

    private final b_2 config;

    private c_2(b_2 config) {
        this.config = config;
    }

    /**
     * Opens a value starting with http, https or market as it is; any other value is taken as a package name and
     * opens its store page (market://, or the web page when nothing handles that).
     */
    public static void a(Context context, String value) {
        if (value.startsWith("http") || value.startsWith("market")) {
            view(context, Uri.parse(value));
        } else if (!view(context, Uri.parse("market://details?id=" + value))) {
            view(context, Uri.parse("https://play.google.com/store/apps/details?id=" + value));
        }
    }

    private static boolean view(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Creates the exit prompt for the config's activity. */
    public static c_2 a(b_2 config) {
        return new c_2(config);
    }

    /**
     * Shows the exit prompt: Exit finishes the activity; Cancel sends CLOSE_WAIT (showRater = true) through the
     * activity's own sendBroadcast.
     */
    public void b() {
        final Activity activity = config.getActivity();
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", (dialog, which) ->
                        activity.sendBroadcast(new Intent("CLOSE_WAIT").putExtra("showRater", true)))
                .show();
    }
}
