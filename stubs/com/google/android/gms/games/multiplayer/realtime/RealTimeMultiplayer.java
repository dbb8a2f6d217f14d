// Stand-in for Google Play Games (not served by any registry here): real-time rooms with no network. A created room
// holds the local player and the players chosen, a joined one the local player; the listeners hear of it on the main
// thread. Only the local player can be reached: a message to it comes back to the room's message listener, a
// message to anyone else goes nowhere (-1).
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.LocalAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RealTimeMultiplayer {

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.standin.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.standin.WAITING_ROOM";

    private static final class RoomEntry {
        final Room room;
        final RoomConfig config;
        final String myId;

        RoomEntry(Room room, RoomConfig config, String myId) {
            this.room = room;
            this.config = config;
            this.myId = myId;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, RoomEntry> rooms = new ConcurrentHashMap<String, RoomEntry>();
    private final AtomicInteger counter = new AtomicInteger();

    private static Participant me(Context context) {
        return new Participant(LocalAccount.getId(context), LocalAccount.getDisplayName(context));
    }

    public void create(GoogleApiClient client, final RoomConfig config) {
        Participant me = me(client.getContext());
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(me);
        final ArrayList<String> invited = new ArrayList<String>();
        for (String playerId : config.playersToInvite) {
            // Only ids are known here, so a chosen player is shown by its id.
            Participant p = new Participant(playerId, playerId);
            participants.add(p);
            invited.add(p.getParticipantId());
        }
        final Room room = new Room("room_" + counter.incrementAndGet(), participants);
        rooms.put(room.getRoomId(), new RoomEntry(room, config, me.getParticipantId()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                config.updateListener.onRoomCreated(0, room);
                config.statusListener.onConnectedToRoom(room);
                if (!invited.isEmpty()) {
                    config.statusListener.onPeerInvitedToRoom(room, invited);
                }
                if (config.autoMatchCriteria != null) {
                    config.statusListener.onRoomAutoMatching(room);
                }
                // Nobody else can join without a network: the room is complete only when it holds the local player alone.
                if (invited.isEmpty() && config.autoMatchCriteria == null) {
                    config.updateListener.onRoomConnected(0, room);
                }
            }
        });
    }

    /** Joins the room of the invitation with the local player. */
    public void join(GoogleApiClient client, final RoomConfig config) {
        Participant me = me(client.getContext());
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(me);
        final Room room = new Room("room_" + config.invitationId, participants);
        rooms.put(room.getRoomId(), new RoomEntry(room, config, me.getParticipantId()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                config.updateListener.onJoinedRoom(0, room);
                config.statusListener.onConnectedToRoom(room);
                config.updateListener.onRoomConnected(0, room);
            }
        });
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        rooms.remove(roomId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(0, roomId);
            }
        });
    }

    /** No invitation reaches this device without a network, so there is nobody to tell. */
    public void declineInvitation(GoogleApiClient client, String invitationId) {
    }

    /** Returns the message's token, or -1 when the recipient can't be reached. */
    public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback, byte[] messageData,
            String roomId, final String recipientParticipantId) {
        final int token = deliver(messageData, roomId, recipientParticipantId);
        if (token != -1 && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRealTimeMessageSent(0, token, recipientParticipantId);
                }
            });
        }
        return token;
    }

    /** Returns 0, or -1 when the recipient can't be reached. */
    public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
        return deliver(messageData, roomId, recipientParticipantId) == -1 ? -1 : 0;
    }

    private int deliver(byte[] messageData, String roomId, String recipientParticipantId) {
        final RoomEntry entry = roomId == null ? null : rooms.get(roomId);
        if (entry == null || !entry.myId.equals(recipientParticipantId)) {
            return -1;
        }
        final RealTimeMessage message = new RealTimeMessage(entry.myId, messageData.clone());
        handler.post(new Runnable() {
            @Override
            public void run() {
                entry.config.messageListener.onRealTimeMessageReceived(message);
            }
        });
        return counter.incrementAndGet();
    }

    /** The waiting room screen; its result (RESULT_OK, RESULT_CANCELED or RESULT_LEFT_ROOM) is the caller's to get. */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent(ACTION_WAITING_ROOM)
                .putExtra("room_id", room.getRoomId())
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    /** The screen that picks opponents; its result holds their player ids under Games.EXTRA_PLAYER_IDS. */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent(ACTION_SELECT_OPPONENTS)
                .putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers)
                .putExtra("allow_automatch", allowAutomatch);
    }
}
