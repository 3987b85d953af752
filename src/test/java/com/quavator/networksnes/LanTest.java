/*
 * Tests LAN multiplayer in both roles and the server list. The host form shows this device's
 * address and a port, rejects a bad port, and opens the game chooser with the port saved. A client
 * finds a game hosted by a second activity and joins it. The manual form checks its address and
 * port and remembers them. ServerList rejects a repeat and returns "a" before "b" even though "b"
 * was added first.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LanTest {
    /**
     * Prefix shared by the argument keys and the LAST_PORT preference key.
     */
    private static final String K = "com.quavator.networksnes.";

    /** Taps LAN and picks host (0) or client (1) in the role dialog. */
    private static void lan(BaseActivity activity, int role) {
        AppDriver.click(activity, R.id.btnLanMultiplayer);
        AppDriver.clickRow(((AlertDialog) AppDriver.latestDialog()).getListView(), role);
    }

    /** The form's field at that index: the dialog's view holds label, field, label, field. */
    private static EditText field(int index) {
        // Index 1 is the address field and index 3 the port, as submit uses them.
        return (EditText) ((ViewGroup) shadowOf((AlertDialog) AppDriver.latestDialog()).getView()).getChildAt(index);
    }

    /** Types into the open form, taps OK and answers the alert's message, if any. */
    private static String submit(String first, String port) {
        // A null first leaves the address as shown, which the host form needs because its address
        // field is disabled.
        if (first != null) field(1).setText(first);
        field(3).setText(port);
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        return AppDriver.alertMessage();
    }

    @Test
    public void hostFormShowsIpAndPortAndOpensGameChooser() {
        BaseActivity activity = AppDriver.start();
        lan(activity, 0);
        String ip = DialogHelper.getLocalIpAddress(activity);
        // Without a local address, the form shows the unknown-ip text instead.
        assertEquals(ip != null ? ip : activity.getString(R.string.unknown_ip), field(1).getText().toString());
        assertFalse(field(1).isEnabled());
        // 12568 is the port offered when no port has been saved before.
        assertEquals("12568", field(3).getText().toString());

        // A port containing a letter gives the invalid-port alert, so the host form is opened
        // again for the next try.
        assertEquals(activity.getString(R.string.err_invalid_port), submit(null, "12a"));
        lan(activity, 0);
        submit(null, "23456");
        Bundle args = AppDriver.shown(activity).getArguments();
        assertTrue(AppDriver.shown(activity) instanceof GameChooserPage);
        assertEquals(Settings.RemoteControlMode.ENABLE_LAN_REMOTE_CONTROL, args.getSerializable(K + "REMOTE_TYPE"));
        assertEquals(23456, args.getInt(K + "REMOTE_PORT"));
        // The accepted port is saved as LAST_PORT in the last_session preferences.
        assertEquals(23456, activity.getSharedPreferences("last_session", Context.MODE_PRIVATE).getInt(K + "LAST_PORT", 0));
    }

    @Test
    public void clientFindsHostedGameAndJoinsIt() {
        BaseActivity host = AppDriver.start();
        Bundle hosted = new Bundle();
        hosted.putSerializable(K + "REMOTE_TYPE", Settings.RemoteControlMode.ENABLE_LAN_REMOTE_CONTROL);
        hosted.putInt(K + "REMOTE_PORT", 23456);
        // This path is never created; only its file name is expected in the client's row.
        hosted.putString(K + "GAME", "/x/Hosted.sfc");
        AppDriver.open(host, GamePage.class, hosted);
        try {
            BaseActivity client = AppDriver.start();
            lan(client, 1);
            final ListView list = (ListView) client.findViewById(R.id.ui_lan_servers_list);
            // Servers are found by work outside this thread, so the list is polled for up to 15 s.
            AppDriver.waitUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return list.getAdapter().getCount() > 0;
                }
            }, 15000);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Hosted.sfc", ((TextView) row.findViewById(R.id.lan_server_desc_txt_view)).getText().toString());
            // Both activities run in one process, so the host appears at the loopback address with
            // the port it was given.
            assertEquals("127.0.0.1:23456", ((TextView) row.findViewById(R.id.lan_server_address_txt_view)).getText().toString());

            AppDriver.clickRow(list, 0);
            AppDriver.click(client, R.id.btnJoinLanServer);
            Bundle args = AppDriver.shown(client).getArguments();
            assertTrue(AppDriver.shown(client) instanceof GamePage);
            assertEquals(Settings.RemoteControlMode.CONNECT_LAN_REMOTE_CONTROL, args.getSerializable(K + "REMOTE_TYPE"));
            assertEquals("127.0.0.1", args.getString(K + "REMOTE_HOST"));
            assertEquals(23456, args.getInt(K + "REMOTE_PORT"));
        } finally {
            // finally backs the host out of its game page even when an assertion fails.
            host.onBackPressed();
            AppDriver.idle();
        }
    }

    @Test
    public void manualEntryChecksFieldsAndIsRemembered() {
        BaseActivity activity = AppDriver.start();
        lan(activity, 1);
        AppDriver.click(activity, R.id.btnManualTypeLanServer);
        // Each bad submit ends in an alert, so the manual form is reopened before the next try.
        assertEquals(activity.getString(R.string.err_invalid_ip), submit("", "23456"));
        AppDriver.click(activity, R.id.btnManualTypeLanServer);
        assertEquals(activity.getString(R.string.err_invalid_port), submit("127.0.0.1", "x"));
        AppDriver.click(activity, R.id.btnManualTypeLanServer);
        submit("127.0.0.1", "23457");
        Bundle args = AppDriver.shown(activity).getArguments();
        assertEquals(Settings.RemoteControlMode.CONNECT_LAN_REMOTE_CONTROL, args.getSerializable(K + "REMOTE_TYPE"));
        assertEquals("127.0.0.1", args.getString(K + "REMOTE_HOST"));
        assertEquals(23457, args.getInt(K + "REMOTE_PORT"));

        // Back from the game page, the reopened form is filled with the last address and port.
        activity.onBackPressed();
        AppDriver.click(activity, R.id.btnManualTypeLanServer);
        assertEquals("127.0.0.1", field(1).getText().toString());
        assertEquals("23457", field(3).getText().toString());
    }

    @Test
    public void serverListKeepsOrderWithoutRepeats() {
        ServerList<String> list = new ServerList<String>();
        assertTrue(list.add("b"));
        assertTrue(list.add("a"));
        assertFalse(list.add("b"));
        assertEquals(2, list.size());
        assertEquals("a", list.get(0));
        assertEquals("b", list.get(1));
    }
}
