/*
 * Maps both view ids of each tab button to the screen name HomeListFragment loads. Either button
 * of a pair leads to the same screen, as both popular buttons give "PopularScreen".
 */
package com.obralix.ringtone.forphone;

import java.util.HashMap;

class TabNameMap extends HashMap<Integer, String> {
    final StartActivity activity;

    TabNameMap(StartActivity activity) {
        this.activity = activity;
        put(R.id.btn_popular, "PopularScreen");
        put(R.id.button_popular, "PopularScreen");
        put(R.id.btn_new, "NewRingtoneScreen");
        put(R.id.button_new, "NewRingtoneScreen");
        put(R.id.btn_download, "TopDownloadScreen");
        put(R.id.button_download, "TopDownloadScreen");
        put(R.id.btn_request, "RequestListScreen");
        put(R.id.button_request, "RequestListScreen");
    }
}
