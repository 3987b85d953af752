/* Stand-in for Google Play Games' client factory: hands out clients of the in-memory GamesStore while signed in. */
package com.google.android.gms.games;

public final class PlayGames {
    private PlayGames() {
    }

    /** Null while signed out. */
    public static InvitationsClient getInvitationsClient() {
        return GamesStore.getCurrentPlayer() == null ? null : new InvitationsClient();
    }

    /** Null while signed out. */
    public static TurnBasedMultiplayerClient getTurnBasedMultiplayerClient() {
        return GamesStore.getCurrentPlayer() == null ? null : new TurnBasedMultiplayerClient();
    }
}
