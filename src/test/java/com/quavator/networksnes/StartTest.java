/*
 * Checks the first screen: the main page with its four mode buttons, and the Credits and Settings
 * menu items. It also checks the round trip to Credits and back, which sets the activity title and
 * then restores it.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsMainPageWithItsButtonsAndMenu() {
        BaseActivity activity = AppDriver.start();
        MainPage page = (MainPage) AppDriver.shown(activity);

        // Only this button's label is checked; the other three only have to exist in the layout.
        assertEquals("Single player", ((Button) activity.findViewById(R.id.btnSinglePlayer)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btnLanMultiplayer));
        assertNotNull(activity.findViewById(R.id.btnInternet));
        assertNotNull(activity.findViewById(R.id.btnWifiDirect));

        Menu menu = new RoboMenu(activity);
        // The page fills a RoboMenu directly, so the items checked come from the page's own menu,
        // with no action bar involved.
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertEquals("Credits", menu.findItem(R.id.action_credits).getTitle().toString());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void menuOpensCreditsAndBackReturnsToMain() {
        BaseActivity activity = AppDriver.start();
        MainPage page = (MainPage) AppDriver.shown(activity);

        page.onOptionsItemSelected(new RoboMenu(activity).add(0, R.id.action_credits, 0, "Credits"));
        assertTrue(AppDriver.shown(activity) instanceof CreditsPage);
        assertEquals("Credits", activity.getTitle().toString());

        activity.onBackPressed();
        assertTrue(AppDriver.shown(activity) instanceof MainPage);
        // Back on the main page, the title must be the app name again rather than Credits.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }
}
