/*
 * Remote view of a session client: its user name plus the TxRMI send methods.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionClientRMI extends Remote, TxRMI {

    public String getUser() throws RemoteException;
}
