/*
 * Walks through one session of the settings page: turning off auto search, picking a 16:9 aspect
 * ratio and rebinding the A button with a key press. It then proves these were saved on leaving by
 * overwriting the in-memory Settings and loading them back. Finally it checks that both reset
 * buttons restore the defaults.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private static void openSettings(BaseActivity activity) {
        ((MainPage) AppDriver.shown(activity)).onOptionsItemSelected(
                new RoboMenu(activity).add(0, R.id.action_settings, 0, "Settings"));
        assertTrue(AppDriver.shown(activity) instanceof SettingsPage);
    }

    /**
     * The first row of the key list is the A button, labelled with its name and its bound key
     * code.
     */
    private static Button keyA(BaseActivity activity) {
        return (Button) ((LinearLayout) activity.findViewById(R.id.key_bindings_list)).getChildAt(0);
    }

    @Test
    public void changedSettingsAndKeysAreSavedWhenLeavingAndResetRestoresKeys() {
        BaseActivity activity = AppDriver.start();
        openSettings(activity);
        assertEquals("Settings", activity.getTitle().toString());

        AppDriver.click(activity, R.id.switch_auto_search);
        assertFalse(Settings.isAutoSearchEnabled());
        ((Spinner) activity.findViewById(R.id.spinner_aspect_ratio)).setSelection(Settings.AspectRatio._16_9.ordinal());
        AppDriver.idle();
        assertEquals(Settings.AspectRatio._16_9, Settings.getAspectRatio());

        assertEquals("A: 97", keyA(activity).getText().toString());
        keyA(activity).performClick();
        assertEquals("Press a key for A", AppDriver.alertMessage());
        Dialog dialog = AppDriver.latestDialog();
        // A key press in the prompt dialog binds that key to A and closes the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        assertEquals("A: " + KeyEvent.KEYCODE_Z, keyA(activity).getText().toString());

        activity.onBackPressed();
        assertTrue(AppDriver.shown(activity) instanceof MainPage);
        // These setters undo the page's choices in memory only, so the values seen after
        // loadSettings must come from what leaving the page stored.
        Settings.setSkipAutoSearch(false);
        Settings.setAspectRatio(Settings.AspectRatio._4_3);
        Settings.bindKeyCode(97, Settings.GameButton.A);
        Settings.loadSettings(activity);
        assertFalse(Settings.isAutoSearchEnabled());
        assertEquals(Settings.AspectRatio._16_9, Settings.getAspectRatio());
        assertTrue(((Set<?>) Settings.getButtonsForKeyCode(KeyEvent.KEYCODE_Z)).contains(Settings.GameButton.A));

        openSettings(activity);
        AppDriver.click(activity, R.id.btnResetKeys);
        assertEquals("A: 97", keyA(activity).getText().toString());
        // The same true flag is passed to the count below, and the layout reset must leave no rect
        // there.
        Settings.setButtonRect(Settings.GameButton.A, new Rect(0, 0, 9, 9), true);
        AppDriver.click(activity, R.id.btnResetLayout);
        assertEquals(0, Settings.getButtonRectCount(true));
    }
}
