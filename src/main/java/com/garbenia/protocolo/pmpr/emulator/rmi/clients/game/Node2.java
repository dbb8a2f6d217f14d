/*
 * Starts the game as cliente_2, a guest that logs in to the session service on localhost port 4080
 * and waits to be invited instead of inviting. Unlike Node1, it connects whatever the multiplayer
 * constant says, and it sets a common brick texture, so its static configuration payload is not
 * empty. A RemoteException during setup is only logged.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Node2 extends GameTest {

    private NodeLocal node;

    public static void main(String[] args) {
        GameTest app = new Node2();
        app.startGame(app);
    }

    @Override
    public void simpleInitApp() {
        super.simpleInitApp();

        try {
            setCommonBrickTexture("ground_4.PNG");
            setMyBrickTexture("ground_3.png");

            SessionRMI session = new com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp("localhost",
                    "4080", "cliente_2");

            // All wiring is finished before login, so the node is ready when the session starts.
            node = new NodeLocal(new SessionImp((com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp) session));
            node.setNodeData(getNodeData());
            node.registerProtocolListener(this);
            setNode(node);

            session.login();//vou ouvir quem começar a seção

        } catch (RemoteException ex) {
            Logger.getLogger(Node2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both failure callbacks pass 10000 to setWaitToStop, as Node1 does.
     */
    @Override
    public void onServerDown(Node server) {
        //o servidor caiu, o sistema esta fechando
        node.getControlManager().setWaitToStop(10000L);
    }

    @Override
    public void onClientDown(Node client) {
        //um cliente caiu
        node.getControlManager().setWaitToStop(10000L);
    }
}
