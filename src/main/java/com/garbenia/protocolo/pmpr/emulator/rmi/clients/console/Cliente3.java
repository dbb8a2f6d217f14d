/*
 * Launcher of the guest test client cliente_3, which logs in during initialize instead of inviting
 * others. main starts the client thread and returns without joining it.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;

import java.rmi.RemoteException;

public class Cliente3 extends Cliente {

	public Cliente3(String server, String port, String user)
			throws RemoteException {
		super(server, port, user);
	}

	@Override
	public void initialize() {
		login();
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws RemoteException {
		SessionRMI client3 = new Cliente3("localhost", "4080",
				"cliente_3");
		Thread t = new Thread((Runnable) client3);
		((Cliente) client3).setThread(t);
		t.start();
	}
}
