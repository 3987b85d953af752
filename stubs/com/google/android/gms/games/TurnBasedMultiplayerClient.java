/* Stand-in for Google Play Games' turn-based client: works on the in-memory GamesStore, no server. */
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.Task;

public class TurnBasedMultiplayerClient {
    TurnBasedMultiplayerClient() {
    }

    /** Accepts an invitation and answers its match. */
    public Task<TurnBasedMatch> acceptInvitation(String invitationId) {
        return GamesStore.accept(invitationId);
    }

    /** Declines an invitation. */
    public Task<Void> declineInvitation(String invitationId) {
        return GamesStore.decline(invitationId);
    }

    public Task<TurnBasedMatch> createAutoMatch(int minAutoMatchPlayers, int maxAutoMatchPlayers, int variant) {
        return GamesStore.autoMatch();
    }

    public Task<TurnBasedMatch> loadMatch(String matchId) {
        return GamesStore.load(matchId);
    }

    public void registerMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
        GamesStore.addMatchCallback(callback);
    }

    public void unregisterMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
        GamesStore.removeMatchCallback(callback);
    }
}
