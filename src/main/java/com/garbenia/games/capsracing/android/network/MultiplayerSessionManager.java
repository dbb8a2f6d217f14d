/*
 * Connects the game's Level activity to Google Play Games sign-in and real-time multiplayer rooms,
 * and feeds those rooms into the PMPR networking layer. Google API client callbacks drive sign-in
 * state and switch between the sign-in and multiplayer menu panels. Room callbacks keep a
 * participant list and an id index current. Incoming messages are routed to the SessionImp adapter
 * by a 4-byte protocol header. handleActivityResult dispatches the results of the select-players,
 * invitation-inbox, waiting-room, sign-in and league activities, and a waiting room returning OK
 * starts the race, after which startPMPR wires NodeLocal and MultiplayerControl and reports the
 * participants. The stored context is cast to Level, Activity and CapsRacingCoreActivity
 * throughout, so it must be all three.
 */
package com.garbenia.games.capsracing.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garbenia.adapters.googleAPI.BaseGameUtils;
import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.android.CapsRacingCoreActivity;
import com.garbenia.games.capsracing.android.callbacks.OnFinishExecutionCallback;
import com.garbenia.games.capsracing.android.callbacks.OnInvalidVersionDetectedCallback;
import com.garbenia.games.capsracing.android.callbacks.OnStartExecutionMultiplayerCallback;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.multiplayer.GameDataMultiplayer;
import com.garbenia.games.capsracing.multiplayer.InitGameDataVO;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.LoadingManager;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as every listener: it is passed to the client builder, the invitation
 * registration and each room config builder, so all Play Games events for a session arrive here.
 */
public class MultiplayerSessionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, PMPRAdapter {

    private GoogleApiClient mGoogleApiClient;

    private boolean activePlayer;
    /**
     * True while a resolution activity for a failed connection is showing; onConnectionFailed
     * ignores further failures until setResolvingConnectionFailure(false) runs on the sign-in
     * result.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Set by connect() to mark a user-started sign-in; a connection failure is only resolved with
     * UI when this or the auto-start flag is true, and both are reset before resolving so one
     * failure triggers one resolution.
     */
    private boolean mSignInClicked = false;
    private boolean mAutoStartSignInFlow = false;
    /**
     * Id of the menu panel currently shown, starting at the loading screen; the connection
     * callbacks compare it against the two multiplayer panels, and the invitation callbacks
     * re-show it to refresh the menu.
     */
    private int mCurScreen = R.id.loadingScreen;

    private NodeLocal nodeLocal;

    private Context context;

    /**
     * Maps participant id to Participant, rebuilt from mParticipants on every room update; read by
     * getParticipant.
     */
    private Map<String, Participant> mParticipantsIndex;
    private ArrayList<Participant> mParticipants;
    private String mMyId; // My Player ID
    /**
     * Decimal text of String.hashCode() of the signed-in player id, set in onConnectedToRoom and
     * passed into InitGameDataVO by startPMPR.
     */
    private String mMyPlayerIdHash; // Id Hash of player ID
    private String mIncomingInvitationId;
    String mRoomId = null;
    boolean mMultiplayer = false;
    private SessionImp sessionAdapter;
    private SessionListenerImp sessionListener;
    /**
     * Scratch buffer for the 4-byte protocol header of incoming messages; it is shared state,
     * which is why onRealTimeMessageReceived is synchronized.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(4);
    /**
     * Level chosen for the race, -1 when none; reset to -1 when joining through the invitation
     * inbox and passed to startGame when the waiting room returns OK.
     */
    private int levelSelected = -1;
    private PendingResult<Games.GetServerAuthCodeResult> mAuthCode = null;
    /**
     * Reused across sessions; getTextureFiles overwrites all four paths on each startPMPR before
     * it is handed to MultiplayerControl.
     */
    private TexturePathVO pathVO = new TexturePathVO();
    private OnStartExecutionMultiplayerCallback onStartExecutionMultiplayerCallback;
    private OnFinishExecutionCallback onFinishExecutionCallback;
    private OnInvalidVersionDetectedCallback onInvalidVersionDetectedCallback;

    /**
     * Only builds the client with the Games API and scope; nothing connects until connect() is
     * called. The context must be a Level, because the three execution callbacks wrap it.
     */
    public MultiplayerSessionManager(Context context) {
        this.setContext(context);
        mGoogleApiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        onStartExecutionMultiplayerCallback = new OnStartExecutionMultiplayerCallback((Level) this.context);
        onFinishExecutionCallback = new OnFinishExecutionCallback((Level) this.context);
        onInvalidVersionDetectedCallback = new OnInvalidVersionDetectedCallback((Level) this.context);
    }

    /**
     * Returns false once dispose has cleared the client.
     */
    public synchronized boolean isConnected() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient.isConnected();
        }
        return false;
    }

    public String getmRoomId() {
        return mRoomId;
    }

    public boolean ismResolvingConnectionFailure() {
        return mResolvingConnectionFailure;
    }

    /**
     * Also clears mSignInClicked, so after a resolution ends, a later failure is only resolved
     * again if the user starts sign-in again.
     */
    public void setResolvingConnectionFailure(boolean mResolvingConnectionFailure) {
        mSignInClicked = false;
        this.mResolvingConnectionFailure = mResolvingConnectionFailure;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Returns early after dispose or while a resolution is already running. Otherwise, for a user-
     * or auto-started sign-in, resolveConnectionFailure's boolean becomes the resolving flag.
     * Whether or not resolution ran, if the signed-in multiplayer panel is showing, the UI falls
     * back to the sign-in panel.
     */
    @Override
    public synchronized void onConnectionFailed(final ConnectionResult connectionResult) {
        if (mGoogleApiClient == null) {
            return;
        }
        Log.d(CapsRacingCoreActivity.TAG, "onConnectionFailed() called, result: " + connectionResult);

        if (mResolvingConnectionFailure) {
            Log.d(CapsRacingCoreActivity.TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }

        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            // 9001: sign-in request code
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure((Activity) this.context, mGoogleApiClient, connectionResult, Constants.REQ_CODE_SIGN_IN, this.context.getString(R.string.signin_other_error));
        }

        if (getmCurScreen() == R.id.painelMenuMultiplayer2) {
            this.switchToSignInScreen();
        }
    }

    /**
     * Registers for invitations first, so invites that arrive during play reach
     * onInvitationReceived, then requests a server auth code. If the app was opened from an
     * invitation, the hint carries it; the invitation is accepted at once and the menu switch
     * below is skipped. Otherwise the menu moves from the sign-in panel to the multiplayer panel
     * only if the sign-in panel is the one showing.
     */
    @Override
    public synchronized void onConnected(Bundle connectionHint) {
        if (mGoogleApiClient == null) {
            return;
        }
        Log.d(CapsRacingCoreActivity.TAG, "onConnected() called. Sign in successful!");

        Log.d(CapsRacingCoreActivity.TAG, "Sign-in succeeded.");

        // register listener so we are notified if we receive an invitation to play
        // while we are in the game
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
        // The pending auth-code result is kept in mAuthCode; a failed sign-in result resets it to
        // null.
        mAuthCode = Games.getGamesServerAuthCode(mGoogleApiClient, "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");

        if (connectionHint != null) {
            Log.d(CapsRacingCoreActivity.TAG, "onConnected: connection hint provided. Checking for invite.");
            Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
            if (inv != null && inv.getInvitationId() != null) {
                // accept the invitation
                Log.d(CapsRacingCoreActivity.TAG, "onConnected: connection hint has a room invite!");
                this.acceptInviteToRoom(inv.getInvitationId());
                return;
            }
        }

        if (getmCurScreen() == R.id.painelMenuMultiplayer1) {
            this.switchToMultiplayerScreen();
            MainMenuFragment mm = ((Level) this.context).getMainMenu();
            if (mm != null) {
                ScreenAnimations.animLoadMenuPanel(mm);
            }
        }

    }

    /**
     * Picks the signed-in panel when connected and the sign-in panel otherwise; both helpers also
     * update the Level's connected flag to match.
     */
    public void switchToMainScreen(boolean connected) {
        if (connected) {
            this.switchToMultiplayerScreen();
        } else {
            this.switchToSignInScreen();
        }
    }

    private void switchToMultiplayerScreen() {
        ((Level) this.context).getScreenTransitionControl().switchToScreen(this, R.id.painelMenuMultiplayer2);
        ((Level) this.context).setConnected(true);
    }

    private void switchToSignInScreen() {
        ((Level) this.context).getScreenTransitionControl().switchToScreen(this, R.id.painelMenuMultiplayer1);
        ((Level) this.context).setConnected(false);
    }

    public void switchToWaitScreen() {
        ((Level) this.context).getScreenTransitionControl().switchToScreen(this, R.id.waitCreateMultiplayerSession);
    }

    public void switchToLoadingScreen() {
        ((Level) this.context).getScreenTransitionControl().switchToScreen(this, R.id.loadingScreen);
    }

    /**
     * Restores the main menu widgets before switching to the close-wait screen, so the menu is
     * usable again after an aborted room.
     */
    private void closeWaitScreen() {
        ((Level) this.context).getScreenTransitionControl().mainMenuWidgetsShow();
        ((Level) this.context).getScreenTransitionControl().switchToScreen(this, R.id.closeWaitMultiplayerSession);
    }

    /**
     * Reconnects by calling the client directly rather than connect(), so mSignInClicked is
     * unchanged and a failure here only gets resolution UI if a sign-in was already marked as
     * started.
     */
    @Override
    public synchronized void onConnectionSuspended(int i) {
        if (mGoogleApiClient == null) {
            return;
        }
        Log.d(CapsRacingCoreActivity.TAG, "onConnectionSuspended() called. Trying to reconnect.");
        mGoogleApiClient.connect();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // The id is stored before the loading check, so an invitation that arrives during loading
        // is still remembered even though the menu is not updated.
        mIncomingInvitationId = invitation.getInvitationId();
        MainMenuFragment mainMenu = ((Level) this.context).getMainMenu();
        GameApp gameApp = ((Level) this.context).getApp();
        if (gameApp != null) {
            LoadingManager lm = gameApp.getLoadingManager();
            if (lm != null && !lm.isLoadingComplete()) {
                return;
            }
        }

        // Sets the label to the inviter's display name followed by the localized suffix, then
        // re-switches to the current screen so the menu shows it.
        if (mainMenu != null) {
            View viewMainMenu = mainMenu.getView();
            if (viewMainMenu != null) {
                TextView invitationText = (TextView) viewMainMenu.findViewById(R.id.incoming_invitation_text);
                if (invitationText != null) {
                    invitationText.setText(
                            invitation.getInviter().getDisplayName() + " " + this.context.getString(R.string.is_inviting_you));
                }
            }
            ((Level) this.context).getScreenTransitionControl().switchToScreen(this, mCurScreen);
        }
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Only clears state when the removed id matches the stored one, so a removal of some other
        // invitation leaves the pending one in place.
        if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
            mIncomingInvitationId = null;
            ((Level) this.context).getScreenTransitionControl().switchToScreen(this, mCurScreen);
        }
    }

    /**
     * The first 4 bytes of every message are a big-endian int (ByteBuffer's default order) naming
     * the protocol: for example, bytes 00 00 00 01 read as 1 and go to the reliable handler, and 4
     * goes to the unreliable one. Messages shorter than 4 bytes, other protocol values, and any
     * message arriving while no adapter is set are dropped. The whole message, header included, is
     * passed on.
     */
    @Override
    public synchronized void onRealTimeMessageReceived(RealTimeMessage rtm) {
        if (sessionAdapter != null) {
            byte[] b = rtm.getMessageData();
            if (b.length > 3) {
                // Rewinding before the put puts the 4 bytes at position 0 of the 4-byte buffer;
                // rewinding again lets getInt read them back.
                buffer.rewind();
                buffer.put(b, 0, 4);// Int = 4 bytes
                buffer.rewind();
                int protocol = buffer.getInt();
                if (protocol == 1) {
                    sessionAdapter.onReliableMessageReceived(rtm);
                } else if (protocol == 4) {
                    sessionAdapter.onUnreliableMessageReceived(rtm);
                }
            }
        }
    }

    public void setSessionAdapter(SessionImp sessionAdapter) {
        this.sessionAdapter = sessionAdapter;
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d(CapsRacingCoreActivity.TAG, "onConnectedToRoom.");
        // Records what startPMPR and the send methods depend on: the room id, the participant list
        // and index, this device's participant id (the id used inside the room, derived from the
        // player id) and the player-id hash.
        mRoomId = room.getRoomId();
        mParticipants = room.getParticipants();
        updateParticipantsIndex(mParticipants);
        String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        mMyId = room.getParticipantId(playerId);
        mMyPlayerIdHash = String.valueOf(playerId.hashCode());
        Log.d(CapsRacingCoreActivity.TAG, "Room ID: " + mRoomId);
        Log.d(CapsRacingCoreActivity.TAG, "My ID " + mMyId);

        Log.d(CapsRacingCoreActivity.TAG, "<< CONNECTED TO ROOM>>");

    }

    /**
     * Replaces the map rather than merging into it, so participants missing from the new list drop
     * out; a null list keeps the previous index.
     */
    private void updateParticipantsIndex(ArrayList<Participant> mParticipants) {
        if (mParticipants != null) {
            mParticipantsIndex = new HashMap<String, Participant>(mParticipants.size());
            for (Participant p : mParticipants) {
                mParticipantsIndex.put(p.getParticipantId(), p);
            }
        }
    }

    /**
     * This and each peer and room status callback below only refresh the participant list and
     * index from the room; the two P2P callbacks do nothing.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> arg1) {
        updateRoom(room);

    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> arg1) {
        updateRoom(room);

    }

    @Override
    public void onP2PDisconnected(String participant) {
        // do nothing
    }

    @Override
    public void onP2PConnected(String participant) {
        // do nothing
    }

    @Override
    public void onPeerJoined(Room room, List<String> arg1) {
        updateRoom(room);

    }

    @Override
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        updateRoom(room);

    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoom(room);

    }

    @Override
    public void onRoomConnecting(Room room) {
        updateRoom(room);

    }

    @Override
    public void onPeersConnected(Room room, List<String> peers) {
        updateRoom(room);

    }

    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
        updateRoom(room);

    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // Clearing the room id first means a later leaveRoom skips the leave call and goes
        // straight to the multiplayer panel; showGameError also returns the UI there.
        mRoomId = null;
        showGameError();
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        Log.d(CapsRacingCoreActivity.TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
        // A non-zero status code is a failure, shown as the generic error dialog; joining and
        // creating a room both continue to the same waiting room UI.
        if (statusCode != 0) {
            Log.e(CapsRacingCoreActivity.TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }

        // show the waiting room UI
        showWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d(CapsRacingCoreActivity.TAG, "onLeftRoom, code " + statusCode);
        // Returns to the multiplayer panel whatever the status code; this is the screen change
        // that follows a successful leave call.
        switchToMultiplayerScreen();
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        Log.d(CapsRacingCoreActivity.TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
        // On success this only refreshes participants; the race itself starts from the waiting
        // room result in handleActivityResult.
        if (statusCode != 0) {
            Log.e(CapsRacingCoreActivity.TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }
        updateRoom(room);
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        Log.d(CapsRacingCoreActivity.TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
        if (statusCode != 0) {
            Log.e(CapsRacingCoreActivity.TAG, "*** Error: onRoomCreated, status " + statusCode);
            showGameError();
            return;
        }

        // show the waiting room UI
        showWaitingRoom(room);
    }

    /**
     * Posted to the UI thread because it changes screens. When a room id is set, the leave call
     * shows the loading screen and onLeftRoom later switches panels; if leave throws
     * IllegalArgumentException, the panel is switched at once. The room id is cleared in finally
     * either way, so a repeated call takes the else branch.
     */
    public void leaveRoom() {
        ((CapsRacingCoreActivity) this.context).runOnUiThread(new Runnable() {
            private int mSecondsLeft;

            @Override
            public void run() {
                Log.d(CapsRacingCoreActivity.TAG, "Leaving room.");
                mSecondsLeft = 0;
                ((CapsRacingCoreActivity) context).stopKeepingScreenOn();
                if (mRoomId != null) {
                    try {
                        Games.RealTimeMultiplayer.leave(getGoogleApiClient(), MultiplayerSessionManager.this, mRoomId);
                        ((Level) MultiplayerSessionManager.this.context).getScreenTransitionControl().showLoadingScreen();
                    } catch (IllegalArgumentException exc) {
                        switchToMultiplayerScreen();
                    } finally {
                        mRoomId = null;
                    }
                } else {
                    switchToMultiplayerScreen();
                }
            }
        });
    }

    @Override
    public void closeSession() {
        // Closing a PMPR session means leaving the Play Games room.
        this.leaveRoom();
    }

    @Override
    public void registerOnSessionReadyListener(SessionListenerImp sessionListener) {
        // The listener must be registered before startPMPR, which calls it unconditionally at its
        // end.
        this.sessionListener = sessionListener;
    }

    @Override
    public String getUser() {
        // Returns the room participant id, not the player id; null until onConnectedToRoom has
        // run.
        return mMyId;
    }

    @Override
    public String getRoomId() {
        return mRoomId;
    }

    /**
     * A message addressed to this device's own participant id (compared case-insensitively) never
     * touches the network: it is delivered straight to the session adapter under the sender's user
     * id. Other messages go to a single recipient in the current room, with no reliable-send
     * callback passed.
     */
    @Override
    public void sendReliableMessage(SessionClient from, Participant to, byte[] buffer) {
        String dest = to.getParticipantId();
        if (!dest.equalsIgnoreCase(mMyId)) {
            Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, buffer, mRoomId, dest);
        } else {
            sessionAdapter.onReliableMessageReceived(from.getUser(), buffer);
        }
    }

    /**
     * Same loopback rule as sendReliableMessage: messages to self go straight to the adapter, and
     * others are sent unreliably to one recipient in the current room.
     */
    @Override
    public void sendUnreliableMessage(
            SessionClient from, Participant to, byte[] buffer) {
        String dest = to.getParticipantId();
        if (!dest.equalsIgnoreCase(mMyId)) {
            Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, buffer, mRoomId, dest);
        } else {
            sessionAdapter.onUnreliableMessageReceived(from.getUser(), buffer);
        }
    }

    /**
     * Start PMPR (network)
     *
     * @param levelNum level
     */

    public void startPMPR(int levelNum) {
        // Does nothing if the Level has no app yet. The steps are ordered: a fresh SessionImp
        // replaces any earlier adapter and becomes the transport under a new NodeLocal. The level
        // gets players, launches and laps. MultiplayerControl is put into waiting, multiplayer
        // mode with texture paths, the node and the three execution callbacks. Node data and the
        // protocol listener link NodeLocal to MultiplayerControl, init data is set, and only then
        // is the session listener told the session is ready with the current participants.
        Level level = (Level) context;
        GameApp game = level.getApp();

        if (game != null) {
            game.changeToNoneLogic();

            sessionAdapter = new SessionImp(this, mGoogleApiClient);
            setSessionAdapter(sessionAdapter);

            nodeLocal = new NodeLocal(sessionAdapter);
            nodeLocal.setVersionControl("1.2.0");

            BaseLevel bl = game.getLevel();
            bl.setConfig(level.getNumberOfPlayers(), level.getNumberOfLaunches(), level.getNumberOfLaps());

            MultiplayerControl mc = game.getMultiplayerControl();
            mc.waitGameReady();
            mc.setSinglePlayer(false);
            getTextureFiles(pathVO);
            mc.setTextPaths(pathVO);
            mc.setNodeLocal(nodeLocal);
            mc.registerOnStartExecutionCallbacks(this.onStartExecutionMultiplayerCallback);
            mc.registerOnFinishExecutionCallbacks(this.onFinishExecutionCallback);
            mc.registerOnInvalidVersionDetectedCallbacks(this.onInvalidVersionDetectedCallback);

            // NodeLocal writes into MultiplayerControl's own node data and reports protocol events
            // to it, so both sides share one game state.
            GameDataMultiplayer nd = mc.getNodeData();
            nodeLocal.setNodeData(nd);
            nodeLocal.registerProtocolListener(mc);

            InitGameDataVO initData = new InitGameDataVO();
            initData.setLevelID(levelNum);
            initData.setLaunchNumber(level.getNumberOfLaunches());
            initData.setLapNumber(level.getNumberOfLaps());
            // mMyPlayerIdHash is only set by onConnectedToRoom, so a session started before that
            // passes null here.
            initData.setPlayerIdHash(mMyPlayerIdHash);

            mc.setInitData(initData);

            // Uses the participant list from the most recent room update.
            sessionListener.onSessionReady(mParticipants);
        }
    }

    /**
     * Body and print textures use the Level's chosen paths when set and otherwise fall back
     * through resetTexture to the index-0 defaults; both grid textures are always reset to fixed
     * files under keys specific to multiplayer.
     */
    private void getTextureFiles(TexturePathVO pathVO) {
        Level level = (Level) this.context;
        if (level.getCapTextBodyPath() != null) {
            pathVO.setCapTextBodyPath(level.getCapTextBodyPath());

        } else {
            pathVO.setCapTextBodyPath(level.resetTexture("cap_text_body_", "Textures/Cap/cap_text_body_0.png"));
        }

        pathVO.setCapTextBodyGridPath(level.resetTexture("cap_text_body_grid_mp", "Textures/Cap/cap_body_external_grid.png"));

        if (((Level) this.context).getCapTextPrintPath() != null) {
            pathVO.setCapTextPrintPath(level.getCapTextPrintPath());
        } else {
            pathVO.setCapTextPrintPath(level.resetTexture("cap_text_print_", "Textures/Cap/cap_text_print_0.png"));
        }

        pathVO.setCapTextPrintGridPath(level.resetTexture("cap_text_print_grid_mp", "Textures/Cap/cap_top_grid.png"));
    }

    public NodeLocal getNodeLocal() {
        return nodeLocal;
    }

    /**
     * Marks the sign-in as user-started so that, if connecting fails, onConnectionFailed shows
     * resolution UI.
     */
    public synchronized void connect() {
        if (mGoogleApiClient != null) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Signs out while the client is still connected, then disconnects, returns to the sign-in
     * panel and replays the menu panel animation.
     */
    public synchronized void disconnect() {
        if (mGoogleApiClient != null) {
            Games.signOut(this.getGoogleApiClient());
            mSignInClicked = false;
            mGoogleApiClient.disconnect();
            switchToSignInScreen();
            MainMenuFragment mm = ((Level) this.context).getMainMenu();
            if (mm != null) {
                ScreenAnimations.animLoadMenuPanel(mm);
            }
        }
    }

    /**
     * Creates an auto-matched room with no invitees and exclusive bitmask 0; this instance
     * receives room updates, status changes and messages, and onRoomCreated then opens the waiting
     * room.
     */
    public void startQuickGame(int minOPPONENTS, int maxOPPONENTS) {
        // quick-start a game with randomly selected opponents
        int MIN_OPPONENTS = minOPPONENTS, MAX_OPPONENTS = maxOPPONENTS;
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());

    }

    public int getmCurScreen() {
        return mCurScreen;
    }

    public void setmCurScreen(int mCurScreen) {
        this.mCurScreen = mCurScreen;
    }

    public String getIncomingInvitationId() {
        return mIncomingInvitationId;
    }

    public void setmIncomingInvitationId(String mIncomingInvitationId) {
        this.mIncomingInvitationId = mIncomingInvitationId;
    }

    public boolean ismMultiplayer() {
        return mMultiplayer;
    }

    /**
     * Also pushes the inverse into MultiplayerControl's single-player flag when the app exists;
     * without an app only the local flag changes.
     */
    public void setmMultiplayer(boolean mMultiplayer) {
        this.mMultiplayer = mMultiplayer;
        GameApp game = ((Level) this.context).getApp();
        if (game != null) {
            MultiplayerControl mpc = game.getMultiplayerControl();
            mpc.setSinglePlayer(!this.mMultiplayer);
        }
    }

    /**
     * Joins with this instance as room, status and message listener, then shows the loading
     * screen; onJoinedRoom follows with the waiting room or an error.
     */
    public void acceptInviteToRoom(String invId) {
        Log.d(CapsRacingCoreActivity.TAG, "Accepting invitation: " + invId);
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        Level level = (Level) this.context;
        Games.RealTimeMultiplayer.join(getGoogleApiClient(), roomConfigBuilder.build());
        level.getScreenTransitionControl().showLoadingScreen();
    }

    public void declineInviteToRoom(String invId) {
        Log.d(CapsRacingCoreActivity.TAG, "Declining invitation: " + invId);
        Games.RealTimeMultiplayer.declineInvitation(getGoogleApiClient(), invId);
    }

    /**
     * A null room leaves the previous participant list and index untouched.
     */
    void updateRoom(Room room) {
        if (room != null) {
            mParticipants = room.getParticipants();
            updateParticipantsIndex(mParticipants);
        }
    }

    /**
     * The dialog is skipped when the context is null, but the switch to the multiplayer panel
     * always runs.
     */
    void showGameError() {
        Context cxt = this.getContext();
        if (cxt != null) {
            BaseGameUtils.makeSimpleDialog((Activity) cxt, cxt.getString(R.string.game_problem));
        }
        switchToMultiplayerScreen();
    }

    /**
     * Passing Integer.MAX_VALUE as the minimum participants to start means the waiting room does
     * not return OK until all participants are connected. If the intent cannot be built or there
     * is no activity, a toast is shown, the wait screen closed and the room left. Otherwise the
     * waiting room result comes back through handleActivityResult with the waiting-room request
     * code.
     */
    synchronized void showWaitingRoom(Room room) {
        if (this.getGoogleApiClient() != null) {
            boolean enterFail = false;
            Activity act = (Activity) this.getContext();
            Intent waitingRoomIntent = null;
            if (act != null) {
                try {
                    waitingRoomIntent = Games.RealTimeMultiplayer.getWaitingRoomIntent(
                            this.getGoogleApiClient(), room, Integer.MAX_VALUE);
                } catch (IllegalArgumentException exc) {
                    enterFail = true;
                }
            } else {
                enterFail = true;
            }

            if (enterFail) {
                ScreenFactory.showToast(R.string.msg_0000104, act);
                closeWaitScreen();
                leaveRoom();
            } else {
                if (waitingRoomIntent != null) {
                    // 10002: waiting room request code
                    act.startActivityForResult(waitingRoomIntent, Constants.REQ_CODE_WAITING_ROOM);
                }
            }

        }
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /**
     * The hosting activity forwards its results here; request codes not listed are ignored. In the
     * waiting-room branch, OK starts the race with levelSelected, which is -1 after the inbox
     * path. Leaving the room closes the wait screen, leaves and unblocks screen transitions, and
     * cancelling closes and leaves without unblocking.
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case Constants.REQ_CODE_SELECT_PLAYERS: // select players
                this.handleSelectPlayersResult(responseCode, intent);
                break;
            case Constants.REQ_CODE_INVITATION_INBOX: // invitation inbox
                levelSelected = -1;
                this.handleInvitationInboxResult(responseCode, intent);
                break;
            case Constants.REQ_CODE_WAITING_ROOM: // waiting room
                Level level = (Level) this.context;
                if (responseCode == Activity.RESULT_OK) {
                    Log.d(CapsRacingCoreActivity.TAG, "Starting game (waiting room returned OK).");
                    level.getScreenTransitionControl().startGame(levelSelected, true);

                } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // player indicated that they want to leave the room
                    closeWaitScreen();
                    leaveRoom();
                    level.getScreenTransitionControl().unBlocked();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    closeWaitScreen();
                    leaveRoom();
                }
                break;
            case Constants.REQ_CODE_SIGN_IN: // sign in
                Log.d(CapsRacingCoreActivity.TAG, "onActivityResult with requestCode == REQ_CODE_SIGN_IN, responseCode="
                        + responseCode + ", intent=" + intent);
                // Clears the resolving flag, and with it mSignInClicked, whatever the outcome, so
                // later failures can be resolved again.
                setResolvingConnectionFailure(false);

                if (responseCode == Activity.RESULT_OK) {
                    // Ready to try to connect again.
                    this.getGoogleApiClient().connect();
                } else {

                    BaseGameUtils.showActivityResultError(
                            (Activity) this.context, requestCode, responseCode, R.string.signin_other_error);

                    mAuthCode = null;
                }
                break;
            case Constants.REQ_CODE_CAPS_RACING_LEAGUE: // caps racing league
                Level levelReturn = (Level) this.context;
                if (responseCode == Activity.RESULT_OK) {
                    // The league activity returns the race results it accepted; those are removed
                    // from the level's pending multiplayer results and the returned list is then
                    // emptied.
                    List<RaceMultiplayerResultVO> list = (List<RaceMultiplayerResultVO>) intent.getSerializableExtra("race_results");
                    if (list != null && list.size() > 0) {
                        CapsRacing app = levelReturn.getApp();
                        if (app != null) {
                            app.getLevel().removeRaceMultiplayerResults(list);
                        }
                        list.clear();
                    }
                } else {
                    ScreenFactory.handleCapsRacingLeagueErrorReturn(levelReturn, responseCode);
                }
                break;
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        result.getSignInAccount();
    }

    void startGame(boolean multiplayer) {
    }

    /**
     * On cancel, returns to whichever panel matches the connection state. On success, shows the
     * wait screen and creates a room with the chosen invitees, adding auto-match criteria only
     * when either bound is above zero, for example 1 and 3 from the picker; both extras default to
     * 0.
     */
    private void handleSelectPlayersResult(int response, Intent data) {
        Level context = (Level) this.context;
        if (response != Activity.RESULT_OK) {
            Log.w(CapsRacingCoreActivity.TAG, "*** select players UI cancelled, " + response);
            switchToMainScreen(this.isConnected());
            return;
        }

        this.switchToWaitScreen();
        Log.d(CapsRacingCoreActivity.TAG, "Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        Log.d(CapsRacingCoreActivity.TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Log.d(CapsRacingCoreActivity.TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Log.d(CapsRacingCoreActivity.TAG, "Creating room...");
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        Games.RealTimeMultiplayer.create(this.getGoogleApiClient(), rtmConfigBuilder.build());
        Log.d(CapsRacingCoreActivity.TAG, "Room created, waiting for it to be ready...");

    }

    // Handle the result of the invitation inbox UI. We react by accepting the
    // selected invitation.
    private void handleInvitationInboxResult(int response, Intent data) {
        // On cancel, besides returning to the matching panel, the invitation popup is hidden. On
        // success, the chosen invitation comes from the result extras and is accepted through the
        // same join path used by onConnected.
        Level level = (Level) this.context;
        if (response != Activity.RESULT_OK) {
            Log.w(CapsRacingCoreActivity.TAG, "*** invitation inbox UI cancelled, " + response);
            switchToMainScreen(this.isConnected());
            MainMenuFragment mm = level.getMainMenu();
            if (mm != null) {
                mm.getView().findViewById(R.id.invitationPopup).setVisibility(View.GONE);
            }

            return;
        }

        this.switchToWaitScreen();
        Log.d(CapsRacingCoreActivity.TAG, "Invitation inbox UI succeeded.");
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        this.acceptInviteToRoom(inv.getInvitationId());
    }

    /**
     * Must be set before the waiting room returns OK, because that result starts the race with
     * this value.
     */
    public void setLevelSelected(int levelSelected) {
        this.levelSelected = levelSelected;
    }

    public void showCapsLeague() {
        Games.getGamesServerAuthCode(null, null);
    }

    /**
     * Drops every reference held by this manager and disposes the three execution callbacks; it
     * neither leaves the room nor disconnects the client. The synchronized connection callbacks
     * return early once the client is null.
     */
    public synchronized void dispose() {
        this.context = null;
        this.mGoogleApiClient = null;
        this.sessionAdapter = null;
        this.mIncomingInvitationId = null;
        this.mRoomId = null;
        this.sessionListener = null;
        this.buffer = null;
        if (mParticipants != null) {
            mParticipants.clear();
        }
        mParticipants = null;
        if (mParticipantsIndex != null) {
            mParticipantsIndex.clear();
        }
        mParticipantsIndex = null;

        mMyId = null;
        if (this.onStartExecutionMultiplayerCallback != null) {
            this.onStartExecutionMultiplayerCallback.dispose();
        }
        this.onStartExecutionMultiplayerCallback = null;
        if (this.onFinishExecutionCallback != null) {
            this.onFinishExecutionCallback.dispose();
        }
        this.onFinishExecutionCallback = null;

        if (this.onInvalidVersionDetectedCallback != null) {
            this.onInvalidVersionDetectedCallback.dispose();
        }
        this.onInvalidVersionDetectedCallback = null;
    }

    /**
     * Looks up by participant id, as keyed in updateParticipantsIndex; returns null before any
     * room update or for an unknown id.
     */
    public Participant getParticipant(String playerId) {
        Participant ret = null;
        if (mParticipantsIndex != null) {
            ret = mParticipantsIndex.get(playerId);
        }
        return ret;
    }
}
