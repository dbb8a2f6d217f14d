/*
 * Per-user record held by SessionManagerImp. It keeps the invited name as id, whether that user
 * has logged in, and the remote client reference, which stays null until login.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp;

import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;

import java.rmi.RemoteException;

public class SessionVO {

    private SessionClientRMI session;
    private boolean logged = Boolean.FALSE;
    private String id;

    public SessionVO(String id) throws RemoteException {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public void setSession(SessionClientRMI session) throws RemoteException {
        this.session = session;
    }

    public SessionClientRMI getSession() {
        return session;
    }

    /**
     * Used only where the static type is SessionVO. Ids are compared ignoring case, the result is
     * false when this id is null, and a null argument throws NullPointerException.
     */
    public boolean equals(SessionVO s) {
        return this.id != null && id.equalsIgnoreCase(s.getId());
    }
}
