/*
 * Wraps the local node's remote session for the protocol, serving both as its Session and as the
 * SessionClient that stands for the local user. Listener registration wraps the protocol's
 * receiver and ready listener in RxImp and SessionListenerImp before handing them to the remote
 * session. The SessionClient methods cast the held SessionRMI to SessionClientRMI, so the object
 * passed in must implement both interfaces. Failures in those methods are logged rather than
 * thrown.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.Rx;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;
import com.garbenia.protocolo.pmpr.sessao.Session;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionImp implements Session, SessionClient {

    private SessionRMI sessionRMI;

    public SessionImp(SessionRMI sessionRMI) {
        this.sessionRMI = sessionRMI;
    }

    /**
     * Closes the remote session first, then drops the reference.
     */
    @Override
    public void closeSession() {
        sessionRMI.closeSession();
        this.sessionRMI = null;
    }

    @Override
    public void registerReceiveListener(Rx receive) {
        sessionRMI.registerReceiveListener(new RxImp(receive));
    }

    @Override
    public void registerOnSessionReadyListener(SessionListener sessionListener) {
        sessionRMI.registerOnSessionReadyListener(new SessionListenerImp(sessionListener));
    }

    /**
     * Returns null when the cast or the remote call fails.
     */
    @Override
    public String getUser() {
        String user;
        try {
            user = ((SessionClientRMI) sessionRMI).getUser();
        } catch (Exception ex) {
            Logger.getLogger(SessionImp.class.getName()).log(Level.SEVERE, null, ex);
            user = null;
        }
        return user;
    }

    /**
     * Sends on behalf of the given sender's RMI client, which requires from to be a SessionImp.
     */
    @Override
    public void sendReliableMessage(SessionClient from, byte[] buffer) {
        try {
            ((SessionClientRMI) sessionRMI).sendReliableMessage(((SessionImp) from).getSessionClientRMI(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(SessionImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
        try {
            ((SessionClientRMI) sessionRMI).sendUnreliableMessage(((SessionImp) from).getSessionClientRMI(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(SessionImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public SessionClientRMI getSessionClientRMI() {
        return (SessionClientRMI) sessionRMI;
    }
}
