/*
 * Launches the app and checks that StartActivity shows its four tiles with their screen tags and
 * visible labels. It also checks that the navigation drawer menu has each expected item, with the
 * contact item titled "Email:…".
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launchIntentLeadsToStartActivityWithItsTilesAndDrawerMenu() {
        Activity activity = AppHost.launch();
        assertTrue(activity instanceof StartActivity);

        int[] tiles = {R.id.btn_popular, R.id.btn_new, R.id.btn_download, R.id.btn_request};
        String[] screens = {"PopularScreen", "NewRingtoneScreen", "TopDownloadScreen", "RequestListScreen"};
        for (int i = 0; i < tiles.length; i++) {
            View tile = activity.findViewById(tiles[i]);
            assertTrue(tile.isShown());
            // Each tile's tag names the screen it opens, paired by index with tiles.
            assertEquals(screens[i], tile.getTag());
        }
        List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
        // The labels are checked as visible text in the window, not as view attributes.
        assertTrue(texts.containsAll(List.of("Popular", "New", "Top downloads", "Requested")));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.privacy_policy, R.id.vote_app, R.id.my_download, R.id.my_favorite,
                R.id.request_ringtone, R.id.share_app, R.id.reset_ringtone, R.id.contact_email};
        for (int item : items) {
            assertNotNull(menu.findItem(item));
        }
        assertTrue(menu.findItem(R.id.contact_email).getTitle().toString().startsWith("Email:"));
    }
}
