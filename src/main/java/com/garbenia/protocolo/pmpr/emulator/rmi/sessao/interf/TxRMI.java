/*
 * Remote message entry points. SessionClientImp delivers each buffer with its sender to every
 * registered local receiver.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TxRMI extends Remote {

    public void sendReliableMessage(SessionClientRMI from, byte[] buffer) throws RemoteException;

    public void sendUnreliableMessage(SessionClientRMI from, byte[] buffer) throws RemoteException;
}
