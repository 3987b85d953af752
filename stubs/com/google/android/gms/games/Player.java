/* Stand-in for Google Play Games' Player: an id and a display name. */
package com.google.android.gms.games;

public class Player {
    private final String id;
    private final String displayName;

    public Player(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The player id. */
    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
