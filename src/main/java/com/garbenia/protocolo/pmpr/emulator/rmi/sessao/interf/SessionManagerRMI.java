/*
 * Remote contract of the session manager. It registers an inviter with its guest names, logs a
 * client in by its user name, and drops a user by name.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface SessionManagerRMI extends Remote {

    public void inviteGuests(SessionClientRMI muligamer, List<String> guestList) throws RemoteException;

    public void login(SessionClientRMI muligamer) throws RemoteException;

    public void logout(String user) throws RemoteException;
}
