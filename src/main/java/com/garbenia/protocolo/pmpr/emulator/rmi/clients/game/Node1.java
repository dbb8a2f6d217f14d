/*
 * Starts the game as cliente_1, the node that opens the session: it connects to the session
 * service on localhost port 4080 and invites cliente_2 and cliente_3. It sets only its own brick
 * texture and no common one. The multiplayer setup runs only when
 * Constants.DISABLE_MULTIPLAYER_MODE is false. A RemoteException during setup is logged and setup
 * stops there.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Node1 extends GameTest {

    private NodeLocal node;

    public static void main(String[] args) {
        GameTest app = new Node1();
        app.startGame(app);
    }

    @Override
    public void simpleInitApp() {
        super.simpleInitApp();

        //multiplayer
        if (!Constants.DISABLE_MULTIPLAYER_MODE) {
            try {
                setMyBrickTexture("ground_2.png");

                SessionRMI session = new com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp("localhost",
                        "4080", "cliente_1");

                // The node data and listener are attached and the node is handed to the game
                // before the invitation is sent, so session events that follow find them in place.
                node = new NodeLocal(new SessionImp((com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp) session));
                node.setNodeData(getNodeData());
                node.registerProtocolListener(this);
                setNode(node);

                List<String> list = new ArrayList<>();
                list.add("cliente_2");
                list.add("cliente_3");

                session.inviteGuests(list);

            } catch (RemoteException ex) {
                Logger.getLogger(Node1.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Server and client failures are handled alike: each passes 10000 to setWaitToStop on the
     * node's control manager.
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
