/*
 * A Scheduler whose methods all do nothing; run returns at once, and getNodeOrderedList always
 * gives an empty list.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;

import java.util.Collections;
import java.util.List;

public class SchedulerDummy implements Scheduler {

	
	SchedulerDummy() { }

	@Override
	public void nextAction() { }

	@Override
	public void dispose() { }

	@Override
	public void receive(String from, ProtocolBuffer buffer) { }

	@Override
	public void getNewServer() { }

	@Override
	public void run() { }

	@Override
	public void stop(boolean wait) { }

	@Override
	public void nextAction(int id) { }

	@Override
	public void onNodeOffLine(Node node) { }

	/**
	 * EMPTY_LIST is immutable, so callers that try to add to it get UnsupportedOperationException.
	 */
	@Override
	public List<Node> getNodeOrderedList() { return Collections.EMPTY_LIST; }

	@Override
	public void restartProcess() {	}

	
}
