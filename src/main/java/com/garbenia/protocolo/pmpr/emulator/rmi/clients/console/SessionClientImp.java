/*
 * Wraps a remote SessionClientRMI as a local SessionClient and forwards user lookup and reliable
 * or unreliable sends to it. Exceptions from the remote calls are logged and swallowed, so getUser
 * returns null on failure and a failed send returns without any error.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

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
        String s=null;
        try {
            s=sessionRMI.getUser();
        } catch (Exception ex) {
            Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return s;
    }

    @Override
    public void sendReliableMessage(SessionClient from,byte[] buffer) {
        try {
            // The sender must be a SessionImp so that its remote handle can be passed on. Any
            // other SessionClient type fails the cast with ClassCastException, which the catch
            // logs.
            sessionRMI.sendReliableMessage(((SessionImp)from).getSessionClientRMI(),buffer);
        } catch (Exception ex) {
            Logger.getLogger(com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendUnreliableMessage(SessionClient from,byte[] buffer) {
        try {
            sessionRMI.sendUnreliableMessage(((SessionImp)from).getSessionClientRMI(),buffer);
        } catch (Exception ex) {
            Logger.getLogger(com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public SessionClientRMI getSessionClientRMI(){
        return sessionRMI;
    }
    
    @Override
    public void closeSession() {
        // Only drops the reference. Later calls on this object hit a NullPointerException inside
        // their try block and only log it.
        sessionRMI=null;
    }
}
