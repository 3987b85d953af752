/*
 * Shows the rooms that PublicLobby.listRooms returns, lets the user pick one, and opens GamePage
 * to join it or GameChooserPage to host a public room. The selection and the Join button's enabled
 * state are reset on every reload, which both onResume and the Refresh button trigger. Each route
 * passes a fresh Bundle holding the remote mode; GameChooserPage forwards it to GamePage once a
 * game is chosen.
 */
package com.quavator.networksnes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The public lobby: lists the public rooms, joins the selected one or hosts a new one. The list
 * is read again on resume and on refresh.
 */
public class LobbyPage extends BasePage implements View.OnClickListener {
    private ArrayAdapter<PublicLobby.Room> adapter = null;
    /**
     * Compared by reference when rows are bound; reset on every reload.
     */
    private PublicLobby.Room selectedRoom = null;
    private Button joinButton = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_lobby));

        View rootView = inflater.inflate(R.layout.page_lobby, container, false);
        adapter = new ArrayAdapter<PublicLobby.Room>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) convertView = inflater.inflate(R.layout.lan_server_item_layout, parent, false);
                PublicLobby.Room room = getItem(position);
                ((TextView) convertView.findViewById(R.id.lan_server_desc_txt_view)).setText(room.name);
                ((TextView) convertView.findViewById(R.id.lan_server_address_txt_view)).setText(room.game);
                // Rows are recycled, so the highlight is set or cleared on every bind.
                convertView.setBackgroundResource(room == selectedRoom ? android.R.color.darker_gray : android.R.color.transparent);
                return convertView;
            }
        };
        ListView listView = (ListView) rootView.findViewById(R.id.ui_lobby_rooms_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is highlighted at once, and notifyDataSetChanged rebinds every
                // row so the previously selected one loses its highlight.
                selectedRoom = adapter.getItem(position);
                view.setBackgroundResource(android.R.color.darker_gray);
                joinButton.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });
        joinButton = (Button) rootView.findViewById(R.id.btnJoinLobbyRoom);
        joinButton.setOnClickListener(this);
        rootView.findViewById(R.id.btnHostLobbyRoom).setOnClickListener(this);
        rootView.findViewById(R.id.btnLobbyRefresh).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms are read each time the page becomes visible again, so returning to it shows the
        // current list.
        reloadRooms();
    }

    /**
     * Reads the rooms again; nothing is selected afterwards.
     */
    private void reloadRooms() {
        selectedRoom = null;
        joinButton.setEnabled(false);
        // Clearing first keeps rooms from the previous read out of the new list.
        adapter.clear();
        adapter.addAll(PublicLobby.listRooms());
    }

    @Override
    public void onClick(View v) {
        Bundle arguments = new Bundle();
        switch (v.getId()) {
            case R.id.btnJoinLobbyRoom:
                // Guards a click that arrives with no selection; the room's name is what is passed
                // as the host to join.
                if (selectedRoom == null) return;
                arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_PUBLIC);
                arguments.putString("com.quavator.networksnes.REMOTE_HOST", selectedRoom.name);
                openPage(GamePage.class, arguments);
                break;
            case R.id.btnHostLobbyRoom:
                arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_PUBLIC);
                // Only the mode is passed here; GameChooserPage copies it and adds the chosen
                // game's path before opening GamePage.
                openPage(GameChooserPage.class, arguments);
                break;
            case R.id.btnLobbyRefresh:
                reloadRooms();
                break;
        }
    }

    private void openPage(Class<?> pageClass, Bundle arguments) {
        BasePage page = BasePage.createPage(pageClass);
        page.setArguments(arguments);
        goToPage(page);
    }
}
