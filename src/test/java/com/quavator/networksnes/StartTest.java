package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Object shownPage(BaseActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startShowsMainPageWithItsButtonsAndMenu() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MainPage page = (MainPage) shownPage(activity);

        assertEquals("Single player", ((Button) activity.findViewById(R.id.btnSinglePlayer)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btnLanMultiplayer));
        assertNotNull(activity.findViewById(R.id.btnInternet));
        assertNotNull(activity.findViewById(R.id.btnWifiDirect));

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertEquals("Credits", menu.findItem(R.id.action_credits).getTitle().toString());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void menuOpensCreditsAndBackReturnsToMain() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MainPage page = (MainPage) shownPage(activity);

        page.onOptionsItemSelected(new RoboMenu(activity).add(0, R.id.action_credits, 0, "Credits"));
        assertTrue(shownPage(activity) instanceof CreditsPage);
        assertEquals("Credits", activity.getTitle().toString());

        activity.onBackPressed();
        assertTrue(shownPage(activity) instanceof MainPage);
    }
}
