/*
 * Shows the pending invitations supplied by FbInvitations in a list page built on
 * BaseInvitationsPage, filling each row with the sender's picture, name and invitation time.
 * startLoad clears the cached array and asks FbInvitations for invitations, passing 25. The sorted
 * set it returns is copied into an array that getInvitationCount and getInvitation read by
 * position. Joining copies the invitation's id and data into the page arguments and opens a
 * GamePage, while deleting hands the raw data to FbInvitations.
 */
package com.quavator.networksnes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONObject;

public class FBInvitationsPage extends BaseInvitationsPage<FbInvitations.Invitation>
{
    /**
     * Stays null until a load completes; startLoad resets it, so the list reports zero items while
     * loading.
     */
    private FbInvitations.Invitation[] invitations = null;

    @Override
    protected int getInvitationCount()
    {
        // Reads the field once so the null check and the length come from the same array even if
        // the load callback replaces it.
        FbInvitations.Invitation[] invitations = this.invitations;
        return invitations != null ? invitations.length : 0;
    }

    @Override
    protected View bindItemView(FbInvitations.Invitation invitation, LayoutInflater inflater, View view, ViewGroup container, final Callback<Boolean> delayedNotifier)
    {
        // A recycled row is reused as is, and only a missing row is inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.invitation_item_layout, container, false);
        }
        ImageView profilePicView = view.findViewById(R.id.profile_pic_view);
        TextView nameView = view.findViewById(R.id.profile_name_txt_view);
        TextView invitationDateTxt = view.findViewById(R.id.invitation_date_txt_view);
        // If a JSON key is missing, both text fields show "Error", and the picture may keep
        // whatever the recycled row held.
        try {
            JSONObject from = invitation.data.getJSONObject("from");
            FbInvitations.loadProfilePicture(getContext(), from.getString("id"), profilePicView);
            nameView.setText(from.getString("name"));
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            df.setTimeZone(TimeZone.getDefault());
            invitationDateTxt.setText(df.format(invitation.date));
        } catch (Exception e) {
            e.printStackTrace();
            nameView.setText("Error");
            invitationDateTxt.setText("Error");
        }
        return view;
    }

    @Override
    protected Cancelable startLoad(final ResultCallback<Boolean> delayedNotifier)
    {
        invitations = null;
        return FbInvitations.fetchInvitations(25, new ResultCallback<TreeSet<FbInvitations.Invitation>>() {
            @Override
            public void onResult(TreeSet<FbInvitations.Invitation> result) {
                // The array keeps the TreeSet's iteration order, so list positions follow the
                // set's ordering.
                invitations = result.toArray(new FbInvitations.Invitation[0]);
                if (delayedNotifier != null)
                    delayedNotifier.onResult(true);
            }
        });
    }

    @Override
    protected void joinInvitation(FbInvitations.Invitation invitation)
    {
        Bundle arguments = getArguments();
        // Existing page arguments are extended rather than replaced.
        if (arguments == null)
            arguments = new Bundle();
        // If either key is absent, the exception is only logged and no navigation happens.
        try {
            arguments.putString("com.quavator.networksnes.REMOTE_FB_INVITATION_ID", invitation.data.getString("id"));
            arguments.putString("com.quavator.networksnes.REMOTE_INVITATION_DATA", invitation.data.getString("data"));
            BasePage page = BasePage.createPage(GamePage.class);
            page.setArguments(arguments);
            goToPage(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deleteInvitation(FbInvitations.Invitation invitation, Runnable afterwards)
    {
        FbInvitations.deleteFbInvitation(invitation.data, afterwards);
    }

    @Override
    protected FbInvitations.Invitation getInvitation(int pos)
    {
        FbInvitations.Invitation[] invitations = this.invitations;
        // pos is not range-checked, so callers must keep it below getInvitationCount().
        return invitations != null ? invitations[pos] : null;
    }
}
