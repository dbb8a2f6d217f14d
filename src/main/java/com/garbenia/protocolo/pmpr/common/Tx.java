/*
 * Sends a byte payload to a given session, either reliably or unreliably, as the send side of Rx.
 */
package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.sessao.SessionClient;

public interface Tx {

	public void sendUnreliableMessage(SessionClient session, byte[] data);

	public void sendReliableMessage(SessionClient session, byte[] data);
}
