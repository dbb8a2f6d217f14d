/*
 * Server that holds one pending session at a time. inviteGuests replaces the participants with the
 * inviter, marked logged in, plus one unlogged entry per invited name, kept both in a list and in
 * a map keyed by name. Each matching login marks its entry and stores the caller's remote
 * reference. When every list entry is logged in, each participant gets onSessionReady with all
 * references and the list is emptied. The remote methods are synchronized, so concurrent RMI calls
 * update the counts one at a time.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp;

import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionListenerRMI;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionManagerRMI;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionManagerImp extends UnicastRemoteObject implements SessionManagerRMI {

    /**
     * The inviter comes first, then the invited names in the order given. This is the order of the
     * list each participant receives.
     */
    private List<SessionVO> guests = new ArrayList<>();
    /**
     * Keyed by exact user name. A name invited twice gets two list entries but only one map entry,
     * so only one of them can be marked logged in.
     */
    private Map<String, SessionVO> sessionListenerList = new TreeMap<>();

    public SessionManagerImp(int port) throws RemoteException {
        super(port);
    }

    public static void startServer(int port) throws RemoteException {
        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Iniciando o server...");

        SessionManagerImp server = new SessionManagerImp(port);

        // The registry is created on the same port the object is exported on. Creation fails if
        // that port is already in use.
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind("SessionManagerPMR", server);

        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Server inicializado!");
    }

    @Override
    public synchronized void inviteGuests(SessionClientRMI sessionClient, List<String> guests) throws RemoteException {
        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Recebendo lista de convidados de {0} com {1} convidados.", new Object[]{sessionClient.getUser(), guests.size()});

        // Clearing both collections discards any earlier pending session.
        this.guests.clear();
        sessionListenerList.clear();

        SessionVO userSession = new SessionVO(sessionClient.getUser());
        userSession.setSession(sessionClient);
        userSession.setLogged(Boolean.TRUE);

        this.guests.add(userSession);
        sessionListenerList.put(userSession.getId(), userSession);

        for (String user : guests) {
            SessionVO userSession1 = new SessionVO(user);
            this.guests.add(userSession1);
            sessionListenerList.put(userSession1.getId(), userSession1);
        }

        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Lista de convidados de {0} cadastrada com sucesso!", sessionClient.getUser());
    }

    @Override
    public synchronized void login(SessionClientRMI sessionClient) throws RemoteException {
        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Usuário {0} solicitando acesso...", sessionClient.getUser());

        SessionVO sessionVO = sessionListenerList.get(sessionClient.getUser());

        if (sessionVO != null) {

            sessionVO.setLogged(Boolean.TRUE);
            sessionVO.setSession(sessionClient);

            // Example: an inviter with two guests gives a list size of 3. The inviter already
            // counts as logged in, so the third login makes logged equal 3 and triggers the
            // notification.
            int logged = 0;
            for (SessionVO s : guests) {
                if (s.isLogged()) {
                    logged++;
                }
            }

            if (logged == guests.size()) {
                notifySessionReady();
                // Runs only if every notification succeeded. Once the list is empty, a later login
                // of a name still in the map counts 0 against size 0 and notifies an empty list.
                guests.clear();
            }

            Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Usuário {0} logado!", sessionClient.getUser());
        }
    }

    @Override
    public synchronized void logout(String user) throws RemoteException {
        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "User {0} logout!", user);
        // An unknown name gives null, and removing null from the list changes nothing. List.remove
        // uses equals(Object), which SessionVO does not override, so the entry is matched by
        // identity.
        SessionVO sessionVO = sessionListenerList.remove(user);
        guests.remove(sessionVO);
    }

    private void notifySessionReady() throws RemoteException {
        Logger.getLogger(SessionManagerImp.class.getName()).log(Level.INFO, "Todos os usuários se conectaram a sessão ccom sucesso.");
        List<SessionClientRMI> lista = new ArrayList<>();

        // The list is built before any callback, so every participant receives the same list.
        for (SessionVO sVO : guests) {
            lista.add(sVO.getSession());
        }

        // The cast works for clients that also implement SessionListenerRMI, as SessionClientImp
        // does. A RemoteException here stops the remaining callbacks and propagates to the login
        // caller.
        for (SessionClientRMI s : lista) {
            ((SessionListenerRMI) s).onSessionReady(lista);
        }
    }

    public static void main(String[] args) throws RemoteException {
        startServer(4080);
    }

    @Override
    protected void finalize() throws Throwable {
        guests.clear();
        sessionListenerList.clear();
        super.finalize();
    }
}
