/*
 * Drives quick join for Internet games through the main page buttons against GamesStore, whose
 * matches each test sets up, fills and removes directly. A match is joined once its host data is
 * present. The game page must then carry the join mode, the match id and that data as arguments.
 * Waiting is done by running the main looper's clock forward.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.games.GamesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickJoinTest {
    private BaseActivity activity;

    @Before
    public void setUp() {
        // GamesStore is emptied first, so a match left by an earlier test cannot be joined.
        GamesStore.clear();
        activity = AppDriver.start();
    }

    private void quickJoin(boolean signIn) {
        if (signIn) AppDriver.click(activity, R.id.google_login_button);
        AppDriver.click(activity, R.id.btnInternet);
        AppDriver.click(activity, R.id.btnQuickJoinGpg);
    }

    private void assertJoined(String matchId) {
        Bundle args = AppDriver.shown(activity).getArguments();
        assertEquals(Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE,
                args.getSerializable("com.quavator.networksnes.REMOTE_TYPE"));
        assertEquals(matchId, args.getString("com.quavator.networksnes.REMOTE_GOOGLE_MATCH_ID"));
        assertEquals("host-data", args.getString("com.quavator.networksnes.REMOTE_INVITATION_DATA"));
    }

    @Test
    public void quickJoinOpensHostedGame() {
        String id = GamesStore.addAutoMatchGame("host-data").getMatchId();
        quickJoin(true);
        assertTrue(AppDriver.shown(activity) instanceof GamePage);
        assertJoined(id);
    }

    @Test
    public void emptyMatchTimesOutThenNewSearchJoinsWhenHostPutsData() {
        quickJoin(true);
        // A game hosted now is found only by the search that follows the timeout.
        String id = GamesStore.addAutoMatchGame(null).getMatchId();
        // Moves the main looper's clock 13 seconds forward and runs the delayed work. By then the
        // empty search has given up and the app is back on the Internet page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13000));
        assertTrue(AppDriver.shown(activity) instanceof InternetMultiplayerPage);
        GamesStore.putMatchData(id, "host-data");
        assertTrue(AppDriver.shown(activity) instanceof GamePage);
        assertJoined(id);
    }

    @Test
    public void matchRemovedWhileWaitedOnSearchesAgain() {
        String first = GamesStore.addAutoMatchGame(null).getMatchId();
        quickJoin(true);
        String second = GamesStore.addAutoMatchGame(null).getMatchId();
        GamesStore.removeMatch(first);
        // Lets the app notice the removed match and start a new search, which finds the second
        // match.
        AppDriver.idle();
        GamesStore.putMatchData(second, "host-data");
        assertJoined(second);
    }

    @Test
    public void cancelledSearchOpensNothingAndDoesNotSearchAgain() {
        String first = GamesStore.addAutoMatchGame(null).getMatchId();
        quickJoin(true);
        // Cancelling the search dialog must also stop the retry, as the rest of this test checks.
        AppDriver.latestDialog().cancel();
        GamesStore.putMatchData(first, "host-data");
        assertTrue(AppDriver.shown(activity) instanceof InternetMultiplayerPage);
        // A search after the timeout would take this hosted game and open it.
        GamesStore.addAutoMatchGame("host-data");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13000));
        assertTrue(AppDriver.shown(activity) instanceof InternetMultiplayerPage);
    }

    @Test
    public void signedOutQuickJoinAsksForGoogleSignIn() {
        quickJoin(false);
        // When signed out, quick join answers with the sign-in message instead.
        assertEquals(activity.getString(R.string.must_signin_google_title_msg), AppDriver.alertMessage());
    }
}
