/*
 * Adapts incoming RMI message callbacks to the protocol's Rx receiver, replacing the remote sender
 * with its user name. Every failure, including one in the remote getUser call, is caught and
 * logged, so that message is dropped and the caller sees no error.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.Rx;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.RxRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;

import java.util.logging.Level;
import java.util.logging.Logger;

//Cliente
public class RxImp implements RxRMI {

    /**
     * Set to null by dispose; messages that arrive afterwards fail inside the try block and are
     * only logged.
     */
    private Rx rx;

    public RxImp(Rx rx) {
        this.rx = rx;
    }

    @Override
    public void receiveReliableMessage(SessionClientRMI from, byte[] buffer) {
        try {
            rx.receiveReliableMessage(from.getUser(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(RxImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void receiveUnreliableMessage(SessionClientRMI from, byte[] buffer) {
        try {
            rx.receiveUnreliableMessage(from.getUser(), buffer);
        } catch (Exception ex) {
            Logger.getLogger(RxImp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public void dispose() {
       this.rx = null;
    }
}
