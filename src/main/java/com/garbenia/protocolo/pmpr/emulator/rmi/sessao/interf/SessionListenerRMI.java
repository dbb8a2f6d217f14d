/*
 * Remote callback that receives every participant's reference once all invited users have logged
 * in. SessionClientImp disposes it on close.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface SessionListenerRMI extends Remote {

    public void dispose() throws RemoteException;

    public void onSessionReady(List<SessionClientRMI> sessionGuests) throws RemoteException;
}
