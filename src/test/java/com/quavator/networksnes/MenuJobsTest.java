/*
 * Checks the main page's rating prompt and the Credits and licence pages. Play time is faked by
 * adding to the same total the game page keeps in the last_session preferences. The main page is
 * made to resume by opening Credits and pressing back, and that resume is when the prompt can
 * show. The tests show that time added after the activity starts brings the prompt while time
 * recorded before it does not, that No keeps the prompt away, and that Rate opens the web store
 * page when only a browser is installed.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private static final String KEY = "com.quavator.networksnes.";

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("last_session", Context.MODE_PRIVATE);
    }

    /** Adds play time as GamePage does. */
    private static void play(long minutes) {
        SharedPreferences prefs = session();
        // Minutes become milliseconds, so play(61) adds 3,660,000. commit writes before returning,
        // so the next resume reads the new total.
        prefs.edit().putLong(KEY + "USER_TOTAL_PLAYTIME",
                prefs.getLong(KEY + "USER_TOTAL_PLAYTIME", 0) + minutes * 60000).commit();
    }

    /** Leaves the main page for another one and comes back, which resumes it. */
    private static void resumeMain(BaseActivity activity) {
        AppDriver.open(activity, CreditsPage.class, null);
        activity.onBackPressed();
        // Guards the helper: if back did not land on the main page, the dialog checks that follow
        // would be testing some other page.
        assertTrue(AppDriver.shown(activity) instanceof MainPage);
    }

    @Test
    public void newPlayTimePromptsRatingAndNoStopsIt() {
        BaseActivity activity = AppDriver.start();
        play(61);
        resumeMain(activity);
        AlertDialog prompt = (AlertDialog) AppDriver.latestDialog();
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());

        AppDriver.tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(session().getBoolean(KEY + "SKIP_USER_RATING", false));
        // 31 minutes on, past the wait between prompts: only the No keeps it away.
        session().edit().putLong(KEY + "USER_RATING_DATE", System.currentTimeMillis() - 31 * 60000).commit();
        play(61);
        resumeMain(activity);
        // Getting the same dialog object as before means this resume built no new prompt.
        assertSame(prompt, AppDriver.latestDialog());
    }

    @Test
    public void rateOpensTheWebStorePageWithoutAStoreApp() {
        // Only a browser is installed; starting an intent that nothing handles throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String webPage = "https://play.google.com/store/apps/details?id=com.quavator.networksnes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        BaseActivity activity = AppDriver.start();
        play(61);
        resumeMain(activity);

        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Only the web address of the next started intent is checked; the browser entry registered
        // above is the one thing that can open it.
        assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void creditsShowVersionPolicyAndLicence() throws Exception {
        BaseActivity activity = AppDriver.start();
        MainPage main = (MainPage) AppDriver.shown(activity);
        // The item is passed straight to the page with only its id set, as a real menu would pass
        // it, so no real menu is shown.
        main.onOptionsItemSelected(new RoboMenu(activity).add(0, R.id.action_credits, 0, "Credits"));
        assertTrue(AppDriver.shown(activity) instanceof CreditsPage);
        // The text is compared word for word, so a new version or build number fails this test
        // until the string here is updated.
        assertEquals("Version 0.051 (build 10128)",
                ((TextView) activity.findViewById(R.id.app_version_tv)).getText().toString());

        AppDriver.click(activity, R.id.privacy_policy_area);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/privacy", intent.getDataString());

        AppDriver.click(activity, R.id.nestopia_license_link);
        assertTrue(AppDriver.shown(activity) instanceof LicensePage);
        final TextView text = (TextView) activity.findViewById(R.id.txt_license_full);
        // The licence text arrives after the page opens, so the test waits for the view to fill
        // before comparing it with the raw file read as UTF-8.
        AppDriver.waitUntil(() -> text.length() > 0, 10000);
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/snes9x_license.txt")), "UTF-8"),
                text.getText().toString());
        // A dialog shown while the licence loaded must be dismissed by now; if no dialog was shown
        // at all, this line throws.
        assertFalse(AppDriver.latestDialog().isShowing());
    }

    @Test
    public void noPromptWithoutNewPlayTime() {
        // Play time recorded before the activity starts counts as old, so even 120 minutes brings
        // no prompt.
        play(120);
        BaseActivity activity = AppDriver.start();
        resumeMain(activity);
        assertNull(AppDriver.latestDialog());
    }
}
