/* Stand-in for Google Play Games' turn-based multiplayer server: an in-memory store of players, invitations and matches, no network. */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamesStore {
    static final int STATUS_NOT_FOUND = 6;

    /** Invitation id -> invitation, in arrival order. */
    private static final LinkedHashMap<String, Invitation> invitations = new LinkedHashMap<>();
    /** Invitation id -> id of the match it is for. */
    private static final Map<String, String> invitationMatch = new HashMap<>();
    private static final Map<String, TurnBasedMatch> matches = new HashMap<>();
    /** Ids of matches waiting for an auto-match partner, oldest first. */
    private static final ArrayDeque<String> autoMatchQueue = new ArrayDeque<>();
    private static final List<InvitationCallback> invitationCallbacks = new ArrayList<>();
    private static final List<TurnBasedMatchUpdateCallback> matchCallbacks = new ArrayList<>();
    private static final Map<String, Player> playersByName = new HashMap<>();
    private static Player currentPlayer;
    private static long nextId = 1;

    private GamesStore() {
    }

    private static String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- driven by tests / "other players" ----

    public static synchronized Invitation addInvitation(String inviterName, String matchData) {
        TurnBasedMatch match = new TurnBasedMatch(newId("match"), utf8(matchData),
                TurnBasedMatch.MATCH_STATUS_ACTIVE);
        matches.put(match.getMatchId(), match);
        Player inviter = new Player(newId("player"), inviterName);
        final Invitation inv = new Invitation(newId("invitation"), new Participant(inviter, null),
                System.currentTimeMillis());
        invitations.put(inv.getInvitationId(), inv);
        invitationMatch.put(inv.getInvitationId(), match.getMatchId());
        for (final InvitationCallback cb : new ArrayList<>(invitationCallbacks)) {
            onMain(() -> cb.onInvitationReceived(inv));
        }
        return inv;
    }

    public static synchronized TurnBasedMatch addAutoMatchGame(String matchData) {
        TurnBasedMatch match = new TurnBasedMatch(newId("match"), utf8(matchData),
                TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING);
        matches.put(match.getMatchId(), match);
        autoMatchQueue.addLast(match.getMatchId());
        return match;
    }

    public static synchronized void putMatchData(String matchId, String data) {
        if (!matches.containsKey(matchId)) {
            return;
        }
        final TurnBasedMatch match = new TurnBasedMatch(matchId, utf8(data),
                TurnBasedMatch.MATCH_STATUS_ACTIVE);
        matches.put(matchId, match);
        for (final TurnBasedMatchUpdateCallback cb : new ArrayList<>(matchCallbacks)) {
            onMain(() -> cb.onTurnBasedMatchReceived(match));
        }
    }

    public static synchronized void removeMatch(final String matchId) {
        if (matches.remove(matchId) == null) {
            return;
        }
        autoMatchQueue.remove(matchId);
        for (final TurnBasedMatchUpdateCallback cb : new ArrayList<>(matchCallbacks)) {
            onMain(() -> cb.onTurnBasedMatchRemoved(matchId));
        }
    }

    public static synchronized void clear() {
        invitations.clear();
        invitationMatch.clear();
        matches.clear();
        autoMatchQueue.clear();
        invitationCallbacks.clear();
        matchCallbacks.clear();
        playersByName.clear();
        currentPlayer = null;
    }

    // ---- sign-in ----

    public static synchronized Player signIn(String displayName) {
        Player p = playersByName.get(displayName);
        if (p == null) {
            p = new Player(newId("player"), displayName);
            playersByName.put(displayName, p);
        }
        currentPlayer = p;
        return p;
    }

    public static synchronized void signOut() {
        currentPlayer = null;
    }

    public static synchronized Player getCurrentPlayer() {
        return currentPlayer;
    }

    // ---- used by the clients ----

    /** Current invitations, newest first. */
    static synchronized List<Invitation> invitationsNewestFirst() {
        List<Invitation> list = new ArrayList<>(invitations.values());
        java.util.Collections.reverse(list); // later arrivals first on equal timestamps
        list.sort((x, y) -> Long.compare(y.getCreationTimestamp(), x.getCreationTimestamp()));
        return list;
    }

    /** Removes an invitation; returns its match id, or null if unknown. */
    private static String takeInvitation(final String invitationId) {
        if (invitations.remove(invitationId) == null) {
            return null;
        }
        String matchId = invitationMatch.remove(invitationId);
        for (final InvitationCallback cb : new ArrayList<>(invitationCallbacks)) {
            onMain(() -> cb.onInvitationRemoved(invitationId));
        }
        return matchId;
    }

    /**
     * The stored match comes back unchanged, with no participant added for the accepting player,
     * unlike Play Games, where accepting joins the player to the match.
     */
    static synchronized Task<TurnBasedMatch> accept(String invitationId) {
        String matchId = takeInvitation(invitationId);
        if (matchId == null) {
            return Task.forException(new ApiException(STATUS_NOT_FOUND, "Invitation not found"));
        }
        return load(matchId);
    }

    static synchronized Task<Void> decline(String invitationId) {
        if (takeInvitation(invitationId) == null) {
            return Task.forException(new ApiException(STATUS_NOT_FOUND, "Invitation not found"));
        }
        return Task.forResult(null);
    }

    /**
     * Hands out the oldest waiting match whatever player counts or variant were asked for, while
     * Play Games auto-matching honours those criteria.
     */
    static synchronized Task<TurnBasedMatch> autoMatch() {
        while (!autoMatchQueue.isEmpty()) {
            TurnBasedMatch waiting = matches.get(autoMatchQueue.pollFirst());
            if (waiting != null) {
                return Task.forResult(waiting);
            }
        }
        TurnBasedMatch created = new TurnBasedMatch(newId("match"), null,
                TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING);
        matches.put(created.getMatchId(), created);
        return Task.forResult(created);
    }

    static synchronized Task<TurnBasedMatch> load(String matchId) {
        TurnBasedMatch match = matches.get(matchId);
        if (match == null) {
            return Task.forException(new ApiException(STATUS_NOT_FOUND, "Match not found"));
        }
        return Task.forResult(match);
    }

    static synchronized void addInvitationCallback(InvitationCallback cb) {
        if (cb != null && !invitationCallbacks.contains(cb)) {
            invitationCallbacks.add(cb);
        }
    }

    static synchronized void removeInvitationCallback(InvitationCallback cb) {
        invitationCallbacks.remove(cb);
    }

    static synchronized void addMatchCallback(TurnBasedMatchUpdateCallback cb) {
        if (cb != null && !matchCallbacks.contains(cb)) {
            matchCallbacks.add(cb);
        }
    }

    static synchronized void removeMatchCallback(TurnBasedMatchUpdateCallback cb) {
        matchCallbacks.remove(cb);
    }
}
