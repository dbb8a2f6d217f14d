/*
 * Starts the game as cliente_3, a guest set up like Node2 but with ground_3.PNG as its common
 * texture. The NodeLocal is kept only in a local variable and reaches the game through setNode. No
 * failure callbacks are overridden here.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Node3 extends GameTest {

    public static void main(String[] args) {
        GameTest app = new Node3();
        app.startGame(app);
    }

    @Override
    public void simpleInitApp() {
        super.simpleInitApp();

        try {
            setCommonBrickTexture("ground_3.PNG");
            setMyBrickTexture("ground_3.png");

            SessionRMI session = new com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp("localhost",
                    "4080", "cliente_3");

            // SessionImp later casts this same object to SessionClientRMI, so it must implement
            // both session interfaces.
            NodeLocal node = new NodeLocal(new SessionImp((com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp) session));
            node.setNodeData(getNodeData());
            node.registerProtocolListener(this);
            setNode(node);

            session.login();//vou ouvir quem começar a seção

        } catch (RemoteException ex) {
            Logger.getLogger(Node3.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
