/*
 * Stand-in for the emulator screen. The emulator core, its renderer and its netplay are native
 * code that this project does not hold: this page shows the game and the session from its
 * arguments, counts play time, saves and loads a small state file, answers LAN discovery while it
 * hosts a LAN or Wi-Fi Direct game, and lists its room in the public lobby while it hosts one.
 */
package com.quavator.networksnes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GamePage extends BasePage {
    private static final int SAVE_STATE = 1, LOAD_STATE = 2;

    private TextView statusText = null;
    private String status = "";
    private int pendingStateAction = 0;
    private long resumedAt = 0;
    private DatagramSocket discoverySocket = null;
    private PublicLobby.Room lobbyRoom = null;

    private Settings.RemoteControlMode getMode() {
        Bundle args = getArguments();
        Object mode = args != null ? args.getSerializable("com.quavator.networksnes.REMOTE_TYPE") : null;
        return mode != null ? (Settings.RemoteControlMode) mode : Settings.RemoteControlMode.NO_REMOTE_CONTROL;
    }

    private String getGameName() {
        Bundle args = getArguments();
        String game = args != null ? args.getString("com.quavator.networksnes.GAME") : null;
        return game != null ? new File(game).getName() : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_game));
        View rootView = inflater.inflate(R.layout.page_game, container, false);

        ((TextView) rootView.findViewById(R.id.game_title_txt_view)).setText(getGameName());

        StringBuilder session = new StringBuilder(getMode().name());
        Bundle args = getArguments();
        String[] keys = {"REMOTE_HOST", "REMOTE_PORT", "REMOTE_GOOGLE_MATCH_ID", "REMOTE_FB_INVITATION_ID", "REMOTE_INVITATION_DATA"};
        for (String key : keys) {
            Object value = args != null ? args.get("com.quavator.networksnes." + key) : null;
            if (value != null) session.append('\n').append(key).append(": ").append(value);
        }
        ((TextView) rootView.findViewById(R.id.game_session_txt_view)).setText(session);

        statusText = (TextView) rootView.findViewById(R.id.game_status_txt_view);
        statusText.setText(status);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_state:
                pendingStateAction = SAVE_STATE;
                goToPage(BasePage.createPage(SaveGamePage.class));
                return true;
            case R.id.action_load_state:
                pendingStateAction = LOAD_STATE;
                goToPage(BasePage.createPage(LoadSaveFilePage.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Acts on the SAVE_PATH that the save or load page hands back.
     */
    @Override
    protected void onPageResult(int resultCode, Bundle data) {
        int action = pendingStateAction;
        pendingStateAction = 0;
        String path = data != null ? data.getString("com.quavator.networksnes.SAVE_PATH") : null;
        if (resultCode != 1 || path == null) return;

        try {
            if (action == SAVE_STATE) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(Settings.headerBytes);
                    out.write(getGameName().getBytes(StandardCharsets.UTF_8));
                }
                setStatus(getString(R.string.state_saved_msg, path));
            } else if (action == LOAD_STATE) {
                byte[] state;
                try (FileInputStream in = new FileInputStream(path)) {
                    state = in.readAllBytes();
                }
                if (state.length < Settings.headerBytes.length
                        || !Arrays.equals(Arrays.copyOf(state, Settings.headerBytes.length), Settings.headerBytes)) {
                    throw new IOException(path);
                }
                setStatus(getString(R.string.state_loaded_msg, path));
            }
        } catch (IOException e) {
            onError(e.getLocalizedMessage());
        }
    }

    private void setStatus(String text) {
        status = text;
        if (statusText != null) statusText.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumedAt = System.currentTimeMillis();

        switch (Settings.getOrientation()) {
            case LANDSCAPE:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case PORTRAIT:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        Settings.RemoteControlMode mode = getMode();
        if (mode == Settings.RemoteControlMode.ENABLE_LAN_REMOTE_CONTROL
                || mode == Settings.RemoteControlMode.ENABLE_WIFI_DIRECT_REMOTE_CONTROL) {
            startAnsweringDiscovery();
        } else if (mode == Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_PUBLIC) {
            lobbyRoom = new PublicLobby.Room(getBaseActivity().getDefaultRoomName(), getGameName());
            PublicLobby.addRoom(lobbyRoom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        long elapsed = System.currentTimeMillis() - resumedAt;
        SharedPreferences prefs = getActivity().getSharedPreferences("last_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("com.quavator.networksnes.USER_TOTAL_PLAYTIME",
                prefs.getLong("com.quavator.networksnes.USER_TOTAL_PLAYTIME", 0) + elapsed);
        if (getMode().isEnabled()) {
            editor.putLong("com.quavator.networksnes.USER_TOTAL_MULTIPLAYER_TIME",
                    prefs.getLong("com.quavator.networksnes.USER_TOTAL_MULTIPLAYER_TIME", 0) + elapsed);
        }
        editor.commit();

        if (discoverySocket != null) {
            discoverySocket.close();
            discoverySocket = null;
        }
        if (lobbyRoom != null) {
            PublicLobby.removeRoom(lobbyRoom);
            lobbyRoom = null;
        }
    }

    /**
     * Answers each discovery query ("HQNET?") with "HQNET", the game port, a newline and the
     * game's name, until the socket is closed.
     */
    private void startAnsweringDiscovery() {
        Bundle args = getArguments();
        final int port = args.getInt("com.quavator.networksnes.REMOTE_PORT", BaseActivity.DISCOVERY_PORT);
        final String gameName = getGameName();
        try {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(BaseActivity.DISCOVERY_PORT));
            discoverySocket = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[64];
                    byte[] answer = (new String(Settings.headerBytes, StandardCharsets.US_ASCII) + port + "\n" + gameName)
                            .getBytes(StandardCharsets.UTF_8);
                    try {
                        while (true) {
                            DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                            socket.receive(query);
                            if (Arrays.equals(Arrays.copyOf(query.getData(), query.getLength()), BaseActivity.DISCOVERY_QUERY)) {
                                socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                            }
                        }
                    } catch (IOException e) {
                        // Closed: the page no longer hosts.
                    }
                }
            }).start();
        } catch (IOException e) {
            onError(e.getLocalizedMessage());
        }
    }
}
