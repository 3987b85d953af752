/* Stand-in for Google Play Games' TurnBasedMatch: an id, a status and the match data. */
package com.google.android.gms.games.multiplayer.turnbased;

public class TurnBasedMatch {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;

    private final String matchId;
    private final byte[] data;
    private final int status;

    public TurnBasedMatch(String matchId, byte[] data, int status) {
        this.matchId = matchId;
        this.data = data == null ? null : data.clone();
        this.status = status;
    }

    public String getMatchId() {
        return matchId;
    }

    /** The match data, null until the host has put its data. */
    public byte[] getData() {
        return data == null ? null : data.clone();
    }

    public int getStatus() {
        return status;
    }
}
