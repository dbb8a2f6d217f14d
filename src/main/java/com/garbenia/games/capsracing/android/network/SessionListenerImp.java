/*
 * Bridges the adapter's ready callback to the protocol listener. Each participant becomes a client
 * that sends through the adapter.
 */
package com.garbenia.games.capsracing.android.network;

import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class SessionListenerImp{
    private SessionListener sessionListener;
    private PMPRAdapter adapter;

    public SessionListenerImp(SessionListener sessionListener, PMPRAdapter adapter) {
        this.sessionListener = sessionListener;
        this.adapter = adapter;
    }

    public void onSessionReady(List<Participant> list){
        // A null or empty participant list produces no callback at all.
        if(list != null && list.size() != 0){
            List<SessionClient> aux = new ArrayList<SessionClient>();
            for(Participant p : list){
                aux.add(new SessionClientImp(p, adapter));
            }
            sessionListener.onSessionReady(aux);
        }
    }

    /**
     * Drops both references. Call this only once no further ready events will arrive.
     */
    public void dispose(){
        this.sessionListener = null;
        this.adapter = null;
    }
}
