/*
 * Task that demotes a node: if it is active, broadcasting is blocked both ways, the active server
 * id is changed and the node is marked passive. Listeners are notified in every case, even when
 * the node was already passive. The restart flag reaches the listeners once and is reset after
 * each run.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.util.Task;

public class ChangeToPassiveTask implements Task {

	private NodeLocal node;
	private boolean okToRestartProcess = false;

	public ChangeToPassiveTask(NodeLocal node) {
		this.node = node;
	}

	@Override
	public boolean execute() {
		if (node.isActive()) {
			node.setReceiveFromBroadcastBlocked(true);
			node.setBroadcastBlocked(true);
			node.changeActiveServerId();
			node.setActive(false);
		}
		for (ProtocolListener p : node.getProtocolListenerList()) {
			p.onChangeToPassive(node, okToRestartProcess);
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

	@Override
	public void dispose() {
		node = null;
	}
}
