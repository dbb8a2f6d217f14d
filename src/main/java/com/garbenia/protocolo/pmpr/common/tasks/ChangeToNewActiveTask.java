/*
 * Same switch to active, except the node reloads its dynamic configuration first, so listeners are
 * notified after the load.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;

public class ChangeToNewActiveTask extends ChangeToActiveTask {

	public ChangeToNewActiveTask(NodeLocal node) {
		super(node);
	}

	@Override
	public boolean execute() {
		getNode().loadDynamicConfig();
		return super.execute();
	}
}
