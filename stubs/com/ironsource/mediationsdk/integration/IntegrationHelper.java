// Stand-in for the IronSource mediation SDK, used because the real SDK can't be had here: logs only.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration: stand-in, nothing to validate");
    }
}
