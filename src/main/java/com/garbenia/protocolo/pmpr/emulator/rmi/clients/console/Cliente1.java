/*
 * Launcher of the first test client: initialize sets a static config on its node data and invites
 * cliente_2 and cliente_3, so those two must log in to join. main runs the client on its own
 * thread, hands that thread to the client so stop can join it, and then waits for it.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe de teste principal do protocolo via RMI.
 */
public class Cliente1 extends Cliente {

	public Cliente1(String server, String port, String user)
			throws RemoteException {
		super(server, port, user);
	}

	@Override
	public void initialize() {
		NodeLocal node = getNode();
		((NodeDataTeste) node.getNodeData()).setStaticCfg("Teste static  config!!!");
		List<String> list = new ArrayList<String>();
		list.add("cliente_2");
		list.add("cliente_3");
		inviteGuests(list);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws RemoteException {
		SessionRMI client1 = new Cliente1("localhost", "4080", "cliente_1");
		Thread t = new Thread((Runnable) client1);
		((Cliente) client1).setThread(t);
		t.start();
		try {
			// Keeps main alive until the client loop ends.
			t.join();
		} catch (InterruptedException ex) {
			Logger.getLogger(Cliente1.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
