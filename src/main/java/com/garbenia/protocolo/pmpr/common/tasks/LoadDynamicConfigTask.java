/*
 * Task that only asks the node to reload its dynamic configuration; execute reports success on
 * every run.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.util.Task;

public class LoadDynamicConfigTask implements Task {

	private NodeLocal node;

	public LoadDynamicConfigTask(NodeLocal node) {
		this.node = node;
	}

	@Override
	public boolean execute() {
		node.loadDynamicConfig();
		return true;
	}

	@Override
	public void dispose() {
		node = null;
	}
}
