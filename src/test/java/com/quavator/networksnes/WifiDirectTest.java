/*
 * Exercises Wi-Fi Direct from the main page. Without location permission, the button first
 * explains why it needs it and asks for it with request code 100. With permission, a role dialog
 * offers host (item 0) or client (item 1). The host form checks the room name, then passes room
 * and port to the game chooser and saves them as the last used. The client lists peers from
 * broadcast intents, joins the chosen one and opens the game page once a group forms.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    private static final String P = "com.quavator.networksnes.";

    /**
     * This works only once the location permission is granted; before that, the latest dialog is
     * the permission prompt, not the role list.
     */
    private static void chooseRole(BaseActivity activity, int which) {
        AppDriver.click(activity, R.id.btnWifiDirect);
        shadowOf((AlertDialog) AppDriver.latestDialog()).clickOnItem(which);
        AppDriver.idle();
    }

    /**
     * Fields are children of the form dialog's own layout; the tests use index 1 for the room name
     * and index 3 for the port.
     */
    private static EditText field(int index) {
        return (EditText) ((LinearLayout) shadowOf((AlertDialog) AppDriver.latestDialog()).getView()).getChildAt(index);
    }

    @Test
    public void permissionThenHostForm() {
        BaseActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.btnWifiDirect);
        assertEquals(activity.getString(R.string.location_permission_msg), AppDriver.alertMessage());
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric records the permission request but never answers it, so the test grants the
        // permission and delivers the result itself.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog roles = (AlertDialog) AppDriver.latestDialog();
        assertEquals(activity.getString(R.string.select_player), shadowOf(roles).getTitle().toString());

        shadowOf(roles).clickOnItem(0);
        AppDriver.idle();
        // An empty room name is refused with an error alert, so the next attempt starts again from
        // the Wi-Fi Direct button.
        field(1).setText("");
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.err_invalid_room_name), AppDriver.alertMessage());

        chooseRole(activity, 0);
        field(1).setText("Room");
        field(3).setText("23456");
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        BasePage page = AppDriver.shown(activity);
        assertTrue(page instanceof GameChooserPage);
        Bundle args = page.getArguments();
        assertEquals(Settings.RemoteControlMode.ENABLE_WIFI_DIRECT_REMOTE_CONTROL, args.getSerializable(P + "REMOTE_TYPE"));
        // The port typed into the form arrives as an int, and the room name is passed as the
        // remote host.
        assertEquals(23456, args.getInt(P + "REMOTE_PORT"));
        assertEquals("Room", args.getString(P + "REMOTE_HOST"));
        SharedPreferences prefs = activity.getSharedPreferences("last_session", Context.MODE_PRIVATE);
        // Both values are also kept in last_session under the LAST_ keys.
        assertEquals(23456, prefs.getInt(P + "LAST_PORT", 0));
        assertEquals("Room", prefs.getString(P + "LAST_ROOM_NAME", null));
    }

    @Test
    public void clientJoinsPeerOnceGroupForms() throws Exception {
        BaseActivity activity = AppDriver.start();
        // The permission is granted up front, so the Wi-Fi Direct button goes straight to the role
        // dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        chooseRole(activity, 1);
        assertTrue(AppDriver.shown(activity) instanceof WifiDirectServerChooserPage);
        assertEquals(activity.getString(R.string.title_activity_wifi_direct_chooser), activity.getTitle().toString());

        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Host phone";
        peer.deviceAddress = "02:00:00:00:00:01";
        Intent peers = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        peers.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(peer))));
        activity.sendBroadcast(peers);
        AppDriver.idle();
        ListView list = activity.findViewById(R.id.ui_wifi_direct_peers_list);
        assertEquals(1, list.getAdapter().getCount());
        // Join stays disabled until a peer row is picked.
        assertFalse(activity.findViewById(R.id.btnJoinWifiDirect).isEnabled());
        AppDriver.clickRow(list, 0);
        assertTrue(activity.findViewById(R.id.btnJoinWifiDirect).isEnabled());

        // A refused connect shows its reason.
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        // Only the next manager action fails, with BUSY, whose value 2 fills the format in the
        // error message; the second click then goes through.
        shadowOf(manager).setNextActionFailure(WifiP2pManager.BUSY);
        AppDriver.click(activity, R.id.btnJoinWifiDirect);
        assertEquals(String.format(activity.getString(R.string.wifi_direct_err_msg), WifiP2pManager.BUSY), AppDriver.alertMessage());

        AppDriver.click(activity, R.id.btnJoinWifiDirect);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        Intent connected = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        connected.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        // A formed group with a known owner address opens the game page, which connects over LAN
        // to that address; 12568 is expected as the port even though no port was entered.
        activity.sendBroadcast(connected);
        BasePage page = AppDriver.shown(activity);
        assertTrue(page instanceof GamePage);
        Bundle args = page.getArguments();
        assertEquals(Settings.RemoteControlMode.CONNECT_LAN_REMOTE_CONTROL, args.getSerializable(P + "REMOTE_TYPE"));
        assertEquals("127.0.0.1", args.getString(P + "REMOTE_HOST"));
        assertEquals(12568, args.getInt(P + "REMOTE_PORT"));
    }
}
