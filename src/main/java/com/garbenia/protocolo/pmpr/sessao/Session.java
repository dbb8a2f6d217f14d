/*
 * Contract for a closable session accepting a receive listener and a session-ready listener.
 */
package com.garbenia.protocolo.pmpr.sessao;

import com.garbenia.protocolo.pmpr.common.Rx;

public interface Session {

	public abstract void closeSession();

	public abstract void registerReceiveListener(Rx listener);

	public abstract void registerOnSessionReadyListener(SessionListener ol);
}
