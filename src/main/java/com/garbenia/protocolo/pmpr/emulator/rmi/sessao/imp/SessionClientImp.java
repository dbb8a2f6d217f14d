/*
 * Client side of an RMI session. It finds the remote manager bound as "SessionManagerPMR" in the
 * registry at server:port, then logs in or sends a guest list under its user name, and receives
 * callbacks. Extending UnicastRemoteObject exports the object when it is built, so passing this to
 * the manager gives the manager a remote reference it can call back. Incoming messages and the
 * session-ready callback are forwarded, in registration order, to the local RxRMI and
 * SessionListenerRMI objects. closeSession logs out and then disposes all state.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp;

import com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.Constants;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.RxRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionListenerRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionManagerRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionClientImp extends UnicastRemoteObject implements SessionRMI, SessionClientRMI, SessionListenerRMI {

    /**
     * Manager reference cached after the first successful lookup. Each public call reassigns it
     * from getSessionManager, so a failed lookup leaves it null and the next call tries again.
     */
    private SessionManagerRMI serverMgr;
    /**
     * Receivers fed by both send methods. Dispose sets this to null, as it does the listener list.
     */
    private List<RxRMI> receiveList = new ArrayList<>();
    private List<SessionListenerRMI> sessionListenerList = new ArrayList<>();
    private String server;
    private String port;
    private String user;

    public SessionClientImp(String server, String port, String user) throws RemoteException {
        this.server = server;
        this.port = port;
        this.user = user;
    }

    @Override
    public void login() {
        // The manager matches this client by getUser against the names it was invited with. A user
        // who was not invited is ignored without any error reaching this side.
        serverMgr = getSessionManager();

        if (serverMgr != null) {
            try {
                serverMgr.login(this);
            } catch (RemoteException ex) {
                Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void logout() {
        serverMgr = getSessionManager();

        if (serverMgr != null) {
            try {
                // Only the name is sent. Any exception, not just RemoteException, is logged, so
                // closeSession always goes on to dispose.
                serverMgr.logout(getUser());
            } catch (Exception ex) {
                Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void inviteGuests(List<String> guests) {
        serverMgr = getSessionManager();
        if (serverMgr != null) {
            try {
                // The manager replaces any pending invitation and records this client as the first
                // participant, already logged in.
                serverMgr.inviteGuests(this, guests);
            } catch (RemoteException ex) {
                Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void sendReliableMessage(SessionClientRMI from, byte[] buffer) throws RemoteException {
        // The receiver methods declare no checked exception. A runtime exception from one receiver
        // ends the loop, and later receivers miss the buffer.
        for (RxRMI r : receiveList) {
            r.receiveReliableMessage(from, buffer);
        }
    }

    @Override
    public void sendUnreliableMessage(SessionClientRMI from, byte[] buffer) throws RemoteException {
        for (RxRMI r : receiveList) {
            r.receiveUnreliableMessage(from, buffer);
        }
    }

    @Override
    public void registerReceiveListener(RxRMI receive) {
        receiveList.add(receive);
    }

    @Override
    public String getUser() throws RemoteException {
        return user;
    }

    @Override
    public void closeSession() {
        // Logout must run first because it reads user, and dispose sets user to null.
        logout();
        dispose();
    }

    private SessionManagerRMI getSessionManager() {
        SessionManagerRMI serverMgr = null;
        try {
            if (this.serverMgr != null) {
                serverMgr = this.serverMgr;
            } else {
                // Sets the policy property and installs a SecurityManager once for the whole JVM.
                // Later lookups reuse whatever manager is already installed.
                System.setProperty("java.security.policy", Constants.FILE_POLICY_PATH);
                if (System.getSecurityManager() == null) {
                    System.setSecurityManager(new SecurityManager());
                }
                // The name must match the one SessionManagerImp.startServer binds. A non-numeric
                // port throws NumberFormatException here.
                Remote r = LocateRegistry.getRegistry(server, Integer.parseInt(port)).lookup("SessionManagerPMR");

                r = (SessionManagerRMI) r;
                serverMgr = (SessionManagerRMI) r;
            }
        } catch (Exception ex) {
            // Any failure is logged and null is returned: a bad port, an unreachable registry or
            // an unbound name. Callers then skip their remote call.
            Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return serverMgr;
    }

    @Override
    public void onSessionReady(List<SessionClientRMI> list) throws RemoteException {
        // Called by the manager's notifySessionReady with the references of all participants, this
        // client included.
        for (SessionListenerRMI sl : sessionListenerList) {
            sl.onSessionReady(list);
        }
    }

    @Override
    public void registerOnSessionReadyListener(SessionListenerRMI sessionListener) {
        this.sessionListenerList.add(sessionListener);
    }

    @Override
    public void dispose() {

        // Dispose must be the last call on this object. Both lists become null, so a later
        // register or forward throws NullPointerException.
        server = null;
        port = null;
        user = null;
        serverMgr = null;

        for (RxRMI r : receiveList) {
            r.dispose();
        }

        receiveList.clear();
        receiveList = null;

        // Each listener's dispose is a remote call. A failure is logged so that the remaining
        // listeners are still disposed.
        for (SessionListenerRMI sl : sessionListenerList) {
            try {
                sl.dispose();
            } catch (RemoteException ex) {
                Logger.getLogger(SessionClientImp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        sessionListenerList.clear();
        sessionListenerList = null;
    }

}
