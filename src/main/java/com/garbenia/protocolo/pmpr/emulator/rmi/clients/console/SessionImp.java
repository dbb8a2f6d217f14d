/*
 * Adapts a remote SessionRMI to the local Session and SessionClient interfaces. Local Rx and
 * SessionListener objects are wrapped in RxImp and SessionListenerImp before registration, so the
 * remote side calls back into them through those adapters. The user and send calls cast the stored
 * SessionRMI to SessionClientRMI, so the remote object must implement both interfaces. A failed
 * cast in those calls is caught and logged like any remote error.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.Rx;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;
import com.garbenia.protocolo.pmpr.sessao.Session;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionImp implements Session,SessionClient {

    private SessionRMI sessionRMI;

    public SessionImp(SessionRMI sessionRMI) {
        this.sessionRMI = sessionRMI;
    }

    @Override
    public void closeSession() {
        // The remote close runs before the reference is dropped. After this, closeSession and the
        // register methods throw NullPointerException to the caller, because they have no try
        // block.
        sessionRMI.closeSession();
        sessionRMI = null;
    }

    @Override
    public void registerReceiveListener(Rx receive) {
        sessionRMI.registerReceiveListener(new RxImp(receive));
    }

    @Override
    public void registerOnSessionReadyListener(SessionListener onSessionReady) {
        sessionRMI.registerOnSessionReadyListener(new SessionListenerImp(onSessionReady));
    }

    @Override
    public String getUser() {
        String s;
        try {
            s = ((SessionClientRMI)sessionRMI).getUser();
        } catch (Exception ex) {
            Logger.getLogger(SessionImp.class.getName()).log(Level.SEVERE, null, ex);
            s=null;
        }
        return s;
    }

    @Override
    public void sendReliableMessage(SessionClient from, byte[] buffer) {
        try {
            ((SessionClientRMI)sessionRMI).sendReliableMessage(((SessionImp)from).getSessionClientRMI(),buffer);
        } catch (Exception ex) {
            Logger.getLogger(com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.SessionImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
        try {
            ((SessionClientRMI)sessionRMI).sendUnreliableMessage(((SessionImp)from).getSessionClientRMI(),buffer);
        } catch (Exception ex) {
            Logger.getLogger(com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.SessionImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public SessionClientRMI getSessionClientRMI(){
        // Unlike the send and user methods, this cast is not inside a try block. A SessionRMI that
        // is not a SessionClientRMI therefore throws ClassCastException straight to the caller.
        return (SessionClientRMI) sessionRMI;
    }
}
