/*
 * Runs the server side of the protocol as a step machine on threads started by nextAction. It
 * collects configuration and node data from all online nodes, broadcasts it and exchanges packs,
 * then hands the active-server role to the next online node in a randomly shuffled order. receive
 * dispatches incoming messages by id to ScheduleActions and queues step 7 when message 19 brings
 * dynamic config. nodeOrderedList, idxActiveServer and restartProcess are shared by run,
 * transferControl, broadcastDynamicConfig and onNodeOffLine, and every outgoing control message is
 * built in the single reusable changeServerBuffer.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.NodeRemote;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerServer implements Scheduler {

	private ControlManager cm;
	private NodeRemote lastServer;
	private volatile Thread thread;
	private List<Node> nodeOrderedList = new ArrayList<Node>();
	/**
	 * Step 1 is the first server step; 12 ends a pass and stays set, so later threads only drain
	 * queued ids.
	 */
	private int nextStep = 1;
	/**
	 * -1 means no active server has been chosen yet; transferControl then sends message 18 to
	 * every online node and starts its search at index 0.
	 */
	private int idxActiveServer = -1;
	private ProtocolBuffer msgChangeToActiveMode = new ProtocolBuffer();
	private ProtocolBuffer msgChangeActiveNode = new ProtocolBuffer();
	private ProtocolBuffer msgUpdateDynConfigData = new ProtocolBuffer();
	private volatile boolean exe = true;
	private List<Integer> pendentsActions = new ArrayList<Integer>();
	private ScheduleActions actions;
	private boolean restartProcess = false;
	/**
	 * Replaced only when a message needs more room, otherwise rewound and limited to the new size,
	 * so each builder overwrites the previous contents.
	 */
	private ByteBuffer changeServerBuffer = ByteBuffer.allocate(0);
	/**
	 * Set once beforeTransferControl has succeeded so that retries of step 10 skip it; cleared
	 * whenever a pass reaches step 12.
	 */
	private boolean notRepeatInTransferControl = false;

	SchedulerServer(ControlManager cm, NodeLocal node) {
		this.cm = cm;
		actions = new ScheduleActions(cm, node);
		List<Node> auxList = new ArrayList<Node>();
		auxList.addAll(cm.getParticipants());
		int idxAux = 0;
		// shuffle the participants into a random server order
		Random rnd = new Random(System.currentTimeMillis());
		while (auxList.size() > 0) {
			int idx = rnd.nextInt(auxList.size());
			Node n = auxList.get(idx);
			nodeOrderedList.add(n);
			n.setServerListOrder(idxAux);
			idxAux++;
			auxList.remove(idx);
		}

	}

	/**
	 * Also clears lastServer, which transferControl sets only after a successful hand-over.
	 */
	public void setIdxActiveServer(int idxActiveServer) {
		this.idxActiveServer = idxActiveServer;
		lastServer = null;
	}

	@Override
	public synchronized void nextAction() {
		if (exe) {
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public synchronized void nextAction(int id) {
		// Synchronized like run, so a caller waits for any running pass, including its drain of
		// queued ids, to finish before queuing.
		pendentsActions.add(id);
		nextAction();
	}

	@Override
	public void stop(boolean wait) {
		exe = false;
		if (thread != null && thread.isAlive() && wait) {
			try {
				thread.join();
			} catch (InterruptedException ex) {
				Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	@Override
	public synchronized void run() {
		// Step machine; step 12 ends the current process
		while (exe && nextStep != 12) {

			switch (nextStep) {
			case 1:
				// Waits until the count of online nodes equals the count that sent config data;
				// with no online node the pass ends.
				int onlineNodes = actions.checkOnlineNodes();
				int receiveData = actions.checkReceiveConfigData();
				if (onlineNodes < 1) {
					nextStep = 12;
				} else if (onlineNodes == receiveData) {
					nextStep = 3;
				}

				break;

			case 2:
				// Same wait for node data, then the pack exchange in step 5; the normal path is 1,
				// 3, 2, 5, 6, 4, 10.
				onlineNodes = actions.checkOnlineNodes();
				receiveData = actions.checkReceiveNodeData();
				if (onlineNodes < 1) {
					nextStep = 12;
				} else if (onlineNodes == receiveData) {
					nextStep = 5;
				}

				break;

			case 3:
				ByteBuffer bb = actions.getInitConfigData();
				// Without init config data the control manager is stopped without waiting and the
				// pass ends.
				if (bb != null) {
					actions.broadCastAllInitConfigData(bb);
					nextStep = 2;
				} else {
					cm.stop(false);
					nextStep = 12;
				}
				break;

			case 4:
				if (actions.isAllInitConfigDataProcessed()) {
					// Node data goes out in the shuffled order once all init config is processed.
					actions.broadCastNodesData(nodeOrderedList);
					nextStep = 10;
				}
				break;

			case 5:
				if (notifyPacksUpdatedCheck()) {
					nextStep = 6;
				}
				break;

			case 6:
				if (sendAllPacks()) {
					nextStep = 4;
				}
				break;

			case 7:
				// Reached after message 19; with fewer than two online nodes nothing is
				// transferred.
				if (hasOnlineNodes()) {
					nextStep = 9;
				} else {
					nextStep = 12;
				}
				break;

			case 8:
				if (hasOnlineNodes()) {
					// Rebroadcasts the config with re-read data and flags the restart, so the next
					// transfer sends 1 in its flag short.
					broadcastDynamicConfig(true);
					restartProcess = true;
					nextStep = 10;
				} else {
					nextStep = 12;
				}
				break;

			case 9:
				// Claims control, after which step 23 polls until ScheduleActions is no longer
				// waiting for it.
				getControl();
				nextStep = 23;
				break;

			case 23:
				if (!actions.isWaitGetControl()) {
					nextStep = 10;
				}
				break;

			case 10:
				// Retries each pass while transferControl returns false and enough nodes are
				// online; a true result or too few nodes ends the pass.
				if (hasOnlineNodes() && !transferControl()) {
					// retry the transfer on the next iteration
				} else {
					nextStep = 12;
				}

				break;

			}

			if (nextStep != 12) {

				try {
					Thread.sleep(Constants.THREADS_SCHEDULER_LOOP_INTERVAL);
				} catch (InterruptedException ex) {
					Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
				}

			} else {
				notRepeatInTransferControl = false;
			}

		}

		// Same drain as the client: each queued id is run by re-entering run on this thread.
		while (pendentsActions.size() > 0) {
			nextStep = pendentsActions.get(0);
			pendentsActions.remove(0);
			run();
		}
	}

	/**
	 * Needs at least two online nodes in the ordered list: three nodes with one offline count 2
	 * and give true, while one online node gives false.
	 */
	protected boolean hasOnlineNodes() {
		Iterator<Node> it = nodeOrderedList.iterator();
		int countOnline = 0;

		while (it.hasNext()) {
			Node n = it.next();
			if (!n.isOffLine()) {
				countOnline++;
			}
		}

		return countOnline > 1;
	}

	@Override
	public void getNewServer() {
		// Calls getDynamicConfigData with true before queuing step 10, where transferControl later
		// reads it with false.
		actions.getNodeLocal().getNodeData().getDynamicConfigData(true);
		nextAction(10);
	}

	@Override
	public void restartProcess() {
		nextAction(8);
	}

	private void getControl() {

		// Builds message 18 naming the monitor with flag short 0, sends it to every online
		// participant except the monitor, then claims control locally.
		String serverId = actions.getMonitor().getId();
		int idLeng = serverId.length() * 2;
		// Four ints take 16 bytes, then the id at two bytes per character, a short and a long: a
		// 5-character id gives 10 + 16 + 2 + 8 = 36.
		int dataSize = idLeng + 16 + 2 + 8;

		if (changeServerBuffer.capacity() < dataSize) {
			changeServerBuffer = ByteBuffer.allocate(dataSize);
		} else {
			((Buffer) changeServerBuffer).rewind();
			((Buffer) changeServerBuffer).limit(dataSize);
		}

		// The third int is the message id that receive reads at offset 8.
		changeServerBuffer.putInt(1).putInt(3).putInt(18).putInt(idLeng);
		ByteBufferUtil.put(serverId, changeServerBuffer);
		changeServerBuffer.putShort((short) 0);
		changeServerBuffer.putLong(ScheduleActions.getSequence());

		msgChangeActiveNode.setBufferHandler(changeServerBuffer);

		for (Node n : actions.getCM().getParticipants()) {
			try {
				if (!n.isOffLine() && !n.getId().equalsIgnoreCase(actions.getMonitor().getId())) {
					((NodeRemote) n).sendReliableMessage(actions.getNodeLocal(), msgChangeActiveNode);
				}
			} catch (Exception ex) {
				Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		actions.getControl();
	}

	public synchronized boolean transferControl() {
		boolean ret = false;
		// beforeTransferControl runs only on the first attempt of a pass; a false result leaves
		// ret false so step 10 retries.
		if (notRepeatInTransferControl || actions.beforeTransferControl(this, restartProcess)) {
			notRepeatInTransferControl = true;
			ret = false;

			int aux = idxActiveServer;
			NodeRemote newServer = null;
			int countSel = 0;

			// pick the next online node after the current active server
			do {
				// Wraps past the end: with four nodes and idxActiveServer 3 the search starts at
				// 0, and from -1 it also starts at 0.
				if (aux + 1 >= nodeOrderedList.size()) {
					aux = 0;
				} else {
					aux++;
				}
				newServer = (NodeRemote) nodeOrderedList.get(aux);
				countSel++;

				// After size minus one picks, an offline candidate ends the search and returns
				// true without updating idxActiveServer, so step 10 stops retrying.
				if (countSel == nodeOrderedList.size() - 1 && newServer.isOffLine()) {
					return true;
				}

			} while (newServer.isOffLine());

			int idLeng = newServer.getId().length() * 2;
			int dataSize = idLeng + 16 + 2 + 8;

			if (changeServerBuffer.capacity() < dataSize) {
				changeServerBuffer = ByteBuffer.allocate(dataSize);
			} else {
				((Buffer) changeServerBuffer).rewind();
				((Buffer) changeServerBuffer).limit(dataSize);
			}

			changeServerBuffer.putInt(1).putInt(3).putInt(18);
			((Buffer) changeServerBuffer).position(12);
			changeServerBuffer.putInt(idLeng);
			ByteBufferUtil.put(newServer.getId(), changeServerBuffer);

			// The flag short tells receivers whether this hand-over belongs to a restart.
			if (restartProcess) {
				changeServerBuffer.putShort((short) 1);
			} else {
				changeServerBuffer.putShort((short) 0);
			}

			changeServerBuffer.putLong(ScheduleActions.getSequence());

			msgChangeActiveNode.setBufferHandler(changeServerBuffer);

			// With no previous server, every online node including the new one gets message 18,
			// and success means the send to the new server did not throw.
			if (idxActiveServer == -1) {

				for (Node n : nodeOrderedList) {
					try {
						if (!n.isOffLine()) {
							((NodeRemote) n).sendReliableMessage(actions.getNodeLocal(), msgChangeActiveNode);
							if (n.getId().equalsIgnoreCase(newServer.getId())) {
								ret = true;
							}
						}
					} catch (Exception ex) {
						Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			} else {

				// Otherwise the other nodes learn of the new server through message 18, while the
				// new server gets message 20 carrying the dynamic config.
				for (Node n : nodeOrderedList) {
					if (!n.equals(newServer) && !n.isOffLine()) {
						try {
							((NodeRemote) n).sendReliableMessage(actions.getNodeLocal(), msgChangeActiveNode);
						} catch (Exception ex) {
							Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
				}

				ByteBuffer cfgB = actions.getNodeLocal().getNodeData().getDynamicConfigData(false);

				// Four ints, the config bytes and the flag short: a 100-byte config gives 16 + 100
				// + 2 = 118.
				dataSize = cfgB.limit() + 16 + 2;

				if (changeServerBuffer.capacity() < dataSize) {
					changeServerBuffer = ByteBuffer.allocate(dataSize);
				} else {
					((Buffer) changeServerBuffer).rewind();
					((Buffer) changeServerBuffer).limit(dataSize);
				}

				changeServerBuffer.putInt(1)
						.putInt(3)
						.putInt(20);
				changeServerBuffer.putInt(cfgB.limit());
				changeServerBuffer.put(cfgB.array(), 0, cfgB.limit());

				if (restartProcess) {
					changeServerBuffer.putShort((short) 1);
				} else {
					changeServerBuffer.putShort((short) 0);
				}

				msgChangeToActiveMode.setBufferHandler(changeServerBuffer);

				try {

					if (!newServer.isOffLine()) {
						// When the chosen node is the monitor itself, the switch to active mode is
						// done locally instead of by message.
						if (!newServer.getId().equalsIgnoreCase(actions.getMonitor().getId())) {
							newServer.sendReliableMessage(actions.getNodeLocal(), msgChangeToActiveMode);
						} else {
							actions.changeToAtiveNode(restartProcess);
						}
						ret = true;
					}

				} catch (Exception ex) {
					Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			// Only a successful hand-over advances idxActiveServer, records lastServer and clears
			// the restart flag.
			if (ret) {
				idxActiveServer = aux;
				lastServer = newServer;
				restartProcess = false;
			}

		}
		return ret;
	}

	@Override
	public void receive(String from, ProtocolBuffer buffer) {

		ByteBuffer bb = buffer.getBufferHandler();
		((Buffer) bb).rewind();
		// message id follows the 8 byte header info
		((Buffer) bb).position(8);

		// Relative read after positioning at 8, so the buffer reaches the handlers with its
		// position at 12.
		int msgId = bb.getInt();

		if (msgId == 10) {
			actions.sendSynchWithClient(from, buffer);
		} else if (msgId == 8) {
			actions.sendAckToNotifyPack(from, buffer);
		} else if (msgId == 12) {
			actions.getInitData(from, buffer);
		} else if (msgId == 13) {
			actions.getNodeData(from, buffer);
		} else if (msgId == 16) {
			actions.savePacks(from, buffer);
		} else if (msgId == 19) {
			saveDynamicConfig(from, buffer);
			// Step 7 leads through 9 and 23 to a new transfer in step 10.
			nextAction(7);
		} else if (msgId == 18) {
			actions.changeActiveNode(from, buffer);
		} else if (msgId == 20) {
			actions.changeToActiveMode(from, buffer);
		}

	}

	@Override
	public synchronized void onNodeOffLine(Node node) {
		// Nothing is reported before an active server is chosen; losing the active server stops
		// the control manager without waiting.
		if (idxActiveServer > -1) {
			Node activeServer = nodeOrderedList.get(idxActiveServer);
			if (node.getId().equalsIgnoreCase(activeServer.getId())) {
				for (ProtocolListener pl : actions.getNodeLocal().getProtocolListenerList()) {
					pl.onServerDown(node);
				}
				actions.getCM().stop(false);
			} else {
				for (ProtocolListener pl : actions.getNodeLocal().getProtocolListenerList()) {
					pl.onClientDown(node);
				}
			}
		}
	}

	private void saveDynamicConfig(String from, ProtocolBuffer buffer) {
		// Only a config that saveDynamicConfig accepts is rebroadcast and marks a restart.
		if (actions.saveDynamicConfig(from, buffer)) {
			broadcastDynamicConfig(false);
			restartProcess = true;
		}
	}

	public boolean broadcastDynamicConfig(boolean retriveData) {

		boolean ret = false;

		ByteBuffer cfgB = actions.getNodeLocal().getNodeData().getDynamicConfigData(retriveData);

		// 100 config bytes give 16 + 100 + 2 = 118; the flag short here is always 0.
		int dataSize = cfgB.limit() + 16 + 2;

		if (changeServerBuffer.capacity() < dataSize) {
			changeServerBuffer = ByteBuffer.allocate(dataSize);
		} else {
			((Buffer) changeServerBuffer).rewind();
			((Buffer) changeServerBuffer).limit(dataSize);
		}

		changeServerBuffer.putInt(1).putInt(3)
				.putInt(22);
		changeServerBuffer.putInt(cfgB.limit());
		changeServerBuffer.put(cfgB.array(), 0, cfgB.limit());
		changeServerBuffer.putShort((short) 0);

		msgUpdateDynConfigData.setBufferHandler(changeServerBuffer);

		int totalNodes = 0;
		int totalSends = 0;
		String activeServer = null;

		if (idxActiveServer > -1) {
			activeServer = nodeOrderedList.get(idxActiveServer).getId();
		}

		for (Node n : nodeOrderedList) {
			// Targets only online nodes that are neither the monitor nor the active server.
			if (!n.getId().equalsIgnoreCase(actions.getMonitor().getId()) && !n.isOffLine()
					&& (activeServer == null || !activeServer.equalsIgnoreCase(n.getId()))) {

				totalNodes++;

				try {
					((NodeRemote) n).sendReliableMessage(actions.getNodeLocal(), msgUpdateDynConfigData);
					totalSends++;
				} catch (Exception ex) {
					Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		// True when every targeted send returned without exception, which includes the case where
		// no node was targeted.
		if (totalNodes == totalSends) {
			ret = true;
		}

		return ret;
	}

	@Override
	public List<Node> getNodeOrderedList() {
		return nodeOrderedList;
	}

	public Node getLastServer() {
		return lastServer;
	}

	private boolean sendAllPacks() {
		boolean ret = actions.sendAllPacks();
		if (ret) {
			// Packs to receive are cleared only after a successful send, so step 6 repeats until
			// one succeeds.
			actions.getNodeLocal().getPacksToReceive().clear();
		}
		return ret;
	}

	private boolean notifyPacksUpdatedCheck() {
		return actions.notifyPacksUpdatedCheck();
	}

	@Override
	public void dispose() {
		// run, receive, transferControl and broadcastDynamicConfig dereference these fields, so
		// none may be called after dispose.
		nodeOrderedList.clear();
		nodeOrderedList = null;
		msgChangeToActiveMode.dispose();
		msgChangeToActiveMode = null;
		msgChangeActiveNode.dispose();
		msgChangeActiveNode = null;
		msgUpdateDynConfigData.dispose();
		msgUpdateDynConfigData = null;
		thread = null;
		actions.dispose();
		actions = null;
		changeServerBuffer = null;
		pendentsActions.clear();
		pendentsActions = null;
		cm = null;
		lastServer = null;
	}
	
}
