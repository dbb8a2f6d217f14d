/*
 * Task that makes a node the active server: it blocks broadcasting in both directions, marks the
 * node active with its own id as the active server, clears any pending new server, and only then
 * tells every registered listener. Listeners get the restart flag once, since it is reset after
 * each run.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.util.Task;

public class ChangeToActiveTask implements Task {

	private NodeLocal node;

	/**
	 * Package-visible, unlike the other fields; otherwise set through setOkToRestartProcess.
	 */
	boolean okToRestartProcess = false;

	public ChangeToActiveTask(NodeLocal node) {
		this.node = node;
	}

	@Override
	public boolean execute() {
		node.setReceiveFromBroadcastBlocked(true);
		node.setBroadcastBlocked(true);
		node.setActive(true);
		node.setActiveServerId(node.getId());
		node.setNewServer(null);
		for (ProtocolListener p : node.getProtocolListenerList()) {
			p.onChangeToActive(node, okToRestartProcess);
		}
		okToRestartProcess = false;
		return true;
	}

	/**
	 * @param okToRestartProcess
	 *            the okToRestartProcess to set
	 */
	public void setOkToRestartProcess(boolean okToRestartProcess) {
		this.okToRestartProcess = okToRestartProcess;
	}

	/**
	 * @return the node
	 */
	public NodeLocal getNode() {
		return node;
	}

	@Override
	public void dispose() {
		node = null;
	}
}
