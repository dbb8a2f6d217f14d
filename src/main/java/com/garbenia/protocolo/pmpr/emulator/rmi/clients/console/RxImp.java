/*
 * Adapts a local Rx receiver to the remote RxRMI callback. Each incoming reliable or unreliable
 * message goes to the wrapped Rx with the sender's user name in place of its remote session
 * handle. Exceptions, including those from the remote getUser call, are logged at SEVERE and not
 * rethrown, so the remote caller does not receive them.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.Rx;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.RxRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RxImp implements RxRMI {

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
        rx = null;
    }
}
