/*
 * Connects a networked multiplayer protocol to the racing level. It writes the local player's
 * state into protocol buffers and reads remote state back. At startup it merges each node's
 * settings: the highest level id and move distance, the lowest launch and lap limits, and the cap
 * texture files. It also exchanges level pack files between nodes by comparing file modification
 * times. Protocol events only raise flags, and checkChangeState, polled from the game side, later
 * switches the level between active and passive play. Start and finish callbacks are queued onto
 * the game thread through gameApp.enqueue.
 */
package com.garbenia.games.capsracing.multiplayer;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.niveis.logic.GetNextCap;
import com.garbenia.games.capsracing.niveis.logic.None;
import com.garbenia.games.capsracing.niveis.logic.ReposCameraToPlay;
import com.garbenia.games.capsracing.niveis.logic.StartGameLogic;
import com.garbenia.games.capsracing.niveis.logic.WaitMultiplayerExitMsg;
import com.garbenia.games.capsracing.niveis.logic.players.Player;
import com.garbenia.games.capsracing.niveis.logic.players.versions.PlayerV2;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;
import com.garbenia.protocolo.pmpr.common.BussinesData;
import com.garbenia.protocolo.pmpr.common.FileDataVO;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.protocol.ControlManager;
import com.garbenia.protocolo.pmpr.protocol.Scheduler;
import com.garbenia.protocolo.pmpr.protocol.SchedulerServer;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * One instance holds the state of the current match; onStartProtocol resets most of it before each
 * new config exchange.
 */
public class MultiplayerControl implements BussinesData, ProtocolListener {

	private NodeLocal nodeLocal;
	private GameApp gameApp;
	/**
	 * Set to false from outside; executeMultiplayerFinalization sets it back to true.
	 */
	private boolean singlePlayer = true;
	
	/**
	 * Set by setInitData; getPacks reads its level id, so setInitData must run first.
	 */
	private InitGameDataVO initData;
	
	/**
	 * Players Data
	 */
	private final Player player;
	
	/**
	 * Static Caps Configuration Data
	 */		
	private int nextLevelID = -1;
	
	/**
	 * Raised by onChangeToActive and onChangeToPassive, and cleared by checkChangeState once the
	 * switch has been applied.
	 */
	private boolean stateChanged;
	
	private int playersNum;

	private GameDataMultiplayer nodeData;
	
	/**
	 * Utilizado para informar o ultimo oponente analisado na classificacao
	 */
	private int prevRivalCount;
	
	/**
	 * Utilizado para informar o ultimo Cap ativo na classificacao
	 */	
	private int prevActiveCapIdx;
	
	/**
	 * Index into the level's gridInitList that changeToActiveLogic uses to restore the active cap;
	 * restart sets it to -1.
	 */
	private int activeCapGridIdx;
	
	/**
	 * One-shot flag: isShowBriefing returns it and clears it in the same call.
	 */
	private boolean showBriefing;

	/**
	 * Execute de initialization logic
	 */
	private List<Callback<MultiplayerControl>> onStartExecutionCallbacks = new ArrayList<Callback<MultiplayerControl>>();
	
	/**
	 * Executa a funcao de finalizacao
	 */
	private List<Callback<MultiplayerControl>> onFinishExecutionCallbacks = new ArrayList<Callback<MultiplayerControl>>();
	
	/**
	 * Each callback runs once on the first invalid-version event and is then removed.
	 */
	private List<Callback<Node>> onInvalidVersionDetectedCallbacks = new ArrayList<Callback<Node>>();

	/**
	 * Running maximum over every received config and the terrain's stored value;
	 * afterReceiveAllNodesData writes it back to the level.
	 */
	private float maxDist = 0;
	
	/**
	 * Only the value 0 makes changeToActiveLogic restore the active cap and choose the next cap.
	 */
	private int nextStep = -1;
	
	/**
	 * Sticky: setStateChanged can only raise it, and restart is the only place that clears it.
	 */
	private boolean restartProcess = false;
	
	/**
	 * Set by afterLoadDynamicData; checkChangeState consumes it before a restart can go ahead.
	 */
	private boolean dynamicConfigLoaded = false;
	
	/**
	 * Maps node id to the body texture file name that node sent.
	 */
	private Map<String, String> nodeBodyTextures = new TreeMap<String, String>();
	
	/**
	 * Maps node id to the print texture file name that node sent.
	 */
	private Map<String, String> nodePrintTextures = new TreeMap<String, String>();
	
	private TexturePathVO textPaths;

	/**
	 * Starts high so the first Math.min over received configs takes the config's value; for
	 * example, entries 8 and 10 give 8, which the level's getMaxMove can lower further.
	 */
	private int launchNumber = 999999;
	
	/**
	 * Starts high for the same reason, and is later capped by the level's getLapNum.
	 */
	private int lapsNumber = 999999;

	private RaceMultiplayerResultVO result = new RaceMultiplayerResultVO();
	
	/**
	 * Built in afterReceiveAllInitConfigData from the player id hashes of all entries.
	 */
	private String gameSessionId;
	
	/**
	 * Names of saved files whose names contain Constants.PACK_LEVEL; nothing here clears it, so it
	 * keeps growing across saves.
	 */
	private List<String> packsUpdatedList = new LinkedList<String>();
		
	/**
	 * Necessario executar calback diretamente nas threads da opengl
	 */
	private Callable<MultiplayerControl> levelStartAsyncTask = new Callable<MultiplayerControl>() {
		
		// Takes callbacks from the front until the list is empty, so they run in registration
		// order, each only once, and callbacks added while draining also run.
		@Override
		public MultiplayerControl call() throws Exception {
			if (onStartExecutionCallbacks != null){
				while (onStartExecutionCallbacks.size() > 0){
					Callback<MultiplayerControl> c = onStartExecutionCallbacks.get(0);
					onStartExecutionCallbacks.remove(c);
					c.execute(MultiplayerControl.this);
				}
			}				
			return MultiplayerControl.this;
		}
	};
	
	/**
	 * Drains the finish callbacks the same way as the start task, on the thread that runs enqueued
	 * tasks.
	 */
	private Callable<MultiplayerControl> levelFinishAsyncTask = new Callable<MultiplayerControl>() {
		
		@Override
		public MultiplayerControl call() throws Exception {				
			if (onFinishExecutionCallbacks != null){
				while (onFinishExecutionCallbacks.size() > 0){
					Callback<MultiplayerControl> c = onFinishExecutionCallbacks.get(0);
					onFinishExecutionCallbacks.remove(c);
					c.execute(MultiplayerControl.this);
				}
			}
			
			return MultiplayerControl.this;
		}
	};
	
	/**
	 * While true, checkChangeState applies no transition; gameReady clears it and restart sets it
	 * again.
	 */
	private boolean waitGameReady = true;
	
	/**
	 * Scratch list reused by changeParticipantsOrder, which leaves it empty after each use.
	 */
	private List<Node> nodeListfterLoadDynamicDataAux = new ArrayList<Node>();
	
	/**
	 * Leaves player, gameApp and nodeData null, so the business-data and config methods cannot be
	 * used on this instance.
	 */
	public MultiplayerControl() {
		player = null;
	}
	
	/**
	 * The player and the node data are built from the same gameApp, and the protocol methods below
	 * read and write through both.
	 */
	public MultiplayerControl(GameApp gameApp){
		this.gameApp = gameApp;

		player = PlayerV2.getInstance(this.gameApp);
		
		nodeData = new GameDataMultiplayer(this.gameApp);
	}
	
	
	@Override
	public ByteBuffer getBusinessData(float tpf,int idx, ByteBuffer bd) {
		//posiciona ponteiro para o inicio e depois se posiciona na posicao especifica
		((Buffer) bd).rewind();
		((Buffer) bd).position(idx);
		return player.collectData(tpf, bd);
	}	



	@Override
	public void saveBusinessData(float tpf,int idx, ByteBuffer bd) {
		//posiciona ponteiro para o inicio e depois se posiciona na posicao especifica		
		((Buffer) bd).rewind();
		((Buffer) bd).position(idx);
		// The read mirrors getBusinessData: it starts at the absolute offset idx in the shared
		// buffer.
		player.loadData(tpf, bd);		
	}

	@Override
	public void onStartProtocol(NodeLocal node) {
		nextLevelID = -1;
		maxDist = 0;
		launchNumber = 999999;
		lapsNumber = 999999;
		setNextStep(-1);		
		setPrevActiveCapIdx(-1);		
		restartProcess = false;
		player.reset();
		showBriefing = true;
		BaseLevel l = gameApp.getLevel();
		l.blockAds1();
		l.blockAds2();
	}
	
	/**
	 * Returns true only on the first call after onStartProtocol, unless notShowBriefing ran first.
	 */
	public boolean isShowBriefing() {
		boolean aux = showBriefing;
		showBriefing = false;
		return aux;
	}

	public void notShowBriefing() {
		this.showBriefing = false;
	}

	@Override
	public void onChangeToPassive(NodeLocal node, boolean okToRestartProcess) {
		setStateChanged(true, okToRestartProcess);
	}
	
	@Override
	public void onChangeToActive(NodeLocal node, boolean okToRestartProcess) {
		setStateChanged(true, okToRestartProcess);
		
	}

	@Override
	public void onStartExecution(NodeLocal node, boolean isActive) {
		
	}
	
	public void beforeFinishExecution(NodeLocal node) {
		
	}

	
	@Override
	public void onFinishExecution(NodeLocal node) {
		
	}
	
	@Override
	public void beforeGetControl(NodeLocal node) {
		
	}

	@Override
	public void beforeSessionClosed(NodeLocal node) {
		
	}
	

	/**
	 * Finalizando execucao remota
	 */
	@Override
	public void finishedExecutionNotification(NodeLocal node) {
		// Skipped after dispose, because gameApp is then null.
		if (gameApp != null){
			gameApp.enqueue(levelFinishAsyncTask);
		}
	}

	@Override
	public void afterReceiveAllInitConfigData(ByteBuffer configData) {	
		if (configData != null && configData.capacity() > 0){
			((Buffer) configData).rewind();
			
			int count = configData.getInt();
			
			int levelIDAux;
			List<String> playerIdHashList = new ArrayList<String>();
			float maxDistAux;
			int launchNumberAux;
			int lapNumberAux;
			
			for (int i = 0; i < count; i++) {
				levelIDAux = configData.getInt();
				nextLevelID = Math.max(nextLevelID, levelIDAux);
				
				maxDistAux = configData.getFloat();
				maxDist = Math.max(maxDist, maxDistAux);
				
				launchNumberAux = configData.getInt();
				launchNumber = Math.min(launchNumber, launchNumberAux);

				lapNumberAux = configData.getInt();
				lapsNumber = Math.min(lapsNumber, lapNumberAux);
				
				// Lengths are written as chars times two, so halving gives the char count to read.
				playerIdHashList.add(ByteBufferUtil.get(configData, configData.getInt() / 2));
			}
			// The terrain's stored distance for the chosen level also takes part in the maximum.
			maxDist = Math.max(maxDist, getCapMaxMoveDist(nextLevelID));
			
			launchNumber = Math.min(launchNumber, gameApp.getLevel().getMaxMove());
			lapsNumber = Math.min(lapsNumber, gameApp.getLevel().getLapNum());
			
			/**
			 * Obtendo o Id de sessao do jogo multiplayer
			 */
			gameSessionId = "";
			// Concatenates the non-null hashes in received order and hashes the result, so every
			// node that receives the same list gets the same id.
			for (String sId : playerIdHashList) {
				if (sId != null){
					gameSessionId += sId;
				}
			}					
			gameSessionId = String.valueOf(Math.abs(gameSessionId.hashCode()));
			
			/**
			 * Dados locais especificos do cliente
			 */
			ByteBuffer localCfgData = nodeData.getLocalConfigData();
			
			//config data
			int dataSize = 28;
			MultiplayerControl mpc = gameApp.getMultiplayerControl();
			TexturePathVO textPaths = mpc.getTextPaths();
			String capTextBodyFileName = "";
			int capTextBodyFileNameSize = 0;
			int capTextBodyFileSize = 0;
			File fileTextBody = null;
			String capTextPrintFileName = "";
			int capTextPrintFileNameSize = 0;
			int capTextPrintFileSize = 0;
			File fileTextPrint = null;
			
			// On top of 28 fixed bytes (the float distance plus six ints: two name lengths, two
			// file sizes, launch and lap counts), each texture adds its name at two bytes per char
			// and its file length.
			if (textPaths != null){
				if (textPaths.getCapTextBodyPath() != null){
					fileTextBody = new File(textPaths.getCapTextBodyPath());
					capTextBodyFileName = fileTextBody.getName();
					capTextBodyFileNameSize = capTextBodyFileName.length() * 2;
					capTextBodyFileSize = (int)fileTextBody.length();  
					dataSize += capTextBodyFileNameSize + capTextBodyFileSize;
				}
				if (textPaths.getCapTextPrintPath() != null){
					fileTextPrint = new File(textPaths.getCapTextPrintPath());
					capTextPrintFileName = fileTextPrint.getName();
					capTextPrintFileNameSize = capTextPrintFileName.length() * 2;
					capTextPrintFileSize = (int)fileTextPrint.length();
					dataSize += capTextPrintFileNameSize + capTextPrintFileSize;
				}				
			}
			
			// An existing buffer that is large enough is reused with its limit cut to dataSize;
			// otherwise a new one is allocated and stored back in nodeData.
			if (localCfgData == null || localCfgData.capacity() < dataSize){
				localCfgData = ByteBuffer.allocate(dataSize);
				nodeData.saveLocalConfigData(localCfgData);
			} else {
				((Buffer) localCfgData).rewind();
				((Buffer) localCfgData).limit(dataSize);
			}
			
			/**
			 * max move distance
			 */
			localCfgData.putFloat(maxDist);			
			
			//body texture file
			localCfgData.putInt(capTextBodyFileNameSize);
			// Each texture is written as name length, name, file length and then the file bytes,
			// which is the order afterReceiveAllNodesData reads them in.
			ByteBufferUtil.put(capTextBodyFileName, localCfgData);
			localCfgData.putInt(capTextBodyFileSize);
			// With no path, the name length and the file size are both 0 and no bytes follow.
			if (fileTextBody != null){
				readFile(fileTextBody, localCfgData);
			}

			//sticker texture file
			localCfgData.putInt(capTextPrintFileNameSize);
			ByteBufferUtil.put(capTextPrintFileName, localCfgData);
			localCfgData.putInt(capTextPrintFileSize);
			if (fileTextPrint != null){
				readFile(fileTextPrint, localCfgData);
			}

			localCfgData.putInt(launchNumber);
			localCfgData.putInt(lapsNumber);
			
			// Registers the level's pack (file index nextLevelID - 1) as a file to receive, tagged
			// with the local modification time, which is 0 if the file is absent.
			if (nextLevelID > -1){
				GameDAO dao = gameApp.getLevel().getDao();
				String fileName = Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN, String.valueOf(nextLevelID - 1));
				File f = new File(dao.getPacksPath() + File.separator + fileName);
				nodeLocal.setPacksToReceive(fileName, new FileDataVO(fileName, Long.valueOf(f.lastModified()), nodeLocal.getId()));
			}
		}
	}
	
	
	@Override
	public void afterReceiveAllNodesData(List<Node> participants) {
		int idx = 0;
		nodeBodyTextures.clear();
		nodePrintTextures.clear();
			for (Node n : participants) {
				idx++;				
				
				/**
				 * Local data
				 */
				ByteBuffer bb = n.getNodeData().getLocalConfigData();
								
				// A node without local config adds nothing to the merge but is still counted in
				// playersNum.
				if (bb != null){
					((Buffer) bb).rewind();
					
					float maxDistAux = bb.getFloat();
					
					maxDist = Math.max(maxDist, maxDistAux);
					
					int size = bb.getInt();
					
					String fileName = ByteBufferUtil.get(bb, size / 2);
					nodeBodyTextures.put(n.getId(), fileName);
					// saveFile reads the file-size int itself and moves past the bytes, so the
					// next getInt lands on the print name length.
					saveFile(fileName, bb);
					
					size = bb.getInt();
					
					fileName = ByteBufferUtil.get(bb, size / 2);
					nodePrintTextures.put(n.getId(), fileName);
					saveFile(fileName, bb);
					
					int launchNumberAux = bb.getInt();
					launchNumber = Math.min(launchNumber, launchNumberAux);

					int lapNumberAux = bb.getInt();
					lapsNumber = Math.min(lapsNumber, lapNumberAux);
				}
				
			}
			
			// Stored under "terreno_" plus the level id, the same key getCapMaxMoveDist reads.
			setMaxCapMoveDistance(nextLevelID, maxDist);
		
		playersNum = participants.size();
				
		gameApp.enqueue(levelStartAsyncTask);
		
	}
	
	public int getNextLevelID() {
		return nextLevelID;
	}
	
	
	/**
	 * Callbacks build up until levelStartAsyncTask drains them.
	 */
	public void registerOnStartExecutionCallbacks(Callback<MultiplayerControl> callback) {
		onStartExecutionCallbacks.add(callback);
	}
	
	public void registerOnFinishExecutionCallbacks(Callback<MultiplayerControl> callback) {
		onFinishExecutionCallbacks.add(callback);
	}
	
	public void registerOnInvalidVersionDetectedCallbacks(Callback<Node> callback) {
		onInvalidVersionDetectedCallbacks.add(callback);
	}	
	
	public synchronized GameDataMultiplayer getNodeData() {
		return nodeData;
	}
	
	public boolean isSinglePlayer() {
		return singlePlayer;
	}

	public void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}
	
	public NodeLocal getNodeLocal() {
		return nodeLocal;
	}

	/**
	 * The argument must be non-null, since waitFinalizationTaskCall is called on it at once.
	 */
	public void setNodeLocal(NodeLocal nodeLocal) {
		this.nodeLocal = nodeLocal;
		this.nodeLocal.waitFinalizationTaskCall();
	}
	
	/**
	 * After this, any method that touches gameApp, nodeData or the callback lists fails; the null
	 * checks in finishedExecutionNotification, onServerDown and onClientDown make those calls do
	 * nothing.
	 */
	public void dispose(){
		gameApp = null;
		onStartExecutionCallbacks.clear();
		onStartExecutionCallbacks = null;		
		onFinishExecutionCallbacks.clear();
		onFinishExecutionCallbacks = null;
		onInvalidVersionDetectedCallbacks.clear();
		onInvalidVersionDetectedCallbacks = null;
		nodeLocal = null;
		player.dispose();
		nodeData.dispose();
		nodeData = null;		
		nodeListfterLoadDynamicDataAux.clear();
		nodeListfterLoadDynamicDataAux = null;		
		nodeBodyTextures.clear();
		nodeBodyTextures = null;
		nodePrintTextures.clear();
		nodePrintTextures = null;
		initData = null;
	}
	

	public int getPlayersNum() {
		return playersNum;
	}
	
	/**
	 * Returns 0 both for the first grid slot and when the control manager or the participant is
	 * missing.
	 */
	public int getMyPlayerGridId(){
		int ret = 0; 
		
		ControlManager cm = nodeLocal.getControlManager();
		
		if (cm != null){
			Node n = cm.getParticipant(nodeLocal.getId());
			if (n != null){
			ret = n.getServerListOrder();
			}
		}
		
		return ret;
	}
	
	public int getPlayerGridId(Node node){
		int ret = 0; 
		
		ControlManager cm = nodeLocal.getControlManager();
		
		if (cm != null){
			Node n = cm.getParticipant(node.getId());
			if (n != null){
				ret = n.getServerListOrder();
			}
		}
		
		return ret;
	}	
	
	public List<Node> getNodesList(){
		ControlManager cm = nodeLocal.getControlManager();
		return cm.getScheduler().getNodeOrderedList();
	}
	
	/**
	 * Indexes the scheduler's ordered list directly, so a gridIdx out of range throws
	 * IndexOutOfBoundsException.
	 */
	public Node getCapNode(int gridIdx){
		ControlManager cm = nodeLocal.getControlManager();
		return cm.getScheduler().getNodeOrderedList().get(gridIdx);
	}

	public int getPrevRivalCount() {
		return prevRivalCount;
	}

	public void setPrevRivalCount(int prevRivalCount) {
		this.prevRivalCount = prevRivalCount;
	}

	/**
	 * restartProcess is only raised here, never lowered; restart clears it.
	 */
	public synchronized boolean setStateChanged(boolean stateChanged, boolean restartProcess){
		this.stateChanged = stateChanged;
		if (restartProcess){
			this.restartProcess = restartProcess;
		}
		return this.stateChanged;
	}
	
	private void setMaxCapMoveDistance(int nextLevelID, float maxDist) {
		String terrain = "terreno_" + nextLevelID;
		gameApp.getLevel().setMaxCapMoveDistance(terrain, maxDist);		
	}
	
	public void setMaxDist(float maxDist) {
		this.maxDist = maxDist;
	}
	
	public float getCapMaxMoveDist(int nextLevelID){
		String terrain = "terreno_" + nextLevelID;
		return gameApp.getLevel().getMaxCapMoveDistance(terrain);
	}

	/**
	 * The buffer needs 20 fixed bytes (level id, distance, launch count, lap count and hash
	 * length) plus two bytes per hash char; a 10-char hash gives 40 + 20 = 60. A null hash is
	 * written as empty, with length 0.
	 */
	public void setInitData(InitGameDataVO initData) {
		this.initData = initData;
		String playerIdHash = initData.getPlayerIdHash();
		int playerIdHashLeng = 0;
		
		if (playerIdHash != null){
			playerIdHashLeng = playerIdHash.length() * 2;
		} else {
			playerIdHash = "";
		}
		
		int dataSize = 20;
		dataSize += playerIdHashLeng;
		
		int levelID = initData.getLevelID();
		
		ByteBuffer initConfigData = nodeData.getStaticConfigData();
		
		if (initConfigData.capacity() < dataSize){
			initConfigData = ByteBuffer.allocate(dataSize);
			nodeData.saveStaticConfigData(initConfigData);
		} else {
			((Buffer) initConfigData).rewind();
			((Buffer) initConfigData).limit(dataSize);
		}
		
		initConfigData.putInt(levelID);
		
		// Without a level, the default distance constant is sent in place of the terrain's value.
		if (levelID > -1){
			initConfigData.putFloat(getCapMaxMoveDist(levelID));
		} else {
			initConfigData.putFloat(Constants.CONFIG_DEFAULT_MAX_CAP_MOVE_DISTANCE_VALUE);
		}
		
		initConfigData.putInt(initData.getLaunchNumber());
		initConfigData.putInt(initData.getLapNumber());
		initConfigData.putInt(playerIdHashLeng);
		ByteBufferUtil.put(playerIdHash, initConfigData);
	}


	@Override
	public void afterLoadDynamicData() {
		dynamicConfigLoaded = true;
	}

	
	public void setTextPaths(TexturePathVO textPaths) {
		this.textPaths = textPaths;
	}
	
	public TexturePathVO getTextPaths() {
		return textPaths;
	}
	
	private void readFile(File f, ByteBuffer bb){
		ByteBufferUtil.readFile(f, bb);
	}
	
	private void saveFile(String fileName, ByteBuffer bb){
		// For a name that is not a bare file name, nothing is written: the size int is read and
		// the bytes are skipped, so the buffer stays aligned for the next field.
		if (!isPlainFileName(fileName)){
			int size = bb.getInt();
			if (size > 0){
				((Buffer) bb).position(bb.position() + size);
			}
			return;
		}
		//salvando arquivo
		File f = new File(gameApp.getLevel().getDao().getImagePath() + File.separator + fileName);
		saveFile(f, bb);	
	}
	
	private static boolean isPlainFileName(String name){
		// Rejects null, empty, "." and "..", any slash or backslash, and anything File.getName
		// would shorten; "b.png" passes and "a/b.png" does not.
		return name != null && name.length() > 0
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName());
	}
	
	private int saveFile(File f, ByteBuffer bb){
		
		// Returns the size it read so callers can tell whether anything was written; a size of 0
		// creates no file.
		int size = bb.getInt();

		if (size > 0){
			ByteBufferUtil.saveToFile(bb, size, f);
			if (f.getName().contains(Constants.PACK_LEVEL)){
				packsUpdatedList.add(f.getName());
			}
		}
		
		return size;
	}
	
	public Map<String, String> getNodeBodyTextures() {
		return nodeBodyTextures;
	}
	
	public Map<String, String> getNodePrintTextures() {
		return nodePrintTextures;
	}
	
	public int getLaunchNumber() {
		return launchNumber;
	}

	public int getLapsNumber() {
		return lapsNumber;
	}
	
	public synchronized void waitGameReady(){
		waitGameReady = true;
	}
	
	public synchronized void gameReady(){
		waitGameReady = false;
	}

	/**
	 * Polled from the game side. The check outside the lock is a fast path, and it is repeated
	 * inside. On a restart it waits for dynamic config to load and consumes that flag. Going
	 * active waits while the node is still loading dynamic config, so stateChanged stays true and
	 * the next call tries again. Going passive switches the logic before it disables physics,
	 * camera and HUD.
	 */
	public void checkChangeState(){
		BaseLevel l = gameApp.getLevel();		
		NodeLocal nl = getNodeLocal();
		
		if (stateChanged){
		synchronized (this) {	
			if (!waitGameReady && stateChanged){
			
					if (stateChanged && restartProcess){
						if (!dynamicConfigLoaded){
							return;
						}
						dynamicConfigLoaded = false;
					}
				
				if (nl.isActive()){
					if (!nl.isLoadDynamicConfig()){
						changeToActiveConfig(l);
						changeToActiveLogic();
						setStateChanged(false, false);
					}
				} else {
					changeToPassiveLogic();					
					changeToPassiveConfig(l);
					setStateChanged(false, false);
				}
			
			}
		}
		}
	}	
	
	/**
	 * With no restart, only nextStep 0 changes the logic: it restores the previous active cap, or
	 * none when the index is -1, and then runs GetNextCap followed by ReposCameraToPlay.
	 */
	private void changeToActiveLogic() {
		BaseLevel l = gameApp.getLevel();
		LogicVO cfg = l.getLogicCfg();
		
		l.blockAds1();
		l.blockAds2();
		
		if (restartProcess){
			restart(cfg);
		} else {
			int nextStep = getNextStep();
			
			if (nextStep == 0){
				cfg.activeCap = getPrevActiveCapIdx();
				if (cfg.activeCap > -1){					
					l.setActiveCap(cfg.gridInitList.get(getPrevActiveCapGridIdx()));
				} else {
					l.setActiveCap(null);
				}
				
				GetNextCap aux = GetNextCap.getInstance(cfg);
				aux.setNextLogic(ReposCameraToPlay.getInstance(cfg));
				cfg.getPlayer().changeLogic(aux);
			}
		}
		
	}

	/**
	 * With no restart, the player gets None logic, so a passive node runs no turn of its own.
	 */
	private void changeToPassiveLogic() {
		BaseLevel l = gameApp.getLevel();
		LogicVO cfg = l.getLogicCfg();
		
		if (restartProcess){
			restart(cfg);
		} else {
			cfg.getPlayer().changeLogic(None.getInstance(cfg));			
		}	
	}

	public void setPrevActiveCapIdx(int prevActiveCapIdx) {
		this.prevActiveCapIdx = prevActiveCapIdx;
	}
	
	public int getPrevActiveCapIdx() {
		return prevActiveCapIdx;
	}	
	
	public void setPrevActiveCapGridIdx(int activeCapGridIdx) {
		this.activeCapGridIdx = activeCapGridIdx;
	}
	
	public int getPrevActiveCapGridIdx() {
		return activeCapGridIdx;
	}
	
	public void setNextStep(int nextStep) {
		this.nextStep = nextStep;
	}
	
	public int getNextStep() {
		return nextStep;
	}

	@Override
	public void beforeTransferControl(SchedulerServer scheduler, boolean okToRestartProcess) {
		if (okToRestartProcess){			
			BaseLevel l = gameApp.getLevel();
			LogicVO cfg = l.getLogicCfg();	
		
			//atribuindo novo servidor ativo no controlManager remoto
			changeParticipantsOrder(cfg, scheduler);
			scheduler.setIdxActiveServer(-1);				
			
		}	
		
	}
	
	/**
	 * Rebuilds the scheduler's list in place, one node per classification entry, and renumbers the
	 * server order from 0. For example, caps with grid indexes 2, 0, 1 give the list n2, n0, n1
	 * with orders 0, 1, 2.
	 */
	private void changeParticipantsOrder(LogicVO cfg, Scheduler scheduler){
		List<Node> nodeList = scheduler.getNodeOrderedList();
		List<Node> nodeListAux = nodeListfterLoadDynamicDataAux;
		nodeListAux.clear();
		
		for (CapHandler cap : cfg.classificationList) {
			Node n = nodeList.get(cap.getGridIdx());
			nodeListAux.add(n);
		}
		
		nodeList.clear();
		nodeList.addAll(nodeListAux);
		nodeListAux.clear();
		
		int idx = 0;
		for (Node n : nodeList) {
			n.setServerListOrder(idx);
			idx ++;
		}		
	}

	/**
	 * Sets waitGameReady so that no further transition applies until gameReady is called, and
	 * resets both active-cap indexes to -1. Monitor nodes keep their order. restartProcess is
	 * cleared only after the new StartGameLogic is set.
	 */
	private void restart(LogicVO cfg) {
		waitGameReady = true;
		setPrevActiveCapIdx(-1);
		setPrevActiveCapGridIdx(getPrevActiveCapIdx());
		
		if (!nodeLocal.getControlManager().isMonitor()){
			changeParticipantsOrder(cfg, nodeLocal.getControlManager().getScheduler());
		}
		
		/**
		 * obtendo proxima logica
		 */
		cfg.getPlayer().changeLogic(StartGameLogic.getInstance(cfg));
		
		restartProcess = false;
	}

	private void changeToActiveConfig(BaseLevel l) {
		l.getBulletAppState().setEnabled(true);
		l.getChaseCam().setEnabled(true);
		
		HUDHandler hud = l.getHudHandler();
		hud.unBlockMsgUpdate();
		hud.setPause(false);
	}
	
	private void changeToPassiveConfig(BaseLevel l) {
		l.blockUserInput();
		l.getBulletAppState().setEnabled(false);
		l.getChaseCam().setEnabled(false);
		
		HUDHandler hud = l.getHudHandler();
		hud.blockMsgUpdate();
		hud.setPause(true);
		hud.hideMsg();
	}

	@Override
	public void onServerDown(Node nodeRemote) {
		if (gameApp != null){
			BaseLevel l = gameApp.getLevel();
			LogicVO lCfg = l.getLogicCfg();
			WaitMultiplayerExitMsg auxLogic = WaitMultiplayerExitMsg.getInstance(nodeRemote, lCfg, 50, this);
			auxLogic.setNextLogic((GameLogicChain) lCfg.getPlayer().getLogic());
			lCfg.getPlayer().changeLogic(auxLogic);
		}
	}
	
	@Override
	public void onClientDown(Node nodeRemote) {
		if (gameApp != null){
			BaseLevel l = gameApp.getLevel();
			LogicVO lCfg = l.getLogicCfg();
			WaitMultiplayerExitMsg auxLogic = WaitMultiplayerExitMsg.getInstance(nodeRemote, lCfg, 51, this);
			auxLogic.setNextLogic((GameLogicChain) lCfg.getPlayer().getLogic());
			lCfg.getPlayer().changeLogic(auxLogic);
		}
	}
	
	/**
	 * Does nothing when there is no control manager, but nodeLocal must be set.
	 */
	public void setWaitToStop(long waitTime){
		ControlManager cm = nodeLocal.getControlManager();
		
		if (cm != null){
			cm.setWaitToStop(waitTime);
		}		
	}

	public void stopWaitToStop(){
		ControlManager cm = nodeLocal.getControlManager();
		
		if (cm != null){
			cm.stopWaitToStop();
		}		
	}

	public void executeMultiplayerFinalization() {
		// The finally block restores single-player mode even if finalization throws; in that case
		// nodeLocal is not cleared.
		try {
			if (nodeLocal != null){
				nodeLocal.executeFinalizationTask();
			}
			nodeLocal = null;
		
		} finally {		
			setSinglePlayer(true);
		}
	}

	public String getGameSessionId() {
		return gameSessionId;
	}

	public RaceMultiplayerResultVO getRaceResult() {
		return result;
	}

	@Override
	public void onInvalidVersionDetected(NodeLocal nl, Node nodeRemote) {
		List<Callback<Node>> l = onInvalidVersionDetectedCallbacks;
		while (l.size() > 0){
			Callback<Node> c = l.get(0);
			l.remove(c);
			c.execute(nodeRemote);
		}		
	}

	
	@Override
	public FileDataVO[] getPacks() {
		FileDataVO[] packs = com.garbenia.protocolo.pmpr.common.Constants.emptyPacksList;
		int levelId = initData.getLevelID();

		if (levelId > -1){
			GameDAO dao = gameApp.getLevel().getDao();
			String fileName = Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN, String.valueOf(levelId - 1));
			File file = new File(dao.getPacksPath() + File.separator + fileName);
			if (file.exists()){
				packs = new FileDataVO[] {new FileDataVO(fileName, file.lastModified(), nodeLocal.getId())};
			}
		}		
		
		return packs;
	}

	@Override
	public void checkIfPacksUpdate(Map<String, FileDataVO> packsList) {
		if (packsList.size() != 0){
			GameDAO dao = gameApp.getLevel().getDao();
			List<String> listAux = new ArrayList<String>(packsList.size());
			
			/**
			 * Removendo pontos que nao necessitam de backup
			 */
			for (Map.Entry<String, FileDataVO> e : packsList.entrySet()){
				File file = new File(dao.getPacksPath() + File.separator + e.getValue().getFileName());
				
				//Se o arquivo nao existir ou nao for mais novo que o 
				//arquivo remoto, entao o mesmo sera recebido
				if (file.exists() && (file.lastModified() >= e.getValue().getFileDate())){
					//nao e necessario enviar arquivo de backup;
					listAux.add(e.getKey());
				}
			}
			
			for (String pck : listAux) {
				packsList.remove(pck);
			}
			
			listAux.clear();
			
		}
	}

	@Override
	public long getPacksToSendByteSize(Map<String, FileDataVO> packsList) {
		long ret = 0;
		GameDAO dao = gameApp.getLevel().getDao();
		
		List<String> listAux = new ArrayList<String>(packsList.size());
		
		for (Map.Entry<String, FileDataVO> e : packsList.entrySet()){
			File f = new File(dao.getPacksPath() + File.separator + e.getValue().getFileName());
			
			if (f.exists()){
				ret = 4L +		//significa o tamanho do nome do ponto
				ret + e.getValue().toString().length() * 2 +	//insere nome do ponto
				4L +		//significa o tamanho do buffer do ponto a ser enviado
				f.length();
				
				listAux.add(e.getKey());
			}
		}	

		for (String pck : listAux) {
			packsList.remove(pck);
		}
		
		listAux.clear();
		
		return ret;
	}

	@Override
	public void copyPacksToSend(ByteBuffer bb, Map<String, FileDataVO> packsList) {
		GameDAO dao = gameApp.getLevel().getDao();

		List<String> listAux = new ArrayList<String>(packsList.size());
		
		for (Map.Entry<String, FileDataVO> e : packsList.entrySet()){
			File f = new File(dao.getPacksPath() + File.separator + e.getValue().getFileName());
			
			if (f.exists()){
				String pckNameAux = e.getValue().toString();
				
				bb.putInt(pckNameAux.length() * 2);
				ByteBufferUtil.put(pckNameAux, bb);
				bb.putInt((int) f.length());
				readFile(f, bb);
				
				listAux.add(e.getKey());
			}
		}
		
		for (String pck : listAux) {
			packsList.remove(pck);
		}
		
		listAux.clear();
	}

	@Override
	public void copyPacksToSendUpdated(ByteBuffer bb, Map<String, FileDataVO> packsList) {
		GameDAO dao = gameApp.getLevel().getDao();
		
		for (Map.Entry<String, FileDataVO> e : packsList.entrySet()){
			
			File f = new File(dao.getPacksPath() + File.separator + e.getKey());
			String pckNameAux = e.getValue().getFileName() + ";" + f.lastModified() + ";" + e.getValue().getFileOwner();
			
			bb.putInt(pckNameAux.length() * 2);			
			ByteBufferUtil.put(pckNameAux, bb);
			
			if (!f.exists() || f.lastModified() <= e.getValue().getFileDate()){
				/**
				 * Nao tem arquivo para atualizar
				 */
				bb.putInt(0);
				
			} else {
				bb.putInt((int) f.length());
				readFile(f, bb);				
			}
		}

	}

	@Override
	public Map<String, FileDataVO> savePacks(ByteBuffer packsBuffer) {
		Map<String, FileDataVO> ret = new TreeMap<String, FileDataVO>();
		GameDAO dao = gameApp.getLevel().getDao(); 
		int size = packsBuffer.getInt();
		
		for (int idx = 0; idx < size; idx++){			
			int dataSize = packsBuffer.getInt();
			String[] fileData = ByteBufferUtil.get(packsBuffer, dataSize / 2).split(";");
			
			File f = new File(dao.getPacksPath() + File.separator + fileData[0]);
			
			boolean saveFile = isPlainFileName(fileData[0]);
			long fileDate = 0;
			
			if (saveFile){
				try {
					fileDate = Long.parseLong(fileData[1]);
					ret.put(fileData[0], new FileDataVO(fileData[0], fileDate, fileData[2]));
					
					if (f.exists() && f.lastModified() >= fileDate){
						saveFile = false;
					}
					
				} catch (Exception e) {
					saveFile = false;
				}
			}
			
			if (saveFile){
				if (saveFile(f, packsBuffer) > 0){				
					f.setLastModified(fileDate);				
				}
				
			} else {
				dataSize = packsBuffer.getInt();
				((Buffer) packsBuffer).position(packsBuffer.position() + dataSize);
			}
		}
		
		return ret;
	}

	@Override
	public long getPackSize(String packName) {
		long ret = 0;
		
		GameDAO dao = gameApp.getLevel().getDao();
		String[] fileData = packName.split(";");
		File f = new File(dao.getPacksPath() + File.separator + fileData[0]);
		
		if (f.exists()){
			ret = f.length();
		}
		
		return ret;
	}

	@Override
	public long getPackSizeUpdated(String packName, Long versionUser) {
		long ret = 0;
		
		GameDAO dao = gameApp.getLevel().getDao();
		File f = new File(dao.getPacksPath() + File.separator + packName);
		
		if (f.exists() && f.lastModified() > versionUser){
			ret = f.length();
		}
		
		return ret;
	}

	public boolean isLevelPackOk() {
		// False while packs are still pending; levels above 1 also need their pack file present,
		// and levels 1 and below need none.
		boolean ret = false;
		
		if (nodeLocal.getPacksToReceive().size() > 0){
			ret = false;
		
		} else {
	
			if (nextLevelID > 1){
				GameDAO dao = gameApp.getLevel().getDao();
				String fileName = Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN, String.valueOf(nextLevelID - 1));
				File f = new File(dao.getPacksPath() + File.separator + fileName);
				
				ret = f.exists();
			
			} else {
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public long getPackDate(String packName) {
		long ret = 0;
		
		GameDAO dao = gameApp.getLevel().getDao();
		File f = new File(dao.getPacksPath() + File.separator + packName);
		
		if (f.exists()){
			ret = f.lastModified();
		}
		
		return ret;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getPacksUpdated() {
		return packsUpdatedList;
	}

}
