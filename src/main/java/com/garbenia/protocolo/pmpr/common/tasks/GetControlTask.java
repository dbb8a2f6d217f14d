/*
 * Task that takes control for a node: listeners hear beforeGetControl first, then the node reloads
 * dynamic config, blocks broadcasting both ways and becomes active under its own id. No
 * onChangeToActive event is sent here.
 */
package com.garbenia.protocolo.pmpr.common.tasks;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.util.Task;

public class GetControlTask implements Task {

	private NodeLocal node;

	public GetControlTask(NodeLocal node) {
		this.node = node;
	}

	@Override
	public boolean execute() {
		for (ProtocolListener p : node.getProtocolListenerList()) {
			p.beforeGetControl(node);
		}
		node.loadDynamicConfig();
		node.setReceiveFromBroadcastBlocked(true);
		node.setBroadcastBlocked(true);
		node.setActive(true);
		node.setActiveServerId(node.getId());
		node.setNewServer(null);
		return true;
	}

	@Override
	public void dispose() {
		node = null;
	}
}
