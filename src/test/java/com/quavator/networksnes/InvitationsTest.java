/*
 * Tests the invitations list for both networks. A Google invitation is listed, then either joined
 * into a game page with its data and match id, or declined by delete. Facebook app requests are
 * listed; the one picked is joined with its request id and data, and delete removes it. Each case
 * starts from InternetTest's signed-out reset, and googleInvitations leaves row 0 selected.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LocalGraph;
import com.google.android.gms.games.GamesStore;
import com.google.android.gms.games.PlayGames;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    @Before
    public void signOut() {
        // signOut is an instance method, so a fresh InternetTest is made just to run the shared
        // reset.
        new InternetTest().signOut();
    }

    private static ListView list(BaseActivity a) {
        return (ListView) a.findViewById(R.id.ui_invitations_list);
    }

    private static String name(BaseActivity a, int row) {
        ListView list = list(a);
        // Each row is built fresh from the adapter and read through its profile-name view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.profile_name_txt_view)).getText().toString();
    }

    private static BaseActivity googleInvitations() {
        BaseActivity a = InternetTest.internet();
        AppDriver.click(a, R.id.google_login_button);
        GamesStore.addInvitation("Alice", "host-data");
        AppDriver.click(a, R.id.btnJoinGpg);
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("Alice", name(a, 0));
        // Join is disabled until a row is picked; the helper picks row 0 so callers can join or
        // delete at once.
        assertFalse(a.findViewById(R.id.btnJoinRoom).isEnabled());
        AppDriver.clickRow(list(a), 0);
        return a;
    }

    private static void deleteSelected(BaseActivity a) {
        AppDriver.click(a, R.id.btnDeleteRoom);
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void googleInvitationIsListedAndJoined() {
        BaseActivity a = googleInvitations();
        AppDriver.click(a, R.id.btnJoinRoom);
        assertTrue(AppDriver.shown(a) instanceof GamePage);
        assertEquals(Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE, InternetTest.arg(a, "REMOTE_TYPE"));
        assertEquals("host-data", InternetTest.arg(a, "REMOTE_INVITATION_DATA"));
        // The match id passed to the game page loads, through the games client, a match whose data
        // equals the invitation's.
        String matchId = (String) InternetTest.arg(a, "REMOTE_GOOGLE_MATCH_ID");
        assertEquals("host-data", new String(PlayGames.getTurnBasedMultiplayerClient().loadMatch(matchId).getResult().getData()));
    }

    @Test
    public void googleDeleteDeclinesInvitation() {
        BaseActivity a = googleInvitations();
        deleteSelected(a);
        // Deleting declines the invitation: the row goes, and the games client then lists no
        // invitations.
        assertEquals(0, list(a).getAdapter().getCount());
        assertEquals(0, PlayGames.getInvitationsClient().loadInvitations().getResult().get().getCount());
        a.onBackPressed(); // the page's pause ends its pending delayed refresh
    }

    @Test
    public void facebookRequestsAreListedJoinedAndDeleted() throws Exception {
        BaseActivity a = InternetTest.internet();
        AppDriver.click(a, R.id.fb_login_button);
        LocalGraph.addAppRequest("u1", "Carol", "carol-data");
        JSONObject bob = LocalGraph.addAppRequest("u2", "Bob", "bob-data");
        AppDriver.click(a, R.id.btnJoinFb);
        assertEquals(2, list(a).getAdapter().getCount());
        // The code accepts the two requests in either order, so Bob's row is found rather than
        // assumed.
        int row = name(a, 0).equals("Bob") ? 0 : 1;
        assertEquals("Bob", name(a, row));

        AppDriver.clickRow(list(a), row);
        AppDriver.click(a, R.id.btnJoinRoom);
        assertTrue(AppDriver.shown(a) instanceof GamePage);
        // The join carries the request's own id, read from the JSON that addAppRequest returned.
        assertEquals(bob.getString("id"), InternetTest.arg(a, "REMOTE_FB_INVITATION_ID"));
        assertEquals("bob-data", InternetTest.arg(a, "REMOTE_INVITATION_DATA"));

        a.onBackPressed();
        // The extra idle lets the list page finish coming back before its row is picked.
        AppDriver.idle();
        // The same row index is reused, so the list must keep its order across the return.
        AppDriver.clickRow(list(a), row);
        deleteSelected(a);
        // Only Carol's request remains after the delete.
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("Carol", name(a, 0));
    }
}
