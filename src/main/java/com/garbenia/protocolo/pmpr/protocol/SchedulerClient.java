/*
 * Drives a client node through a fixed sequence of numbered steps against the current server, on a
 * thread started by nextAction. run loops through steps 14 to 19, polling ScheduleActions and
 * sleeping between passes. receive dispatches incoming messages by id and sets the volatile flags
 * that let steps 14, 15 and 19 advance. Step 13 ends a pass, after which ids queued through
 * nextAction(int), such as 21 and 22 from getNewServer and restartProcess, run one by one. stop
 * clears exe so the loop exits at its next check.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerClient implements Scheduler {

	private ControlManager cm;
	private NodeLocal node;
	private volatile Thread thread;
	private List<Node> nodeOrderedList = new ArrayList<Node>();
	/**
	 * Starts at 14, the first client step; once it reaches 13 it stays there, so a later thread
	 * only drains queued ids.
	 */
	private int nextStep = 14;
	private volatile boolean exe = true;
	/**
	 * nextAction(int) is not synchronized, so ids can be added from other threads while run reads
	 * and removes them.
	 */
	private List<Integer> pendentsActions = Collections.synchronizedList(new ArrayList<Integer>());
	private ScheduleActions actions;
	private volatile boolean receiveSynch = false;
	private volatile boolean receivePackResponse = false;
	private volatile boolean receiveCheckResult = false;

	SchedulerClient(ControlManager cm, NodeLocal node) {
		this.cm = cm;
		this.node = node;
		actions = new ScheduleActions(cm, this.node);
	}

	@Override
	public synchronized void nextAction() {
		if (exe) {
			// Each call starts a new thread, but run holds this object's monitor, so such threads
			// execute one after another.
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void nextAction(int id) {
		pendentsActions.add(id);
		nextAction();
	}

	@Override
	public void stop(boolean wait) {
		// The loop checks exe only between steps, so with wait set the join returns after the
		// current step and its sleep finish.
		exe = false;
		if (thread != null && thread.isAlive() && wait) {
			try {
				thread.join();
			} catch (InterruptedException ex) {
				Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	@Override
	public synchronized void run() {
		// Step machine; step 13 ends the current process
		while (exe && nextStep != 13) {

			switch (nextStep) {
			case 14:
				// Resends the synch request every pass until receive sets receiveSynch from
				// message 11.
				if (!receiveSynch) {
					actions.sendSynchWithServer();
				} else {
					nextStep = 15;
				}
				break;

			case 15:
				int nextStepAux = nextStep;

				if (!receivePackResponse) {
					// A false return from sendPackNotifyToServer also moves on, without waiting
					// for a pack response.
					if (!actions.sendPackNotifyToServer()) {
						nextStep = 16;
					}
				} else {
					nextStep = 16;
				}

				System.out.println("\t\treceivePackResponse=" + receivePackResponse + " nextStepPrev=" + nextStepAux
						+ " nextStep=" + nextStep);

				break;

			case 16:
				if (actions.sendInitData()) {
					nextStep = 17;
				}
				break;

			case 17:
				if (actions.isAllInitConfigDataProcessed()) {
					nextStep = 18;
				}
				break;

			case 18:

				if (actions.sendNodeData()) {
					nextStep = 19;
				}

				break;

			case 19:
				// Waits for the result of message 15; the pass then ends at step 13 whatever
				// sendAllPacks returns.
				if (receiveCheckResult) {
					if (actions.sendAllPacks()) {
					}
					nextStep = 13;
				}
				break;

			case 21:
				actions.changeServer(false);
				nextStep = 13;
				break;

			case 22:
				actions.changeServer(true);
				nextStep = 13;
				break;
			}

			if (nextStep != 13) {
				try {
					Thread.sleep(Constants.THREADS_SCHEDULER_LOOP_INTERVAL);
				} catch (InterruptedException ex) {
					Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

		}

		// Each queued id becomes the next step and run is re-entered on the same thread, which
		// already holds the monitor; steps 21 and 22 set 13, so the nested loop exits after one
		// step.
		while (pendentsActions.size() > 0) {
			nextStep = pendentsActions.get(0);
			pendentsActions.remove(0);
			run();
		}
	}

	@Override
	public void receive(String from, ProtocolBuffer buffer) {

		ByteBuffer bb = buffer.getBufferHandler();
		((Buffer) bb).rewind();

		// message id follows the 8 byte header info
		int msgId = bb.getInt(8);

		if (msgId == 9) {
			receivePackResponse = actions.checkPacksToSend(from, buffer);
		} else if (msgId == 11) {
			receiveSynch = actions.checkServerVersion(from, buffer);
		} else if (msgId == 14) {
			actions.processAllInitConfigData(from, buffer);
		} else if (msgId == 16) {
			actions.savePacks(from, buffer);
		} else if (msgId == 17) {
			actions.getEachNodeData(from, buffer);
		} else if (msgId == 15) {
			receiveCheckResult = actions.checkServerNotifyPack(from, buffer);
		} else if (msgId == 18) {
			actions.changeActiveNode(from, buffer);
		} else if (msgId == 20) {
			actions.changeToActiveMode(from, buffer);
		} else if (msgId == 22) {
			updateDynamicConfig(from, buffer);
		}

	}

	@Override
	public void getNewServer() {
		nextAction(21);
	}

	@Override
	public void restartProcess() {
		nextAction(22);
	}

	@Override
	public synchronized void onNodeOffLine(Node node) {
		// The first participant is treated as the monitor; losing it or this node is reported as
		// server down, and losing this node also stops the control manager and waits for it.
		Node monitor = cm.getParticipants().get(0);
		if (monitor != null) {
			if (node.getId().equalsIgnoreCase(monitor.getId()) || node.getId().equalsIgnoreCase(this.node.getId())) {
				for (ProtocolListener pl : this.node.getProtocolListenerList()) {
					pl.onServerDown(monitor);
				}
				if (node.getId().equalsIgnoreCase(this.node.getId())) {
					actions.getCM().stop(true);
				}
			} else {
				for (ProtocolListener pl : this.node.getProtocolListenerList()) {
					pl.onClientDown(node);
				}
			}
		}
	}

	/**
	 * Saves the received config before asking the local node to load it.
	 */
	private void updateDynamicConfig(String from, ProtocolBuffer buffer) {
		actions.saveDynamicConfig(from, buffer);
		node.exeLoadDynamicConfigTask();
	}

	@Override
	public List<Node> getNodeOrderedList() {
		return nodeOrderedList;
	}

	@Override
	public void dispose() {
		// run, receive and nextAction dereference these fields, so none of them may be called
		// after dispose.
		cm = null;
		node = null;
		actions.dispose();
		actions = null;
		pendentsActions.clear();
		pendentsActions = null;
		thread = null;

		nodeOrderedList.clear();
		nodeOrderedList = null;
	}
	

}
