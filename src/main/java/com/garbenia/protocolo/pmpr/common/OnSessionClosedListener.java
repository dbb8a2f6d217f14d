package com.garbenia.protocolo.pmpr.common;

/**
 * Callback that receives the local node whose control session was closed.
 */
public interface OnSessionClosedListener
{
        //tratamento para o evento chamado quando a sessão de controle é fechada
	public void execute(NodeLocal node);
}
