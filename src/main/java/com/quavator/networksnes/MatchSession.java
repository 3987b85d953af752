package com.quavator.networksnes;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;

/**
 * A wait on one Google match. It reports at most one outcome to its listener, then ends and
 * reports nothing more.
 */
public class MatchSession {
    protected final BaseActivity activity;
    protected final String matchId;
    protected final JoinSession.SessionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (end()) listener.onMatchTimedOut(MatchSession.this, activity, matchId);
        }
    };
    private boolean ended;

    MatchSession(BaseActivity activity, String matchId, JoinSession.SessionListener listener) {
        this.activity = activity;
        this.matchId = matchId;
        this.listener = listener;
    }

    /**
     * Ends the session and cancels its timeout; false if it had already ended.
     */
    public boolean end() {
        if (ended) return false;
        ended = true;
        handler.removeCallbacks(timeout);
        release();
        return true;
    }

    /**
     * Frees what the session holds; called once, when it ends.
     */
    protected void release() {
    }

    /**
     * Starts the timeout again, unless the session has ended.
     */
    void startTimeout(long timeoutMs) {
        if (ended) return;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMs);
    }

    void cancelTimeout() {
        handler.removeCallbacks(timeout);
    }

    /**
     * Joins a match: waits until it carries the host's invitation data.
     */
    public static class JoinSession extends MatchSession {
        public interface SessionListener {
            void onMatchError(MatchSession session, BaseActivity activity, String matchId, Exception e);

            void onMatchJoined(JoinSession session, BaseActivity activity, String matchId, String invitationData);

            void onMatchInvalid(MatchSession session, BaseActivity activity, String matchId);

            void onMatchLost(MatchSession session, BaseActivity activity, String matchId);

            void onMatchTimedOut(MatchSession session, BaseActivity activity, String matchId);
        }

        private final TurnBasedMultiplayerClient client;
        private final TurnBasedMatchUpdateCallback updates = new TurnBasedMatchUpdateCallback() {
            @Override
            public void onTurnBasedMatchReceived(TurnBasedMatch match) {
                if (match.getMatchId().equals(matchId)) check(match);
            }

            @Override
            public void onTurnBasedMatchRemoved(String removedId) {
                if (removedId.equals(matchId) && end()) listener.onMatchLost(JoinSession.this, activity, matchId);
            }
        };

        JoinSession(BaseActivity activity, String matchId, SessionListener listener) {
            super(activity, matchId, listener);
            client = activity.getTurnBasedClient();
        }

        /**
         * Listens for updates of the match and loads it as it is now.
         */
        void start() {
            client.registerMatchUpdateCallback(updates);
            client.loadMatch(matchId).addOnCompleteListener(new OnCompleteListener<TurnBasedMatch>() {
                @Override
                public void onComplete(Task<TurnBasedMatch> task) {
                    if (task.isSuccessful()) check(task.getResult());
                    else if (end()) listener.onMatchError(JoinSession.this, activity, matchId, task.getException());
                }
            });
        }

        /**
         * Reports a match with data as joined and an ended one as invalid; otherwise waits on.
         */
        private void check(TurnBasedMatch match) {
            byte[] data = match.getData();
            int status = match.getStatus();
            if (data != null) {
                if (end()) listener.onMatchJoined(this, activity, matchId, new String(data, StandardCharsets.UTF_8));
            } else if (status == TurnBasedMatch.MATCH_STATUS_COMPLETE || status == TurnBasedMatch.MATCH_STATUS_EXPIRED
                    || status == TurnBasedMatch.MATCH_STATUS_CANCELED) {
                if (end()) listener.onMatchInvalid(this, activity, matchId);
            }
        }

        @Override
        protected void release() {
            client.unregisterMatchUpdateCallback(updates);
        }
    }

    /**
     * Runs one join session at a time, each with a timeout.
     */
    public static class MatchWaiter {
        private final long timeoutMs;
        private JoinSession session;

        public MatchWaiter(long timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        /**
         * Ends any earlier session and waits on this match, with the timeout running.
         */
        public void waitFor(BaseActivity activity, TurnBasedMatch match, JoinSession.SessionListener listener) {
            if (session != null) session.end();
            session = new JoinSession(activity, match.getMatchId(), listener);
            session.start();
            session.startTimeout(timeoutMs);
        }

        /**
         * Ends the current session: nothing more is reported from it.
         */
        public void endSession() {
            if (session != null) session.end();
        }

        /**
         * Starts the current session's timeout again.
         */
        public void startTimeout() {
            if (session != null) session.startTimeout(timeoutMs);
        }

        public void cancelTimeout() {
            if (session != null) session.cancelTimeout();
        }
    }
}
