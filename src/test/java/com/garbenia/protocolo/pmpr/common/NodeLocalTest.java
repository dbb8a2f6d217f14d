package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.emulator.rmi.clients.console.SessionImp;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp;
import org.junit.Test;

import java.rmi.server.UnicastRemoteObject;

public class NodeLocalTest {

    @Test
    public void tasksQueuedBeforeTheManagersExistWaitForThem() throws Exception {
        SessionClientImp client = new SessionClientImp("localhost", "4080", "solo");
        try {
            NodeLocal node = new NodeLocal(new SessionImp(client));
            // onSessionReady queues this first, then creates the managers; a frame may come between
            node.passive(false);
            node.update(Constants.DUMMY_TPF, null);
        } finally {
            UnicastRemoteObject.unexportObject(client, true);
        }
    }
}
