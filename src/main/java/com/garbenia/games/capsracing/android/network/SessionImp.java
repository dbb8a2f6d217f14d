/*
 * Acts as both the session and the local client, and delivers everything to a single registered
 * receiver. Sends addressed to this object loop straight back to the receiver. Incoming real-time
 * messages are split into sender id and payload and passed to the same receiver. The adapter
 * supplies the user and carries out closing. Messages that arrive before registerReceiveListener
 * or after closeSession are dropped without error.
 */
package com.garbenia.games.capsracing.android.network;

import com.garbenia.protocolo.pmpr.common.Rx;
import com.garbenia.protocolo.pmpr.sessao.Session;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

public class SessionImp implements Session, SessionClient {

  private PMPRAdapter adapter;
  private GoogleApiClient mGoogleApiClient;
  private Rx rx;

	public SessionImp(PMPRAdapter adapter, GoogleApiClient gac) {
    this.adapter =  adapter;
    this.mGoogleApiClient = gac;
	}

	/**
	 * Also clears the receiver, so messages arriving after this call are ignored instead of
	 * delivered.
	 */
	@Override
	public void closeSession() {
    adapter.closeSession();
		mGoogleApiClient = null;
		rx = null;
	}

	@Override
	public void registerReceiveListener(Rx receive) {
		this.rx = receive;
	}

	@Override
	public void registerOnSessionReadyListener(SessionListener sessionListener) {
		// Wraps the listener so that the adapter's participant list reaches it as SessionClientImp
		// objects bound to this same adapter.
		adapter.registerOnSessionReadyListener(new SessionListenerImp(sessionListener, adapter));
	}

	@Override
	public String getUser() {
		return adapter.getUser();
	}

	@Override
	public void sendReliableMessage(SessionClient from, byte[] buffer) {
		if (rx != null) {
			rx.receiveReliableMessage(from.getUser(), buffer);
		}
	}

	@Override
	public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
		if (rx != null) {
			rx.receiveUnreliableMessage(from.getUser(), buffer);
		}
	}

  /**
   * Forwards the sender id and payload of the real-time message.
   */
  public void onReliableMessageReceived(RealTimeMessage rtm) {
    onReliableMessageReceived(rtm.getSenderParticipantId(), rtm.getMessageData());
  }

	public void onReliableMessageReceived(String from, byte[] buffer) {
		if (rx != null) {
			rx.receiveReliableMessage(from, buffer);
		}
	}

  /**
   * Forwards the sender id and payload of the real-time message.
   */
  public void onUnreliableMessageReceived(RealTimeMessage rtm) {
    onUnreliableMessageReceived(rtm.getSenderParticipantId(), rtm.getMessageData());
  }

	public void onUnreliableMessageReceived(String from, byte[] buffer) {
		if (rx != null) {
			rx.receiveUnreliableMessage(from, buffer);
		}
	}
}
