/*
 * Forwards the remote session-ready notification to the protocol's SessionListener after wrapping
 * each remote member in a SessionClientImp, keeping the list order; an empty list is passed on as
 * an empty list.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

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
    public void onSessionReady(List<SessionClientRMI> list) throws RemoteException {
        // A new list is built, so the listener never holds the remote list itself.
        List<SessionClient> aux = new ArrayList<>();
        for (SessionClientRMI sc : list) {
            aux.add(new SessionClientImp(sc));
        }
        sessionListener.onSessionReady(aux);
    }

    /**
     * Only drops the listener reference.
     */
    @Override
    public void dispose() {
       this.sessionListener = null;
    }
}
