// Stand-in for Google Play Games (not served by any registry here): a player in a room, under a participant id of
// the room ("p_" and the player id).
package com.google.android.gms.games.multiplayer;

public final class Participant {

    private final String participantId;
    private final String displayName;
    private final String playerId;

    public Participant(String playerId, String displayName) {
        this.participantId = "p_" + playerId;
        this.displayName = displayName;
        this.playerId = playerId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }
}
