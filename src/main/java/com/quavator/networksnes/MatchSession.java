package com.quavator.networksnes;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class MatchSession {
    public static class JoinSession extends MatchSession {
        public interface SessionListener {
            void onMatchError(MatchSession session, BaseActivity activity, String matchId, Exception e);

            void onMatchJoined(JoinSession session, BaseActivity activity, String matchId, String invitationData);

            void onMatchInvalid(MatchSession session, BaseActivity activity, String matchId);

            void onMatchLost(MatchSession session, BaseActivity activity, String matchId);

            void onMatchTimedOut(MatchSession session, BaseActivity activity, String matchId);
        }
    }

    public static class MatchWaiter {
        public MatchWaiter(long timeoutMs) {
        }

        public void waitFor(BaseActivity activity, TurnBasedMatch match, JoinSession.SessionListener listener) {
        }

        public void startTimeout() {
        }

        public void cancelTimeout() {
        }
    }
}
