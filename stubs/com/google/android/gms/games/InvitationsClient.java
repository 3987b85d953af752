/* Stand-in for Google Play Games' InvitationsClient: reads invitations from the in-memory GamesStore. */
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

public class InvitationsClient {
    InvitationsClient() {
    }

    /** Loads the current invitations, newest first. */
    public Task<AnnotatedData<InvitationBuffer>> loadInvitations() {
        return Task.forResult(new AnnotatedData<>(new InvitationBuffer(GamesStore.invitationsNewestFirst())));
    }

    /** Registers an invitation callback. */
    public void registerInvitationCallback(InvitationCallback callback) {
        GamesStore.addInvitationCallback(callback);
    }

    /** Unregisters an invitation callback. */
    public void unregisterInvitationCallback(InvitationCallback callback) {
        GamesStore.removeInvitationCallback(callback);
    }
}
