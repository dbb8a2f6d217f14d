/*
 * Task that points a node at a new active server and, only when restarting is allowed, also turns
 * the node passive. Callers set the server id, the restart flag and the sequence before the task
 * runs. execute consumes the restart flag, so a later run without a fresh setter call only updates
 * the server id.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.util.Task;

public class ChangeActiveServerTask implements Task {

	private NodeLocal node;
	private String newServerId;
	private boolean okToRestartProcess = false;
	/**
	 * Stays -1 until a caller sets it; the task itself never reads it.
	 */
	private long sequence = -1;

	public ChangeActiveServerTask(NodeLocal node) {
		this.node = node;
	}

	@Override
	public boolean execute() {
		node.setNewServer(newServerId);
		if (okToRestartProcess) {
			node.passive(okToRestartProcess);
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

	public void setNewServerId(String newServerId) {
		this.newServerId = newServerId;

	}

	@Override
	public void dispose() {
		node = null;
		newServerId = null;
	}

	/**
	 * @return the sequence
	 */
	public long getSequence() {
		return sequence;
	}

	/**
	 * @param sequence
	 *            the sequence to set
	 */
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
}
