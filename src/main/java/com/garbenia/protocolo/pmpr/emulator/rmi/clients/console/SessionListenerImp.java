/*
 * Receives the remote session-ready callback, wraps each remote client handle in a
 * SessionClientImp in the same order, and passes the new list to the local SessionListener.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionListenerRMI;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class SessionListenerImp implements SessionListenerRMI {

    private SessionListener sessionListener;

    public SessionListenerImp(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onSessionReady(List<SessionClientRMI> clients) throws RemoteException {
        List<SessionClient> aux = new ArrayList<SessionClient>();
        for (SessionClientRMI sc : clients) {
            aux.add(new SessionClientImp(sc));
        }
        // An empty client list still produces a call with an empty list. After dispose, the null
        // listener makes this call throw NullPointerException.
        sessionListener.onSessionReady(aux);
    }

    @Override
    public void dispose() {
        sessionListener = null;
    }
}
