// Stand-in for Google Play Games (not served by any registry here): how to create or join a room.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/**
 * Holds the listeners, invitation id, invited player ids and automatch criteria that
 * RealTimeMultiplayer reads when it creates or joins a room. Unlike the Play Games class, which
 * offers getters such as getInvitationId and getAutoMatchCriteria, this stub has no public
 * accessors.
 */
public final class RoomConfig {

    final RoomUpdateListener updateListener;
    final RealTimeMessageReceivedListener messageListener;
    final RoomStatusUpdateListener statusListener;
    final String invitationId;
    final ArrayList<String> playersToInvite;
    final Bundle autoMatchCriteria;

    private RoomConfig(Builder b) {
        updateListener = b.updateListener;
        messageListener = b.messageListener;
        statusListener = b.statusListener;
        invitationId = b.invitationId;
        playersToInvite = new ArrayList<String>(b.playersToInvite);
        autoMatchCriteria = b.autoMatchCriteria;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        b.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        b.putLong("exclusive_bit_mask", exclusiveBitMask);
        return b;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {

        private final RoomUpdateListener updateListener;
        private RealTimeMessageReceivedListener messageListener;
        private RoomStatusUpdateListener statusListener;
        private String invitationId;
        private final ArrayList<String> playersToInvite = new ArrayList<String>();
        private Bundle autoMatchCriteria;

        private Builder(RoomUpdateListener listener) {
            this.updateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            this.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            this.statusListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            this.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            playersToInvite.addAll(playerIds);
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
