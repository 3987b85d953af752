/* Stand-in for Google Play Games' match Participant: wraps a player and an optional icon uri. */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
    private final Player player;
    private final Uri iconUri;

    public Participant(Player player, Uri iconUri) {
        this.player = player;
        this.iconUri = iconUri;
    }

    /** Icon image uri, may be null. */
    public Uri getIconImageUri() {
        return iconUri;
    }

    public String getDisplayName() {
        return player.getDisplayName();
    }

    /** The player behind this participant. */
    public Player getPlayer() {
        return player;
    }
}
