// Stand-in for Google Play Games (not served by any registry here): the games API, plain and without network. The
// player is the local account; the games screens (leaderboards, select opponents, invitation inbox, waiting room)
// are intents that open nothing real, so their results are for the caller to get.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.LocalAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

    public static final Api<Void> API = new Api<Void>("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("games");

    /** ArrayList<String> of the player ids chosen in the select-opponents screen. */
    public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.standin.PLAYER_IDS";

    public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.standin.LEADERBOARD";
    public static final String ACTION_INVITATION_INBOX = "com.google.android.gms.games.standin.INVITATION_INBOX";

    public static final PlayersApi Players = new PlayersApi();
    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    public interface GetServerAuthCodeResult {
        String getCode();
    }

    private Games() {
    }

    /** Works connected or not; the status reports success. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }

    /** There is no games server to give a code, so the result's code is null. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return null;
            }
        });
    }

    public static final class PlayersApi {
        /** The local account's id. */
        public String getCurrentPlayerId(GoogleApiClient client) {
            return LocalAccount.getId(client.getContext());
        }
    }

    public static final class InvitationsApi {
        /** No invitation arrives without a network, so the listener is never called. */
        public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        }

        public Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent(ACTION_INVITATION_INBOX);
        }
    }

    public static final class LeaderboardsApi {
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_LEADERBOARD).putExtra("leaderboard_id", leaderboardId);
        }

        /** There is no leaderboard server to take the score. */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }
    }
}
