/*
 * Callback that receives the list of session clients once a session is ready.
 */
package com.garbenia.protocolo.pmpr.sessao;

import java.util.List;

public interface SessionListener {

	public void onSessionReady(List<SessionClient> list);

}
