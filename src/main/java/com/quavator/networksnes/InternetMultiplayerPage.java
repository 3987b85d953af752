/*
 * Offers the internet multiplayer choices: hosting or joining through Google or Facebook, a public
 * lobby and a Google quick join. onButtonClicked turns a button id into a
 * Settings.RemoteControlMode. launchRemoteType then checks the matching sign-in and either opens
 * the next page with that mode in its arguments or, for quick join, starts a match search behind a
 * progress dialog. The search runs from activity.requestMatch to MatchCallback to joinMatch, where
 * matchWaiter reports how the match went. A joined match opens GamePage, and most failures start a
 * new request. progressDialog, pendingRequest and matchWaiter are shared state that setWaiting
 * resets together, called from lifecycle and error paths.
 */
package com.quavator.networksnes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class InternetMultiplayerPage extends BaseMenuPage {

	/**
	 * Base for match request callbacks; it remembers the mode that started the search so a retry
	 * can reuse it. Cancelling only dismisses the progress dialog and leaves pendingRequest and
	 * matchWaiter as they are.
	 */
	private class RemoteCallback implements BaseActivity.ActivityCallback { 
		final protected Settings.RemoteControlMode remoteType;
		public RemoteCallback(Settings.RemoteControlMode remoteType)
		{
			this.remoteType = remoteType;	
		}

		@Override
		public void onCancelled(BaseActivity activity) {
			dismissProgress();
		}

		@Override
		public void onUiError(BaseActivity activity, int errorCode) {
			// The format string receives the integer code reported by the activity's UI, so the
			// alert shows that code.
			DialogHelper.showAlert(activity,
					getString(R.string.generic_err_title), 
					String.format(getString(R.string.google_invite_ui_generic_err_msg), 
							errorCode), 
					null);	
		}

		@Override
		public void onError(BaseActivity activity, Exception e) {
			showError(e);
		}

	}

	private class MatchCallback extends RemoteCallback implements BaseActivity.TurnBasedMatchCallback<TurnBasedMatch> {
		public MatchCallback(Settings.RemoteControlMode remoteType) {
			super(remoteType);
		}

		@Override
		public void onResult(BaseActivity activity, TurnBasedMatch match) {
			joinMatch(activity, match, remoteType);
		}

	}

	/**
	 * Waits on matchWaiter until the match is joined or fails. Every failure except an error while
	 * the activity is inactive calls startRemoteSession for a fresh request, so the search
	 * continues until a join, a user cancel or a reset.
	 */
	private void joinMatch(final BaseActivity activity, TurnBasedMatch match, final Settings.RemoteControlMode remoteType)
	{
		final String matchId = match.getMatchId();
		matchWaiter.waitFor(activity, match, new MatchSession.JoinSession.SessionListener() {

			@Override
			public void onMatchError(MatchSession session, BaseActivity activity,
					String matchId, Exception e) {
				// With the activity no longer active no new request is made; the error is shown
				// and the search stops here.
				if( !activity.isActive() )
				{
					showError(e);
					return;
				}
				e.printStackTrace();
				startRemoteSession(activity, remoteType);
			}

			@Override
			public void onMatchJoined(MatchSession.JoinSession session, BaseActivity activity,
					String matchId, String invitationData) {
				dismissProgress();
				setWaiting(false);

				Bundle startActivityArguments;
				// When the page already has arguments, that same Bundle is filled and handed to
				// GamePage, so its existing keys travel with the match data.
				if( getArguments() != null )
					startActivityArguments = getArguments();
				else
					startActivityArguments = new Bundle();

				// The mode is always the Google join mode here, whatever remoteType started the
				// search.
				startActivityArguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE);
				startActivityArguments.putString("com.quavator.networksnes.REMOTE_GOOGLE_MATCH_ID", matchId);
				startActivityArguments.putString("com.quavator.networksnes.REMOTE_INVITATION_DATA", invitationData);

				BasePage page = BasePage.createPage(GamePage.class);
				page.setArguments(startActivityArguments);
				goToPage(page);				
			}

			@Override
			public void onMatchInvalid(MatchSession session, BaseActivity activity,
					String sessionMatchId) {
				// Reports for other match ids are ignored; matchId was captured from the match
				// before waiting began.
				if( sessionMatchId.equals(matchId) == false )
					return;
				startRemoteSession(activity, remoteType);
			}

			@Override
			public void onMatchLost(MatchSession session, BaseActivity activity,
					String matchId) {
				startRemoteSession(activity, remoteType);	
			}

			@Override
			public void onMatchTimedOut(MatchSession session, BaseActivity activity, String matchId) {

				startRemoteSession(activity, remoteType);	
			}	
		});
	}

	/**
	 * The one outstanding match request. startRemoteSession cancels it before replacing it and
	 * setWaiting cancels and clears it, so at most one request stays referenced.
	 */
	private Cancelable pendingRequest = null;

	private void startRemoteSession(BaseActivity activity, Settings.RemoteControlMode remoteType)
	{
		if(pendingRequest != null)
			pendingRequest.cancel();
		pendingRequest = activity.requestMatch(1, 1, 2, new MatchCallback(remoteType));
	}

	/**
	 * Facebook modes need Facebook sign-in and the three Google modes need Google sign-in; a
	 * missing sign-in shows an alert and stops. Other modes skip both checks.
	 */
	private void launchRemoteType(Settings.RemoteControlMode remoteType)
	{
		if( ( remoteType == Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_FB || remoteType == Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_FB ) && isFbSignedIn() == false ) 
		{
			showSignInRequired(R.string.must_signin_fb_title_msg);
			return;
		}
		else if( ( remoteType == Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE || remoteType == Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE || remoteType == Settings.RemoteControlMode.QUICKJOIN_INTERNET_REMOTE_CONTROL_GOOGLE  ) && isGoogleSignedIn() == false )		
		{
			showSignInRequired(R.string.must_signin_google_title_msg);
			return;
		}

		Bundle arguments = new Bundle();		
		arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", remoteType);

		Class nextPageClass;
		switch( remoteType )
		{
		case ENABLE_INTERNET_REMOTE_CONTROL_FB:
		case ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE:
			nextPageClass = GameChooserPage.class;
			break;
		case JOIN_INTERNET_REMOTE_CONTROL_FB:
			nextPageClass = FBInvitationsPage.class;
			break;
		case JOIN_INTERNET_REMOTE_CONTROL_GOOGLE:
			nextPageClass = GoogleInvitationsPage.class;
			break;
		case QUICKJOIN_INTERNET_REMOTE_CONTROL_GOOGLE:
		{
			//Show a progress popup that gets dismissed when a match is found
			startWaiting();
			// startWaiting runs first so any old popup and request are cleared before the new
			// popup is shown. Cancelling the popup runs startWaiting again, which cancels the
			// pending request and ends the wait on the match.
			showProgress(getString(R.string.google_auto_search_games), new Runnable() {
				@Override
				public void run() {
					startWaiting();
				}				
			});				
			startRemoteSession(getBaseActivity(), remoteType);	
			return;			
		}
		// Modes without their own case open GamePage with only the mode in the arguments.
		default:
			nextPageClass = GamePage.class;
		}	
		BasePage page = BasePage.createPage(nextPageClass);
		// If createPage yields null the page simply stays where it is.
		if( page != null )
		{			
			page.setArguments(arguments);
			goToPage(page);		
		}		
	}

	private void showError(Exception e)
	{
		showErrorMessage(e.getLocalizedMessage());	
	}


	ProgressDialog progressDialog = null;


	MatchSession.MatchWaiter matchWaiter = new MatchSession.MatchWaiter(13000L); 

	/**
	 * Only a dialog still showing is dismissed, and any exception from dismiss is caught and
	 * printed so a reset never fails on it. The field keeps its reference.
	 */
	private void dismissProgress()
	{
		if( progressDialog != null )
		{
			if( progressDialog.isShowing() )
			{
				try
				{
					progressDialog.dismiss();
				}catch(Exception e)
				{
					e.printStackTrace();
				}	
			}
		}	
	}

	private void showProgress(String text, Runnable onCancel)
	{
		// Dismissing first means the field always points at the newest dialog and no older one
		// stays on screen.
		dismissProgress();
		progressDialog = DialogHelper.showProgress(getContext(), text, onCancel);
	}

	private void showSignInRequired(int resId)
	{

		dismissProgress();
		DialogHelper.showAlert(getContext(), 
				getString(R.string.must_signin_internet_title),
				getString(resId), 
				null);	
	}

	/**
	 * The public lobby needs either Google or Facebook sign-in and opens LobbyPage directly; ids
	 * not listed do nothing.
	 */
	private void onButtonClicked(int viewId)
	{

		Settings.RemoteControlMode remoteType;
		switch(viewId ) 
		{
		case R.id.btnHostGpg:	
			remoteType = Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE;
			break;
		case R.id.btnJoinFb:
			remoteType = Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_FB;
			break;
		case R.id.btnHostFb:
			remoteType = Settings.RemoteControlMode.ENABLE_INTERNET_REMOTE_CONTROL_FB;
			break;
		case R.id.btnQuickJoinGpg:
			remoteType = Settings.RemoteControlMode.QUICKJOIN_INTERNET_REMOTE_CONTROL_GOOGLE;
			break;
		case R.id.btnJoinGpg:
			remoteType = Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE;	
			break;	
		case R.id.btnPublicLobby:
		{
			if( isFbSignedIn() == false && isGoogleSignedIn() == false )
			{				
				DialogHelper.showAlert(getContext(), 
						getString(R.string.must_signin_internet_title),
						getString(R.string.must_signin_msg), 
						null);		
				return;
			}
			BasePage page =	BasePage.createPage(LobbyPage.class);
			goToPage(page);
			return;
		}	
		default:
			return;
		}	
		launchRemoteType(remoteType);
	}

	private View inflateView(LayoutInflater inflater, ViewGroup container)
	{
		View rootView = inflater.inflate(R.layout.page_internet_multiplayer, container, false);
		View.OnClickListener listener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				onButtonClicked(v.getId());
			}
		};

		Button btnHostGpg = (Button)rootView.findViewById(R.id.btnHostGpg);
		Button btnJoinGpg = (Button)rootView.findViewById(R.id.btnJoinGpg);
		Button btnQuickJoinGpg = (Button)rootView.findViewById(R.id.btnQuickJoinGpg);
		Button btnPublicLobby = (Button)rootView.findViewById(R.id.btnPublicLobby);
		// The quick join button is hidden, though it still receives the shared listener below.
		btnQuickJoinGpg.setVisibility(View.GONE);

		Button btnHostFb = (Button)rootView.findViewById(R.id.btnHostFb);
		Button btnJoinFb = (Button)rootView.findViewById(R.id.btnJoinFb);
		btnHostGpg.setOnClickListener(listener);	
		btnJoinGpg.setOnClickListener(listener);
		btnQuickJoinGpg.setOnClickListener(listener);
		btnPublicLobby.setOnClickListener(listener);

		// The Facebook buttons and login button are null-checked, so a layout without them still
		// works; the Google buttons are expected to exist.
		if( btnHostFb != null )
		{
			btnHostFb.setOnClickListener(listener);
		}
		if( btnJoinFb != null )
		{
			btnJoinFb.setOnClickListener(listener);
		}
		bindGoogleLogin(rootView);		

		LoginButton facebookLogin = (LoginButton)rootView.findViewById(R.id.fb_login_button);
		if( facebookLogin != null )
		{
			facebookLogin.setReadPermissions(Settings.profileNames);					
		}
		return rootView;
	}

	private void bindGoogleLogin(View rootView)
	{
		//bind google login button

		if( rootView != null )
		{
			Button loginButton = (Button)rootView.findViewById(R.id.google_login_button);
			// getView() can be null when called from onResume before a view exists, hence the
			// checks on both the root and the button.
			if( loginButton != null )
				getBaseActivity().setupGoogleLoginButton(loginButton);
		}	
	}


	@Override
	protected void onError(String error)
	{

		// Waiting is reset before the base class handles the error, so neither the progress dialog
		// nor the request outlives it.
		startWaiting();
		super.onError(error);
	}

	/*=================
	  Handling page lifecycle
	 =================*/

	//Store top view
	FrameLayout container = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}


	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setTitle(getString(R.string.multiplayer));
		// The inflated layout sits inside a FrameLayout the page owns, so onConfigurationChanged
		// can swap the content without replacing the fragment's root view.
		this.container = new FrameLayout(getContext());
		View rootView = inflateView(inflater, container);
		this.container.addView(rootView);
		return this.container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void showErrorMessage(String text)
	{
		dismissProgress();

		DialogHelper.showAlert(getActivity(), 
				getString(R.string.generic_err_title),
				text, 
				null);	
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Leaving the page resets waiting: the popup is dismissed, the request cancelled and the
		// wait on the match ended.
		startWaiting();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pausing also resets, so the request and progress dialog do not survive the page going to
		// the background.
		startWaiting();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		bindGoogleLogin(this.getView());	
	}	

	private void startWaiting()
	{
		// Resets through setWaiting(true); the true case restarts matchWaiter's timeout instead of
		// cancelling it.
		setWaiting(true);
	}

	/**
	 * Shared reset. It always dismisses the progress dialog and cancels and forgets the pending
	 * request, and ends the wait on the current match, so nothing is reported from it.
	 */
	private void setWaiting(boolean isWaiting)
	{

		dismissProgress();

		if( pendingRequest != null )
		{
			pendingRequest.cancel();
			pendingRequest = null;
		}
		matchWaiter.endSession();

		// Only this flag differs between callers: true starts the waiter's timeout, false (after a
		// successful join) cancels it.
		if( isWaiting )
			matchWaiter.startTimeout();
		else
			matchWaiter.cancelTimeout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.container.removeAllViews();
		// Re-inflating replaces the old content; inflateView also binds the buttons and the Google
		// login button again for the new view.
		this.container.addView(inflateView(inflater, null));
	}


}
