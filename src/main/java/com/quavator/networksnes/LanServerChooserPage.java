/*
 * Lists game servers found by LAN discovery and starts a LAN game with the one picked or with a
 * host and port typed by hand. While resumed, the page registers as a LanListener, turns discovery
 * on and, on a timer, empties the list and starts a new scan. Each onServerFound adds a ServerInfo
 * on the UI thread and updates the adapter. ServerAdapter draws the rows and highlights the one
 * equal to selectedServer. The join button is enabled when a row is highlighted and disabled when
 * the selection is cleared. Both ways of choosing end in connectTo, which opens GamePage with the
 * LAN mode, host and port.
 */
package com.quavator.networksnes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LanServerChooserPage extends BasePage implements BaseActivity.LanListener, View.OnClickListener {

	/**
	 * Taken from System.nanoTime by each refreshServers and handed to BaseActivity.startScan with
	 * that scan request.
	 */
	private volatile long lastScanTime = -1;
	private LayoutInflater inflater = null;
	private ServerAdapter adapter = new ServerAdapter();

	private ServerList<ServerInfo> servers = new ServerList<ServerInfo>();

	/**
	 * Held weakly so the page does not keep a recycled row alive; get() may return null, which
	 * clearSelection handles.
	 */
	private WeakReference<View> selectedView = new WeakReference<View>(null);
	/**
	 * Keeps its value through clearSelection and refreshes, so when a server with the same address
	 * is listed again getView highlights it and re-enables join.
	 */
	private ServerInfo selectedServer = null;


	private Button joinButton = null;

	/**
	 * Identity is the address string host:port, and the name plays no part in equals, hashCode or
	 * compareTo. For name "Den", host "pc", port 5000, address is "pc:5000" and toString gives
	 * "Den[pc:5000]".
	 */
	private static class ServerInfo implements Comparable<ServerInfo>
	{
		public ServerInfo(String name, String host, int port)
		{			
			super();
			this.name = name;
			this.host = host;
			this.port = port;
			this.address = host + ":" + port;
		}
		public final String name;
		public final String host;
		public final int port;
		public final String address;
		@Override
		public int compareTo(ServerInfo another) {
			String thisAddress = this.address;
			String otherAddress = another == null ? null : another.address;
			return thisAddress.compareTo(otherAddress);
		}
		@Override
		public boolean equals(Object other) {
			if( other == null || !(other instanceof ServerInfo))
				return false;
			return ((ServerInfo)other).address.equals(this.address);			
		}
		@Override
		public int hashCode()
		{
			return address.hashCode();
		}
		@Override
		public String toString()
		{
			return name + "[" + address + "]";
		}
	}	

	private class ServerAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return servers.size();
		}

		@Override
		public Object getItem(int index) {

			return servers.get(index);
		}

		@Override
		public long getItemId(int index) {

			return index;
		}

		/**
		 * Rows are recycled, so the background is set in both branches; otherwise a reused grey
		 * row would stay grey for another server.
		 */
		@Override
		public View getView(int index, View reuseView, ViewGroup parent) {

			View rootView = reuseView;

			if( rootView == null )
				rootView = inflater.inflate(R.layout.lan_server_item_layout, parent, false);

			TextView text = (TextView)rootView.findViewById(R.id.lan_server_desc_txt_view);
			TextView address = (TextView)rootView.findViewById(R.id.lan_server_address_txt_view);
			ServerInfo info = (ServerInfo)getItem(index);
			if( info.equals(LanServerChooserPage.this.selectedServer))
			{
				rootView.setBackgroundResource(android.R.color.darker_gray);	
				// Whenever the selected server is drawn its current row view is recorded, so
				// clearSelection reaches the view actually showing the highlight.
				LanServerChooserPage.this.selectedView = new WeakReference<View>(rootView);
				joinButton.setEnabled(true);	
			}
			else
			{
				rootView.setBackgroundResource(android.R.color.transparent);
			}
			text.setText(info.name);
			address.setText(info.address);

			return rootView;
		}

	}

	/**
	 * Only the highlight and the join button are reset; selectedServer is left unchanged.
	 */
	private void clearSelection()
	{
		View view = this.selectedView.get();
		if( view != null )
		{
			view.setBackgroundResource(android.R.color.transparent);	
		}
		this.selectedView = new WeakReference<View>(null);	
		joinButton.setEnabled(false);
	}

	private class ServerClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Clearing first removes the highlight from the previously selected row before the
			// clicked row is marked.
			clearSelection();
			view.setBackgroundResource(android.R.color.darker_gray);
			LanServerChooserPage.this.selectedView = new WeakReference<View>(view);		
			LanServerChooserPage.this.selectedServer = (ServerInfo)LanServerChooserPage.this.adapter.getItem(position);

			joinButton.setEnabled(true);
		}	
	}

	/**
	 * Builds the host and port form in code, filled from the last accepted entry stored in the
	 * last_session preferences. With nothing stored, the host is empty and the port is 12568.
	 */
	private void showManualConnectDialog()
	{
		final Context context = LanServerChooserPage.this.getContext();
		SharedPreferences prefs = context.getSharedPreferences("last_session", Context.MODE_PRIVATE);
		String lastHost = prefs.getString("com.quavator.networksnes.LAST_HOST", "");
		int lastPort = prefs.getInt("com.quavator.networksnes.LAST_PORT", 12568);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));

		linearLayout.setPadding((int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int)getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
		final EditText hostEdit = new EditText(context);
		TextView ipText = new TextView(context);
		DialogHelper.setTextAppearance(ipText, context, android.R.style.TextAppearance_Medium);
		ipText.setText("IP:");
		linearLayout.addView(ipText);
		hostEdit.setText(lastHost);
		linearLayout.addView(hostEdit);

		final EditText portEdit = new EditText(context);
		TextView portText = new TextView(context);
		DialogHelper.setTextAppearance(portText, context, android.R.style.TextAppearance_Medium);
		portText.setText("Port:");
		linearLayout.addView(portText);
		portEdit.setText(Integer.toString(lastPort));
		linearLayout.addView(portEdit);
		DialogHelper.showConfirmDialog(context, 
				getString(R.string.connect_game), 
				getString(R.string.connect_game_msg), 
				linearLayout, 
				new Runnable() {
					@Override
					public void run()
					{
						Context ctx = LanServerChooserPage.this.getContext();
						String host = hostEdit.getText().toString();
						// Only an empty host is rejected; any other text is passed on unchecked.
						if( host.equals("") )
						{
							DialogHelper.showAlert( 
									ctx,
									"Error",
									LanServerChooserPage.this.getString(R.string.err_invalid_ip),
									null);	
							return;
						}

						int port;
						try
						{
							// Non-numeric text makes parseInt throw and shows the invalid-port
							// alert; any integer it accepts is kept.
							port = Integer.parseInt(portEdit.getText().toString());
						}catch(Exception e)
						{
							DialogHelper.showAlert( 
									ctx,
									"Error",
									LanServerChooserPage.this.getString(R.string.err_invalid_port),
									null);	
							return;
						}

						SharedPreferences prefs = ctx.getSharedPreferences("last_session", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("com.quavator.networksnes.LAST_HOST", host);
						editor.putInt("com.quavator.networksnes.LAST_PORT", port);
						// commit writes synchronously, so the values are stored before connectTo
						// changes the page.
						editor.commit();					
						LanServerChooserPage.this.connectTo(host, port);
					}		
				},
				null);
	}

	/**
	 * Each refresh empties the list before scanning, so a server reappears only when it is found
	 * again.
	 */
	private void refreshServers()
	{
		clearSelection();
		this.servers.clear();
		this.adapter.notifyDataSetChanged();

		this.lastScanTime = System.nanoTime();
		BaseActivity.startScan(getContext(), this.lastScanTime);	
	}

		private Timer refreshTimer = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			setTitle(getString(R.string.title_activity_lan_server_chooser_page));
			setBackEnabled(true);

			View rootView = inflater.inflate(R.layout.page_lan_server_chooser, container, false);
			// The adapter's getView uses this inflater, which is taken from the context's system
			// service rather than from the parameter.
			this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	

			ListView listView = (ListView)rootView.findViewById(R.id.ui_lan_servers_list);
			listView.setAdapter(this.adapter);
			listView.setOnItemClickListener(new ServerClickListener());
			// clearSelection and getView use joinButton, so the first refresh, fired by the timer
			// in onResume, relies on this assignment having run.
			joinButton = (Button)rootView.findViewById(R.id.btnJoinLanServer);
			Button enterButton = (Button)rootView.findViewById(R.id.btnManualTypeLanServer);
			ImageButton refreshButton = (ImageButton)rootView.findViewById(R.id.btnLanServerRefresh);

			joinButton.setOnClickListener(this);
			enterButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			return rootView;
		}

		@Override
		public void onPause()
		{
			super.onPause();
			// onResume always sets refreshTimer before onPause can run; cancelling it stops
			// further refreshes while the page is paused.
			refreshTimer.cancel();
			refreshTimer = null;
			BaseActivity.removeLanListener(this);
			BaseActivity.setLanDiscovery(getContext(), false);

		}

		@Override
		public void onResume()
		{
			super.onResume();
			BaseActivity.addLanListener(this);
			BaseActivity.setLanDiscovery(getContext(), true);

			long refreshRateMs = 10 * 1000;
			this.refreshTimer = new Timer();
			// The first run is immediate (delay 0) and repeats every 10 seconds. The task runs on
			// the Timer's thread, so it posts refreshServers to the UI thread.
			this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							refreshServers();		
						}});	
				}}, 0, refreshRateMs);
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch(viewId )
			{
			case R.id.btnManualTypeLanServer:
			{
				showManualConnectDialog();
				break;
			}

			case R.id.btnJoinLanServer:
			{
				//Connect to selected server				
				ServerInfo serverInfo = this.selectedServer;
				// With no server selected, pressing join does nothing.
				if( serverInfo != null )
					connectTo(serverInfo.host, serverInfo.port);
				break;
			}
			case R.id.btnLanServerRefresh:
			{
				refreshServers();
				break;
			}	
			}

		}

		private void connectTo(String host, int port)
		{
			Bundle arguments = new Bundle();
			arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.CONNECT_LAN_REMOTE_CONTROL);
			arguments.putString("com.quavator.networksnes.REMOTE_HOST", host);
			arguments.putInt("com.quavator.networksnes.REMOTE_PORT", port);
			BasePage page = BasePage.createPage(GamePage.class);
			page.setArguments(arguments);
			goToPage(page);
		}

		/**
		 * The timestamp is not checked. The add is posted to the UI thread, where the list is also
		 * cleared, and the adapter is notified only when add reports a change.
		 */
		@Override
		public void onServerFound(long timestampNs, final String host, final int port, final String desc) {	

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if( LanServerChooserPage.this.servers.add(new ServerInfo(desc, host, port)) )
					{	
						LanServerChooserPage.this.adapter.notifyDataSetChanged();
					}		
				}			
			});
		}	

}
