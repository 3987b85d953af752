/*
 * Tests the internet multiplayer page. While signed out, each host or join button raises its own
 * sign-in alert and the page stays put. The Google button toggles sign-in, and hosting then opens
 * the game chooser. The public lobby lists, refreshes, joins and hosts rooms. Before each case,
 * the games data, graph data, access token and lobby rooms are cleared; InvitationsTest reuses
 * signOut, internet and arg.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.LocalGraph;
import com.google.android.gms.games.GamesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetTest {
    /**
     * Prefix of every page argument key; arg supplies the rest.
     */
    static final String KEY = "com.quavator.networksnes.";

    @Before
    public void signOut() {
        GamesStore.clear();
        LocalGraph.clear();
        AccessToken.setCurrentAccessToken(null);
        // Rooms left by an earlier case are removed, so room counts start at zero.
        for (PublicLobby.Room room : PublicLobby.listRooms()) PublicLobby.removeRoom(room);
    }

    static BaseActivity internet() {
        BaseActivity a = AppDriver.start();
        AppDriver.click(a, R.id.btnInternet);
        return a;
    }

    static Object arg(BaseActivity a, String key) {
        // Reads from the page shown after the looper runs; the value comes back untyped, so enums
        // and strings both compare with assertEquals.
        return AppDriver.shown(a).getArguments().get(KEY + key);
    }

    @Test
    public void signedOutEachModeShowsItsAlert() {
        BaseActivity a = internet();
        int[][] cases = {{R.id.btnHostGpg, R.string.must_signin_google_title_msg},
                {R.id.btnJoinGpg, R.string.must_signin_google_title_msg},
                {R.id.btnHostFb, R.string.must_signin_fb_title_msg},
                {R.id.btnJoinFb, R.string.must_signin_fb_title_msg},
                {R.id.btnPublicLobby, R.string.must_signin_msg}};
        for (int[] c : cases) {
            // The previous dialog is kept, so each button must raise a fresh alert; otherwise the
            // alert from the last case could still match.
            Dialog before = AppDriver.latestDialog();
            AppDriver.click(a, c[0]);
            assertNotSame(before, AppDriver.latestDialog());
            assertEquals(a.getString(c[1]), AppDriver.alertMessage());
            assertTrue(AppDriver.shown(a) instanceof InternetMultiplayerPage);
        }
    }

    @Test
    public void googleButtonSignsInAndOutAndHostOpensGameChooser() {
        BaseActivity a = internet();
        Button login = (Button) a.findViewById(R.id.google_login_button);
        AppDriver.click(a, R.id.google_login_button);
        // Once signed in, the button's text switches to the sign-out label.
        assertEquals(a.getString(R.string.google_sign_out), login.getText().toString());

        AppDriver.click(a, R.id.btnHostGpg);
        assertTrue(AppDriver.shown(a) instanceof GameChooserPage);
        // The chooser receives the Google hosting mode as REMOTE_TYPE.
        assertEquals(Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE, arg(a, "REMOTE_TYPE"));

        a.onBackPressed();
        AppDriver.click(a, R.id.google_login_button);
        assertEquals(a.getString(R.string.google_sign_in),
                ((Button) a.findViewById(R.id.google_login_button)).getText().toString());
    }

    @Test
    public void lobbyListsRoomsJoinsAndHosts() {
        BaseActivity a = internet();
        // Signing in through Facebook is what lets the lobby open, since it alerts when signed
        // out.
        AppDriver.click(a, R.id.fb_login_button);
        PublicLobby.addRoom(new PublicLobby.Room("Den", "mario.smc"));
        AppDriver.click(a, R.id.btnPublicLobby);
        // The lobby's opening is checked through the activity title.
        assertEquals(a.getString(R.string.title_activity_lobby), a.getTitle().toString());

        ListView list = (ListView) a.findViewById(R.id.ui_lobby_rooms_list);
        assertEquals(1, list.getAdapter().getCount());
        // Refresh picks up the room added after the list was built, giving two rows with the newer
        // room at row 1.
        PublicLobby.addRoom(new PublicLobby.Room("Attic", "zelda.smc"));
        AppDriver.click(a, R.id.btnLobbyRefresh);
        assertEquals(2, list.getAdapter().getCount());
        // In a lobby row, the address view shows the room's game file name.
        assertEquals("zelda.smc", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.lan_server_address_txt_view)).getText().toString());

        // Join stays disabled until a room is picked.
        assertFalse(a.findViewById(R.id.btnJoinLobbyRoom).isEnabled());
        AppDriver.clickRow(list, 0);
        AppDriver.click(a, R.id.btnJoinLobbyRoom);
        assertTrue(AppDriver.shown(a) instanceof GamePage);
        assertEquals(Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_PUBLIC, arg(a, "REMOTE_TYPE"));
        // REMOTE_HOST carries the picked room's name, here Den from row 0.
        assertEquals("Den", arg(a, "REMOTE_HOST"));

        a.onBackPressed();
        AppDriver.click(a, R.id.btnHostLobbyRoom);
        assertTrue(AppDriver.shown(a) instanceof GameChooserPage);
        assertEquals(Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_PUBLIC, arg(a, "REMOTE_TYPE"));
    }
}
