/*
 * Finds nearby Wi-Fi Direct devices, lets the user pick one, and connects to it as a client; once
 * the platform reports a formed group, it opens GamePage pointed at the group owner's address.
 * Peer and connection updates arrive through a broadcast receiver registered in onResume and
 * unregistered in onPause. Discovery starts again on each resume and on Refresh. The
 * progressDialog field also marks that a connect started here is still wanted, so only then does a
 * formed group open the game. Failures reported by the manager and exceptions from discovery end
 * in showFailure, which closes the progress dialog and shows an error.
 */
package com.quavator.networksnes;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi Direct client: lists the peers that discovery finds and joins the selected one. Once the
 * group is formed it opens the game page connected to the group owner on the last port.
 */
public class WifiDirectServerChooserPage extends BasePage implements View.OnClickListener {
    private WifiP2pManager manager = null;
    /**
     * Created in onCreateView on the main looper, so the manager's callbacks run on the UI thread.
     */
    private WifiP2pManager.Channel channel = null;
    /**
     * Filled only from peer broadcasts; PeerAdapter reads it directly.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private final PeerAdapter adapter = new PeerAdapter();
    private WifiP2pDevice selectedPeer = null;
    private Button joinButton = null;
    /**
     * Shown from Join until the group is formed; non-null only while this page is connecting.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Shared by discovery and connect; success needs no action because the results arrive later as
     * broadcasts.
     */
    private final WifiP2pManager.ActionListener failureListener = new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
            showFailure(reason);
        }
    };

    /**
     * Reads the peer list and the connection state from the extras the platform puts on its
     * broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                // The platform's list replaces the old one entirely; a missing extra leaves the
                // list empty.
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                peers.clear();
                if (list != null) peers.addAll(list.getDeviceList());
                // A selected device that is gone from the new list is dropped, found by equals;
                // with nothing selected, contains(null) is false and selectedPeer stays null.
                if (!peers.contains(selectedPeer)) selectedPeer = null;
                joinButton.setEnabled(selectedPeer != null);
                adapter.notifyDataSetChanged();
            } else {
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                // Only a connect started here and not cancelled reacts, so a group formed
                // otherwise or after a cancel opens nothing.
                if (progressDialog != null && info != null && info.groupFormed) {
                    dismissProgress();
                    openGame(info.groupOwnerAddress.getHostAddress());
                }
            }
        }
    };

    private class PeerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return peers.size();
        }

        @Override
        public Object getItem(int index) {
            return peers.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids are positions, so they change whenever the peer list is replaced.
            return index;
        }

        @Override
        public View getView(int index, View reuseView, ViewGroup parent) {
            View rootView = reuseView;
            if (rootView == null)
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lan_server_item_layout, parent, false);

            WifiP2pDevice device = peers.get(index);
            // The highlight is decided on every bind because rows are recycled.
            rootView.setBackgroundResource(device.equals(selectedPeer) ? android.R.color.darker_gray : android.R.color.transparent);
            ((TextView) rootView.findViewById(R.id.lan_server_desc_txt_view)).setText(device.deviceName);
            ((TextView) rootView.findViewById(R.id.lan_server_address_txt_view)).setText(device.deviceAddress);
            return rootView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_wifi_direct_chooser));
        setBackEnabled(true);

        View rootView = inflater.inflate(R.layout.page_wifi_direct_chooser, container, false);
        manager = (WifiP2pManager) getActivity().getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(getActivity(), getActivity().getMainLooper(), null);

        ListView listView = (ListView) rootView.findViewById(R.id.ui_wifi_direct_peers_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPeer = peers.get(position);
                // Rebinding clears the old row's highlight; the tapped row is colored at once.
                adapter.notifyDataSetChanged();
                view.setBackgroundResource(android.R.color.darker_gray);
                joinButton.setEnabled(true);
            }
        });
        joinButton = (Button) rootView.findViewById(R.id.btnJoinWifiDirect);
        joinButton.setOnClickListener(this);
        rootView.findViewById(R.id.btnWifiDirectRefresh).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Broadcasts are handled only while the page is resumed; one sent while it is paused is
        // missed.
        getActivity().registerReceiver(receiver, filter);
        discoverPeers();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // Join is the only other view with this listener; nothing happens while no peer is
        // selected.
        if (v.getId() == R.id.btnWifiDirectRefresh) {
            discoverPeers();
        } else if (selectedPeer != null) {
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = selectedPeer.deviceAddress;
            // The host serves the game, so this side asks not to be the group owner.
            config.groupOwnerIntent = 0;
            // The runnable given to showProgress clears progressDialog first, so a later
            // connection broadcast is ignored, then asks the manager to cancel the connect; an
            // exception from that is only printed.
            progressDialog = DialogHelper.showProgress(getActivity(), getString(R.string.wifi_direct_connecting), new Runnable() {
                @Override
                public void run() {
                    progressDialog = null;
                    try {
                        manager.cancelConnect(channel, null);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The listener reports only whether the request was accepted; the formed group arrives
            // as a connection broadcast handled by the receiver.
            manager.connect(channel, config, failureListener);
        }
    }

    /**
     * A P2P service that cannot be reached may throw rather than answer; that shows as an error.
     */
    private void discoverPeers() {
        try {
            manager.discoverPeers(channel, failureListener);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The exception is reported as the generic ERROR reason code.
            showFailure(WifiP2pManager.ERROR);
        }
    }

    private void showFailure(int reason) {
        dismissProgress();
        // The reason code is put into the message through String.format.
        onError(String.format(getString(R.string.wifi_direct_err_msg), reason));
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void openGame(String host) {
        // The port comes from the last_session preferences, 12568 when none was stored; the host
        // is the group owner, since this side asked not to own the group.
        int port = getActivity().getSharedPreferences("last_session", Context.MODE_PRIVATE).getInt("com.quavator.networksnes.LAST_PORT", 12568);
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.CONNECT_LAN_REMOTE_CONTROL);
        arguments.putString("com.quavator.networksnes.REMOTE_HOST", host);
        arguments.putInt("com.quavator.networksnes.REMOTE_PORT", port);
        BasePage page = BasePage.createPage(GamePage.class);
        page.setArguments(arguments);
        goToPage(page);
    }
}
