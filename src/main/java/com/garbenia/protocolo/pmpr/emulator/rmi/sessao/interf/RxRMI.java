/*
 * Local, non-remote receiver. SessionClientImp hands it each incoming buffer with its sender and
 * disposes it on close.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

public interface RxRMI {

    public void dispose();

    public void receiveReliableMessage(SessionClientRMI from, byte[] buffer);

    public void receiveUnreliableMessage(SessionClientRMI from, byte[] buffer);
}
