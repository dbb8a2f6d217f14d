/*
 * Console test client for the protocol over RMI: run wraps this session in a local node, registers
 * itself as listener, lets the subclass initialize, then loops once per frame. While the node is
 * active and its broadcast is blocked, each typed line is broadcast, or a line containing "change"
 * asks the node to change server. A passive node receives the broadcast and prints it.
 * getBusinessData and saveBusinessData encode and decode the shared text as an int byte count
 * followed by UTF-16 chars. The pack callbacks do nothing or return fixed values.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.BussinesData;
import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.FileDataVO;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionClientRMI;
import com.garbenia.protocolo.pmpr.protocol.SchedulerServer;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implemetacao de um cliente de Teste RMI
 */
public abstract class Cliente extends SessionClientImp implements Runnable,
		BussinesData, ProtocolListener {

	/**
	 * True while control is only temporary (set in beforeGetControl, cleared in onChangeToActive);
	 * update then broadcasts the emptied text instead of waiting for a typed line.
	 */
	private boolean blockUserInput;
	private NodeLocal node;
	private Thread thread;
	/**
	 * Shared text: the line to broadcast when active, the decoded received text when passive.
	 */
	private StringBuilder strB = new StringBuilder("STANDBY");
	/**
	 * Loop flag for run; cleared by stop.
	 */
	private boolean exe = true;
	/**
	 * Last text sent, kept for printing.
	 */
	private String msg = strB.toString();
	private BufferedReader in = new BufferedReader(new InputStreamReader(
			System.in));

	public Cliente(String server, String port, String user)
			throws RemoteException {
		super(server, port, user);
	}

	@Override
	public void onSessionReady(List<SessionClientRMI> peerSessions)
			throws RemoteException {
		super.onSessionReady(peerSessions);
	}

	@Override
	public void run() {
		// The node needs its data and this listener before initialize, because subclasses read
		// getNode() and its node data there.
		try {
			node = new NodeLocal(new SessionImp(this));
			node.setNodeData(new NodeDataTeste(getUser()));
			node.registerProtocolListener(this);
			initialize();
			while (exe) {
				update();
				try {
					// Integer division of 1000 ms by the frame rate; for example 30 frames per
					// second gives 33 ms, not 33.3.
					Thread.sleep(1000L / Constants.FRAMES_PER_SEC);
				} catch (InterruptedException ex) {
				}
			}
		} catch (RemoteException ex) {
			Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	private void update() {
		// Runs only the node's queued tasks (becoming active or passive, change of server): this
		// client sends and receives its data itself below.
		node.update(Constants.DUMMY_TPF, null);
		if (node.isActive()) {
			try {
				// Once the text holds "change", sending is skipped, so a server change request is
				// not repeated every frame until the text is replaced.
				if (node.isBroadcastBlocked() && strB.indexOf("change") == -1) {
					strB.delete(0, strB.length());
					if (!blockUserInput) {
						// Blocks this loop until a line arrives. At end of input readLine returns
						// null, and the node leaves the session, which ends this client.
						String line = in.readLine();
						if (line == null) {
							node.disconnect();
							return;
						}
						strB.append(line);
					}
					// With input blocked the text is still empty here, so an empty message is
					// broadcast.
					if (strB.indexOf("change") == -1) {
						node.saveDataToBroacast(Constants.DUMMY_TPF, this);
						msg = strB.toString();
						System.out.println("\tEnviei dado: " + msg);
					} else {
						node.changeServer();
						System.out
								.println("\tEnviei pedido de mudança de server");
					}
				}
			} catch (IOException ex) {
				Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		} else {
			if (!node.isReceiveFromBroadcastBlocked()) {
				node.receiveDataFromBroadcast(Constants.DUMMY_TPF, this);
				System.out.println("\tRecebi dado: " + strB);
			}
		}
	}

	@Override
	public ByteBuffer getBusinessData(float tpf, int offset, ByteBuffer buffer) {
		ByteBuffer buff = buffer;
		((Buffer) buff).rewind();
		// Needed size is the offset bytes already used, 4 for the length int and 2 per char; for
		// example offset 10 and "abc" gives 10 + 4 + 6 = 20.
		int dataSize = offset + Integer.SIZE / 8 + (strB.length() * 2);
		// A buffer that is too small is replaced by a larger one holding only the first offset
		// bytes, so the caller must use the returned buffer, not the one it passed.
		if (buff.capacity() < dataSize) {
			ByteBuffer aux = ByteBuffer.allocate(dataSize);
			aux.put(buff.array(), 0, offset);
			buff = aux;
		}
		((Buffer) buff).limit(dataSize);
		((Buffer) buff).position(offset);
		// The length is stored in bytes (chars times two); saveBusinessData halves it back to a
		// char count.
		buff.putInt(strB.length() * 2);
		for (int idx = 0; idx < strB.length(); idx++) {
			buff.putChar(strB.charAt(idx));
		}
		return buff;
	}

	@Override
	public void saveBusinessData(float tpf, int offset, ByteBuffer buffer) {
		// Reads the layout written by getBusinessData from offset: the byte count, then that count
		// divided by two chars, replacing the current text.
		strB.delete(0, strB.length());
		ByteBuffer buff = buffer;
		((Buffer) buff).rewind();
		((Buffer) buff).position(offset);
		int dataSize = buff.getInt();
		strB.append(ByteBufferUtil.get(buff, dataSize / 2));
	}

	@Override
	public void beforeSessionClosed(NodeLocal nodeLocal) {
		// Ends the run loop of this client when the session is about to close.
		stop();
	}

	/**
	 * @param thread
	 *            the thread to set
	 */
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	/**
	 * Clears the loop flag, then waits for the client thread only if one was given through
	 * setThread and it is still running.
	 */
	private void stop() {
		exe = false;
		if (thread != null && thread.isAlive()) {
			try {
				thread.join();
			} catch (InterruptedException ex) {
				Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}
	}

	/**
	 * Metodo que inicializa alguns parametros do cliente.
	 */
	public abstract void initialize();

	@Override
	public void beforeGetControl(NodeLocal node) {
		try {
			System.out.println(getUser() + " - Obtive o controle temporário!");
			// Stops update from reading standard input until the node becomes active again.
			blockUserInput = true;
		} catch (Exception ex) {
			Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	@Override
	public void afterReceiveAllNodesData(List<Node> nodes) {
	}

	@Override
	public void onStartExecution(NodeLocal node, boolean okToRestartProcess) {
		try {
			// The flag is reported as first execution of an active node when true, of a passive
			// node when false.
			if (okToRestartProcess) {
				System.out
						.println(getUser()
								+ " - Sou um nó ativo e esta é minha primeira execução!");
			} else {
				System.out
						.println(getUser()
								+ " - Sou um nó passivo e esta é minha primeira execução!");
			}
		} catch (Exception ex) {
			Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	@Override
	public void onChangeToPassive(NodeLocal node, boolean okToRestartProcess) {
		try {
			System.out.println(getUser() + " - Eu sou passivo!");
		} catch (Exception ex) {
			Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	@Override
	public void onChangeToActive(NodeLocal node, boolean okToRestartProcess) {
		try {
			System.out.println(getUser() + " - Eu sou ativo!");
			blockUserInput = false;
		} catch (RemoteException ex) {
			Logger.getLogger(Cliente.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	@Override
	public void finishedExecutionNotification(NodeLocal node) {
	}

	@Override
	public void onFinishExecution(NodeLocal node) {
		// Ends the whole JVM, not only this client.
		System.exit(0);
	}

	/**
	 * @return the node
	 */
	public NodeLocal getNode() {
		return node;
	}

	// ------------------------------------------------------------------------------------
	// CONTROLE DO JOGO
	// ------------------------------------------------------------------------------------

	@Override
	public void afterReceiveAllInitConfigData(ByteBuffer configData) {
		try {
			String msg = getUser()
					+ " - recebi os dados de configuração estática: \n";
			((Buffer) configData).rewind();
			// The merged configs: an int count, then per node an int byte length and length / 2 chars.
			int count = configData.getInt();
			for (int i = 0; i < count; i++) {
				int dataLeng = configData.getInt();
				msg += "\t" + ByteBufferUtil.get(configData, dataLeng / 2);
			}
			System.out.println(msg);
		} catch (Exception ex) {
			Logger.getLogger(Cliente1.class.getName()).log(Level.SEVERE, null,
					ex);
		}
	}

	@Override
	public void onStartProtocol(NodeLocal node) {
	}

	@Override
	public void afterLoadDynamicData() {
	}

	@Override
	public void beforeTransferControl(SchedulerServer schedulerServer,
			boolean okToRestartProcess) {
	}

	@Override
	public void onServerDown(Node node) {
	}

	@Override
	public void onClientDown(Node node) {
	}

	@Override
	public void onInvalidVersionDetected(NodeLocal disapproval, Node resultNode) {
	}

	@Override
	public FileDataVO[] getPacks() {
		// This test client offers no packs to transfer.
		return Constants.emptyPacksList;
	}

	@Override
	public void checkIfPacksUpdate(Map<String, FileDataVO> packsToUpdate) {

	}

	@Override
	public long getPacksToSendByteSize(Map<String, FileDataVO> myPacks) {
		return 0;
	}

	@Override
	public void copyPacksToSend(ByteBuffer buff,
			Map<String, FileDataVO> packsToSend) {
	}

	@Override
	public void copyPacksToSendUpdated(ByteBuffer buff,
			Map<String, FileDataVO> packsToSendUpdated) {
	}

	@Override
	public Map<String, FileDataVO> savePacks(ByteBuffer buff) {
		return Collections.EMPTY_MAP;
	}

	@Override
	public long getPackSize(String key) {
		return 0;
	}

	@Override
	public long getPackSizeUpdated(String key, Long entry) {
		return 0;
	}

	@Override
	public long getPackDate(String entry) {
		return 0;
	}
}
