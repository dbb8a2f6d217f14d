/*
 * Contract a session relies on to send reliable or unreliable bytes to a participant, close the
 * session, register a ready listener and report user and room.
 */
package com.garbenia.games.capsracing.android.network;

import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.google.android.gms.games.multiplayer.Participant;

public interface PMPRAdapter {
	void sendReliableMessage(SessionClient client, Participant p, byte[] buffer);
	void sendUnreliableMessage(SessionClient client, Participant p, byte[] buffer);
	void closeSession();
	void registerOnSessionReadyListener(SessionListenerImp sessionListener);
	String getUser(); 
	String getRoomId();
}
