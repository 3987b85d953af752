/* Stand-in for Google Play Games' Invitation: who invited, its id and when. */
package com.google.android.gms.games.multiplayer;

public class Invitation {
    private final String id;
    private final Participant inviter;
    private final long creationTimestamp;

    public Invitation(String id, Participant inviter, long creationTimestamp) {
        this.id = id;
        this.inviter = inviter;
        this.creationTimestamp = creationTimestamp;
    }

    /** The inviter. */
    public Participant getInviter() {
        return inviter;
    }

    /** The invitation id. */
    public String getInvitationId() {
        return id;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }
}
