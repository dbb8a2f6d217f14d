/*
 * Checks that a passive switch asked of a NodeLocal before its DataBroadcastManager exists is held
 * back and not lost. The listener sees no onChangeToPassive on a frame without the manager, and
 * exactly one on the first frame after the manager is set.
 */
package com.garbenia.protocolo.pmpr.common;

import com.garbenia.protocolo.pmpr.emulator.rmi.clients.console.SessionImp;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp;
import com.garbenia.protocolo.pmpr.protocol.DataBroadcastManager;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

public class NodeLocalTest {

    @Test
    public void tasksQueuedBeforeTheManagersExistWaitForThem() throws Exception {
        // Unexported in finally, so the RMI runtime does not keep this client exported after the
        // test.
        SessionClientImp client = new SessionClientImp("localhost", "4080", "solo");
        try {
            NodeLocal node = new NodeLocal(new SessionImp(client));
            AtomicInteger passive = new AtomicInteger();
            // A dynamic proxy stands in for the listener and counts only its onChangeToPassive
            // calls.
            node.registerProtocolListener((ProtocolListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ProtocolListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onChangeToPassive")) {
                            passive.incrementAndGet();
                        }
                        return null;
                    }));
            // onSessionReady queues this first, then creates the managers; a frame may come between
            node.passive(false);
            node.update(Constants.DUMMY_TPF, null);
            assertEquals(0, passive.get());
            // The manager is started, stopped at once and set into the private dbm field by
            // reflection, so the next update finds a manager in place.
            DataBroadcastManager dbm = DataBroadcastManager.start(node, new ArrayList<>(List.of(new SessionImp(client))));
            dbm.stop(true);
            Field field = NodeLocal.class.getDeclaredField("dbm");
            field.setAccessible(true);
            field.set(node, dbm);
            node.update(Constants.DUMMY_TPF, null);
            assertEquals(1, passive.get());
        } finally {
            UnicastRemoteObject.unexportObject(client, true);
        }
    }
}
