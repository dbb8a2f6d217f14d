/*
 * A closable session client that extends Tx and exposes its user string.
 */
package com.garbenia.protocolo.pmpr.sessao;

import com.garbenia.protocolo.pmpr.common.Tx;

public interface SessionClient extends Tx{
	
	void closeSession();
	
	String getUser();

}
