/*
 * Shows a selectable list of invitations with join, delete and refresh buttons, while subclasses
 * supply how invitations are fetched, counted, drawn, joined and deleted. onResume and the refresh
 * button both go through reloadData, which clears the selection, cancels any running load, shows a
 * cancelable progress dialog and starts a subclass load whose result is applied on the UI thread.
 * The adapter reads rows through getInvitationCount and getInvitation. The adapter, the item click
 * listener and clearSelection share the selection state: the chosen invitation, a weak reference
 * to its highlighted row, and whether join and delete are enabled. onCreateView must run before
 * any selection or reload, because those steps touch the buttons.
 */
package com.quavator.networksnes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public abstract class BaseInvitationsPage<InvitationObj> extends BasePage {
    private LayoutInflater layoutInflater = null;

    /**
     * Created once per page and attached to the ListView in onCreateView; it holds no data of its
     * own and asks the subclass on every call.
     */
    private InvitationAdapter adapter = new InvitationAdapter();
    /**
     * Weak, so the page does not keep a recycled or detached row view alive; an empty reference
     * means no row is tracked as highlighted.
     */
    private WeakReference<View> selectedView = new WeakReference<>(null);
    private InvitationObj selectedInvitation = null;

    private Button joinButton = null;
    private Button deleteButton = null;
    private ImageButton refreshButton = null;
    /**
     * A null action is allowed; the wrapper runs it only when present, so callers can show a plain
     * message.
     */
    protected void showAlert(final String msg, final Runnable action) {
        DialogHelper.showAlert(getContext(), msg, new Runnable() {
            @Override
            public void run() {
                if(action != null)
                    action.run();
            }
        });
    }

    protected void showAlertRes(int msgId, Runnable action) {
        showAlert(getString(msgId), action);
    }



    protected abstract InvitationObj getInvitation(int pos);
    protected abstract int getInvitationCount();

    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares by reference, and a null first argument never matches, so a null invitation is
     * never treated as selected.
     */
    protected boolean isSameInvitation(InvitationObj inv1, InvitationObj inv2) {
        if (inv1 == null)
            return false;
        return inv1 == inv2;
    }

    protected InvitationObj getSelectedInvitation() {
        return selectedInvitation;
    }

    /**
     * Needs the buttons from onCreateView(), so it must not run before the view is built.
     */
    private void clearSelection() {
        View sv = selectedView.get();
        if (sv != null) {
            sv.setBackgroundResource(android.R.color.transparent);
        }
        selectedView = new WeakReference<View>(null);
        selectedInvitation = null;

        // selectedInvitation was just set to null, so this is always false and both action buttons
        // end up disabled.
        final boolean hasSelection = (selectedInvitation != null);
        joinButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
    }

    private Cancelable loadTask = null;

    /**
     * Dismisses the progress dialog, then cancels and forgets the running load; when no load is
     * running, only the dismiss happens.
     */
    protected void cancelLoad() {
        dismissProgress();
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    protected void onError(String message) {
        // Stops the load and its progress dialog before the base class reports the error.
        cancelLoad();
        super.onError(message);
    }

    protected abstract Cancelable startLoad(final ResultCallback<Boolean> callback);

    protected abstract View bindItemView(InvitationObj invitation,
                                         LayoutInflater inflater, View convertView, ViewGroup parent, Callback<Boolean> callback);

    private ProgressDialog progressDialog = null;

    protected void showProgress(String msg, Runnable action) {
        // Only one progress dialog is tracked, so any previous one is dismissed before the new one
        // replaces the field.
        dismissProgress();
        progressDialog = DialogHelper.showProgress(getContext(), msg, action);
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void alertAndRefresh(String alertMsg) {
        showAlert(alertMsg, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    protected abstract void deleteInvitation(InvitationObj invitation, Runnable doneAction);

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRoomRefresh:
                refresh();
                break;
            case R.id.btnJoinRoom:
                joinSelected();
                break;
            case R.id.btnDeleteRoom:
                // Delete asks for confirmation first. On confirm, a progress dialog appears whose
                // cancel action reloads the list, and the subclass deletion's done action
                // dismisses that dialog and reloads so the removed row disappears. The confirm
                // dialog's cancel action does nothing.
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.delete), getString(R.string.delete_invitation_msg), null,
                        new Runnable() {
                            @Override
                            public void run() {
                                showProgress(getString(R.string.loading_msg),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                refresh();
                                            }

                                        });
                                if (selectedInvitation != null)
                                    deleteInvitation(selectedInvitation, new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            refresh();
                                        }
                                    });
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                break;
        }
    }

    protected void refresh() {
        reloadData();
    }

    protected abstract void joinInvitation(InvitationObj invitation);

    private void joinSelected() {
        if (selectedInvitation == null)
            return;
        joinInvitation(selectedInvitation);
    }


    private void reloadData() {
        // Order matters: the selection is cleared and the old load and dialog are dropped before
        // the list redraws, so no stale highlight or second dialog remains; the new dialog's
        // cancel action then stops this load.
        clearSelection();
        cancelLoad();
        adapter.notifyDataSetChanged();
        showProgress(getString(R.string.loading_msg),
                new Runnable() {
                    @Override
                    public void run() {
                        cancelLoad();
                    }
                });
        // The callback may arrive off the UI thread, so dialog and adapter updates are posted to
        // it; on failure the list keeps its current contents.
        loadTask = startLoad(new ResultCallback<Boolean>() {
            @Override
            public void onResult(final Boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if(success)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Own Functions **/

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_invitations, container, false);
    }

    /** Overrides **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_invitations));

        View rootView = inflateLayout(inflater, container, savedInstanceState);

        // Rows are inflated with this system inflater, not the one passed in, and it is stored for
        // the adapter's getView.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView lv = (ListView)rootView.findViewById(R.id.ui_invitations_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ItemClickListener());

        joinButton = (Button)rootView.findViewById(R.id.btnJoinRoom);
        deleteButton = (Button)rootView.findViewById(R.id.btnDeleteRoom);
        refreshButton = (ImageButton)rootView.findViewById(R.id.btnRoomRefresh);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseInvitationsPage.this.onClick(v);
            }
        };
        joinButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the page refetches the data and starts with no
        // selection.
        reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog and cancels any running load once the page is destroyed,
        // before FbInvitations.cleanup runs.
        cancelLoad();
        FbInvitations.cleanup();
    }

    /** List View Adapter **/

    private class InvitationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getInvitationCount();
        }

        @Override
        public Object getItem(int position) {
            return getInvitation(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list contents shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final InvitationObj invitation = getInvitation(position);

            // The subclass builds the row and reports selection through the callback. A true value
            // clears the previous highlight and disables the buttons, then records this row's
            // invitation without highlighting its view.
            final View view = bindItemView(invitation, layoutInflater, convertView, parent, new Callback<Boolean>() {
                @Override
                public void invoke(Boolean selected) {
                    if (selected != null && selected == true) {
                        clearSelection();
                        selectedInvitation = invitation;
                    }
                }
            });

            // Row views are recycled, so the highlight is recomputed on every bind. The selected
            // invitation's row gets the grey background, becomes the tracked view and enables join
            // and delete; every other row is reset to transparent.
            if(isSameInvitation(getInvitation(position), selectedInvitation)) {
                view.setBackgroundResource(android.R.color.darker_gray);
                selectedView = new WeakReference<View>(view);
                joinButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } else {
                view.setBackgroundResource(android.R.color.transparent);
            }

            return view;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row replaces any previous selection: the old row loses its highlight, this
            // row is highlighted and remembered, and both action buttons are enabled.
            clearSelection();
            view.setBackgroundResource(android.R.color.darker_gray);
            selectedView = new WeakReference<View>(view);
            selectedInvitation = getInvitation(position);
            joinButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

}
