/*
 * Lists the signed-in player's Google Play Games invitations on a page built on
 * BaseInvitationsPage, and lets the player accept or decline each one. startLoad fetches an
 * InvitationBuffer through the games client, and getInvitationCount, getInvitation and
 * bindItemView expose that buffer to the list. refresh, startLoad and onDestroy each release the
 * buffer before dropping it. Between onResume and onPause, a registered callback turns invitations
 * that arrive or are removed into refreshes, at most one every 10 seconds. Accepting shows a
 * progress dialog, and cancelling it sets a flag that startMatch checks, so a match that arrives
 * late is not opened.
 */
package com.quavator.networksnes;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleInvitationsPage extends BaseInvitationsPage<Invitation> {

    /**
     * Null means nothing is loaded or the buffer was already released; a buffer must be released
     * before this field is overwritten or cleared.
     */
    private InvitationBuffer invitations = null;

    private ImageManager imageManager = null;

    /**
     * Starts at 0, so the first callback always sees a gap far above 10000 ms and refreshes at
     * once.
     */
    private long lastRefreshMillis = 0;
    /**
     * Holds at most one pending delayed refresh, because scheduleRefresh cancels the previous
     * timer before it creates a new one.
     */
    private Timer refreshTimer = null;

    private InvitationListener listener = null;

    /**
     * Reset at the start of each join and set by cancelJoinRequest; startMatch reads it when the
     * accepted match arrives.
     */
    private boolean joinCancelled = false;

    // Refreshes at most once every 10 seconds; otherwise schedules a delayed refresh.
    private class InvitationListener extends InvitationCallback {

        @Override
        public void onInvitationReceived(Invitation invitation) {
            // Example: an invitation arriving 3000 ms after the last refresh gives a delta of
            // 3000, so a refresh is scheduled 7000 ms later, at the end of the 10-second window.
            long deltaMillis = System.currentTimeMillis() - lastRefreshMillis;
            if (deltaMillis > 10000) {
                refresh();
            } else {
                scheduleRefresh(10000 - deltaMillis);
            }
        }

        @Override
        public void onInvitationRemoved(String invitationId) {
            // Removals use the same throttle as arrivals, so both kinds of event share one window
            // and one pending timer.
            long deltaMillis = System.currentTimeMillis() - lastRefreshMillis;
            if (deltaMillis > 10000) {
                refresh();
            } else {
                scheduleRefresh(10000 - deltaMillis);
            }
        }
    }

    @Override
    protected int getInvitationCount() {
        // Returns 0 while no buffer is held, for example between a refresh and the end of the
        // reload.
        return invitations != null ? invitations.getCount() : 0;
    }

    @Override
    protected void refresh() {
        // The time is stamped here, so both immediate refreshes and timer-driven refreshes restart
        // the 10-second window.
        lastRefreshMillis = System.currentTimeMillis();
        if (invitations != null) {
            invitations.release();
            invitations = null;
        }
        super.refresh();
    }

    private void cancelScheduledRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void scheduleRefresh(long delayMillis) {
        cancelScheduledRefresh();
        // The TimerTask runs on the timer's own thread, so refresh is posted back through
        // runOnUiThread instead of being called directly.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }, delayMillis);
    }

    @Override
    protected View bindItemView(Invitation invitation, LayoutInflater inflater, View convertView, ViewGroup parent, Callback<Boolean> finishedCallback) {

        // A recycled row is reused; only a missing row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invitation_item_layout, parent, false);
        }

        ImageView profilePicImgView = (ImageView) convertView.findViewById(R.id.profile_pic_view);
        TextView profileNameTxtView = (TextView) convertView.findViewById(R.id.profile_name_txt_view);
        TextView invitationDateTxtView = (TextView) convertView.findViewById(R.id.invitation_date_txt_view);

        // When the image fails to load, or imageManager is still null, the picture is cleared so
        // that a recycled row does not show the previous inviter's picture.
        try {
            Uri imgUri = invitation.getInviter().getIconImageUri();
            imageManager.loadImage(profilePicImgView, imgUri);
        } catch (Exception e) {
            profilePicImgView.setImageDrawable(null);
        }

        try {
            profileNameTxtView.setText(invitation.getInviter().getDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
            profileNameTxtView.setText("Error");
        }

        try {
            // The creation timestamp in milliseconds is formatted as a medium date and time in the
            // device's default locale and time zone; on failure the field is left blank.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            df.setTimeZone(TimeZone.getDefault());
            String date = df.format(new Date(invitation.getCreationTimestamp()));
            invitationDateTxtView.setText(date);
        } catch (Exception e) {
            invitationDateTxtView.setText("");
        }

        return convertView;
    }

    @Override
    protected Cancelable startLoad(final ResultCallback<Boolean> onLoadFinished) {

        // The old buffer is released before the new request, so the list reads as empty until the
        // new result arrives.
        if (invitations != null) {
            invitations.release();
            invitations = null;
        }

        InvitationsClient cli = getBaseActivity().getGamesClient();
        // When there is no games client, the method returns without calling onLoadFinished, so the
        // load never reports completion.
        if (cli == null) {
            DialogHelper.showAlert(getContext(), getString(R.string.generic_err_title),
                    getString(R.string.google_signedout_err_msg), null);
            return null;
        }

        cli.loadInvitations().addOnCompleteListener(new OnCompleteListener<AnnotatedData<InvitationBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<InvitationBuffer>> task) {
                // The buffer is kept only when this check passes. The callback still gets true
                // either way, so a failed load shows an empty list. A buffer from an earlier load
                // is released before it is replaced, and one that arrives after the page has gone
                // is released at once.
                if (task.isSuccessful()) {
                    if (invitations != null) {
                        invitations.release();
                    }
                    invitations = task.getResult().get();
                    if (getActivity() == null) {
                        invitations.release();
                        invitations = null;
                    }
                }
                if (onLoadFinished != null) {
                    onLoadFinished.onResult(true);
                }
            }
        });
        // Null is returned as the Cancelable on every path, so a started load cannot be cancelled.
        return null;
    }

    @Override
    protected void joinInvitation(Invitation googleInvitation) {
        TurnBasedMultiplayerClient cli = getBaseActivity().getTurnBasedClient();
        if (cli == null) {
            DialogHelper.showAlert(getContext(), getString(R.string.generic_err_title),
                    getString(R.string.google_signedout_err_msg), null);
            return;
        }
        googleInvitation.getInviter().getPlayer().getPlayerId();
        // Clearing the flag first stops an earlier cancelled join from blocking this one.
        joinCancelled = false;
        // Cancelling the progress dialog gives up the wait, but the accept request already sent is
        // not withdrawn.
        showProgress(getString(R.string.connecting_to_host), new Runnable() {
            @Override
            public void run() {
                cancelJoinRequest();
            }
        });
        cli.acceptInvitation(googleInvitation.getInvitationId()).addOnCompleteListener(new OnCompleteListener<TurnBasedMatch>() {
            @Override
            public void onComplete(Task<TurnBasedMatch> task) {
                // The progress dialog is dismissed on both outcomes; a failure shows the
                // exception's message and reloads the list.
                dismissProgress();
                if (task.isSuccessful()) {
                    TurnBasedMatch match = task.getResult();
                    startMatch(match);
                } else {
                    alertAndRefresh(task.getException().getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Gives up the wait for the accepted match: the list reloads, and the match is not opened
     * when it arrives.
     */
    private void cancelJoinRequest() {
        joinCancelled = true;
        refresh();
    }

    /**
     * Opens the game page for the match, with its id and the host's invitation data.
     */
    private void startMatch(TurnBasedMatch match) {
        // The match arrived after the player cancelled, so the game page is not opened.
        if (joinCancelled) return;

        // The page's own arguments are reused when present, so any keys they already hold also
        // reach the game page.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putSerializable("com.quavator.networksnes.REMOTE_TYPE", Settings.RemoteControlMode.JOIN_INTERNET_REMOTE_CONTROL_GOOGLE);
        arguments.putString("com.quavator.networksnes.REMOTE_GOOGLE_MATCH_ID", match.getMatchId());
        byte[] data = match.getData();
        // The match data is decoded as UTF-8, and a match with no data passes null.
        arguments.putString("com.quavator.networksnes.REMOTE_INVITATION_DATA", data != null ? new String(data, StandardCharsets.UTF_8) : null);

        BasePage page = BasePage.createPage(GamePage.class);
        page.setArguments(arguments);
        goToPage(page);
    }

    @Override
    protected void deleteInvitation(Invitation googleInvitation, final Runnable onDismissed) {
        TurnBasedMultiplayerClient cli = getBaseActivity().getTurnBasedClient();
        if (cli == null) {
            DialogHelper.showAlert(getContext(), getString(R.string.generic_err_title),
                    getString(R.string.google_signedout_err_msg), null);
            return;
        }
        // onDismissed runs whether the decline succeeds or fails.
        cli.declineInvitation(googleInvitation.getInvitationId()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (onDismissed != null) {
                    onDismissed.run();
                }
            }
        });
    }

    @Override
    protected void showErrorDialog(String title, String message) {
        // Closing any error dialog on this page reloads the list.
        super.showErrorDialog(title, message, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    protected boolean isSameInvitation(Invitation googleInvitationA, Invitation googleInvitationB) {
        // Matches by the value of getInvitationId(). A null on either side gives false, even when both are null.
        if (googleInvitationA != null && googleInvitationB != null) {
            return googleInvitationA.getInvitationId().equals(googleInvitationB.getInvitationId());
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both objects are created here, before onResume registers the listener and before
        // bindItemView loads images.
        imageManager = ImageManager.create(getContext());
        listener = new InvitationListener();
    }

    @Override
    protected Invitation getInvitation(int position) {
        // Returns null for any position while no buffer is held.
        return invitations != null ? invitations.get(position) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that completes after this point releases its own buffer, because the callback in
        // startLoad finds no activity.
        if (invitations != null) {
            invitations.release();
            invitations = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending timer is cancelled so that no refresh fires while paused, and the callback
        // is unregistered to pair with onResume.
        cancelScheduledRefresh();
        InvitationsClient cli = getBaseActivity().getGamesClient();
        if (cli != null) {
            cli.unregisterInvitationCallback(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only while a games client exists, so without sign-in no live
        // updates arrive.
        InvitationsClient cli = getBaseActivity().getGamesClient();
        if (cli != null) {
            cli.registerInvitationCallback(listener);
        }
    }
}
