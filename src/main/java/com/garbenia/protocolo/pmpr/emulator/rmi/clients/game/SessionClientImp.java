/*
 * Presents a remote session member as a protocol SessionClient by forwarding each call to its
 * SessionClientRMI stub. Remote failures are logged, not thrown: getUser then returns null and a
 * send is lost without notice.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionClientImp implements SessionClient {

    private SessionClientRMI sessionRMI;

    public SessionClientImp(SessionClientRMI sessionRMI) {
        this.sessionRMI = sessionRMI;
    }

    @Override
    public String getUser() {
        String s = null;
        try {
            s = sessionRMI.getUser();
        } catch (Exception ex) {
            Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return s;
    }

    /**
     * from must be a SessionImp, because its RMI client is what gets passed on; any other
     * SessionClient causes a ClassCastException that the catch only logs.
     */
    @Override
    public void sendReliableMessage(SessionClient from, byte[] buffer) {
        try {
            sessionRMI.sendReliableMessage(((SessionImp)from).getSessionClientRMI(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
        try {
            sessionRMI.sendUnreliableMessage(((SessionImp)from).getSessionClientRMI(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    public SessionClientRMI getSessionClientRMI() {
        return sessionRMI;
    }

    /**
     * Only drops the stub reference; nothing is sent to the remote side.
     */
    @Override
    public void closeSession() {
        this.sessionRMI = null;
    }
}
