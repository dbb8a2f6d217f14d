/*
 * Represents one remote participant as a session client. Its user is the participant id, and each
 * send goes to the shared adapter with this participant as the target.
 */
package com.garbenia.games.capsracing.android.network;

import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.google.android.gms.games.multiplayer.Participant;

public class SessionClientImp implements SessionClient {
	private Participant participant;
	private PMPRAdapter adapter;

	public SessionClientImp(Participant participant, PMPRAdapter adapter) {
		this.participant = participant;
		this.adapter = adapter;
	}

	@Override
	public String getUser() {
		return participant.getParticipantId();
	}

	@Override
	public void sendReliableMessage(SessionClient from, byte[] buffer) {
		adapter.sendReliableMessage(from, participant, buffer);
	}

	@Override
	public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
		adapter.sendUnreliableMessage(from, participant, buffer);
	}

	/**
	 * Drops both references, so any later send or getUser call on this client fails with a
	 * NullPointerException.
	 */
	@Override
	public void closeSession() {
		participant = null;
		adapter = null;
	}
}
