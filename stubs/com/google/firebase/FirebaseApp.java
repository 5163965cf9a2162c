// Stand-in for Firebase (core), used because the real SDK can't be had here: does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
