/*
 * Runs the race level as one shared instance: it builds the cap, selection-vector, petelequeira
 * and path-track handlers, queues loading tasks for sky, terrain, handlers, cap grids, sounds and
 * rivals, and then drives each frame. Every frame it moves the selection vector toward the cursor
 * (a registered CursorControl on AI turns, mouse or touch on human turns) and copies each cap's
 * physics pose onto shared batched body, membrane and top meshes. Input callbacks feed the same
 * selection and petelequeira handlers, and game events are passed on to eventListener when one is
 * set. activeCap and userCap are shared by the listeners and decide camera and indicator
 * behaviour. Race settings and multiplayer results are kept as user data entries on cfg.
 */
package com.garbenia.games.capsracing.niveis;

import com.garbenia.games.capsracing.handlers.BackgroundMusicHandler;
import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.handlers.PathTrackHandler;
import com.garbenia.games.capsracing.handlers.PetelequeiraHandler;
import com.garbenia.games.capsracing.handlers.SelectVectorHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.niveis.logic.PathVO;
import com.garbenia.games.capsracing.niveis.logic.StartGameLogic;
import com.garbenia.games.core.fx.DirectionalGuides;
import com.garbenia.games.core.fx.PlayerStatusIndicator;
import com.garbenia.games.core.fx.PosIndicator;
import com.garbenia.games.core.jmonkey.extents.Utils;
import com.garbenia.games.core.jmonkey.extents.camera.ChaseCamMod;
import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.garbenia.games.core.jmonkey.extents.shape.CircleMesh;
import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.LoadTask;
import com.garbenia.games.core.level.LoaderExtensionLevel;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.petelequeira.MotionVO;
import com.garbenia.games.core.petelequeira.vectorUtils.CursorControl;
import com.garbenia.games.core.petelequeira.vectorUtils.SelectVetor;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.CollisionVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DateTimeHelper;
import com.garbenia.games.core.util.Listener;
import com.garbenia.games.core.util.TpfHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.games.handlers.Handler;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;
import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.material.Material;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.BatchNode;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Only one instance exists at a time through getInstance; cleanUpLevel clears the static
 * reference, so the next getInstance call builds a fresh level.
 */
public class BaseLevel extends AbstractLevel {

	/**
	 * Set only through regCursorControl; when it stays null, AI turns leave the selection vector
	 * where it is, because getCursorPos then returns null.
	 */
	private CursorControl cursorControl;
	/**
	 * The cap whose turn it is; userCap keeps the cap made in createHandlers, and the listeners
	 * compare the two by identity to tell human turns from AI turns.
	 */
	private CapHandler activeCap;
	private CapHandler userCap;
	private SelectVectorHandler vetorDeSelecao;
	private PetelequeiraHandler petelequeira;

	protected PathTrackHandler pathTrack;

	private static BaseLevel baseLevel;

	private AudioNodeVideoPlay incrementaContador;
	private AudioNodeVideoPlay newRecord;

	private AudioNodeVideoPlay airHorn;
	private AudioNodeVideoPlay loop1;
	private AudioNodeVideoPlay loop2;

	/**
	 * Insertion order is kept, so init runs in creation order (active cap, selection vector,
	 * petelequeira, path track); cleanUpLevel disposes the same entries.
	 */
	private Set<Handler> handlerList = new LinkedHashSet<Handler>();

	private DirectionalGuides directionalGuide;
	/**
	 * Attached to the root and handed to navGuideHandler in basicIniTerrain; the selection vector
	 * handler also receives it in createHandlers.
	 */
	protected Node tarrainNode = new Node();
	/**
	 * Grown by cloning the user cap and shrunk from the end by createIARival; its size is the
	 * rival count reported by getRivalCount.
	 */
	List<CapHandler> capsRivalList = new ArrayList<CapHandler>();

	private int idLevel = 0;
	/**
	 * Holds one empty node per grid slot, named cap_dummy_1 to cap_dummy_16; updateCapRender moves
	 * them by a cap's position in the grid list, not by its ID.
	 */
	private Node capDummiesNodes = new Node();
	/**
	 * The three batches each hold 16 grid meshes, and child index N is the mesh drawn for the cap
	 * whose getID() is N.
	 */
	private BatchNode capBodyGridBatch  = new BatchNode();
	private BatchNode capMembGridBatch  = new BatchNode();
	private BatchNode capTopGridBatch   = new BatchNode();

	/**
	 * Pools of preloaded sound variants; each getter picks one entry at random so repeated hits do
	 * not always sound the same.
	 */
	private AudioNodeVideoPlay flick[] = new AudioNodeVideoPlay[2];
	private AudioNodeVideoPlay hitCap[] = new AudioNodeVideoPlay[5];
	private AudioNodeVideoPlay capHitSand[] = new AudioNodeVideoPlay[2];
	private AudioNodeVideoPlay capsCollision[] = new AudioNodeVideoPlay[13];

	/**
	 * Scratch vectors reused on every frame and event so the per-frame paths allocate no new
	 * vectors.
	 */
	private Vector2f reposSelectVectorCursor1Aux = new Vector2f();
	private Vector2f reposSelectVectorCursor2Aux = new Vector2f();
	private Vector2f checkTouchSelectionVectAux = new Vector2f();
	private Vector2f checkCapTouchSelectionVectAux = new Vector2f();
	private Vector2f checkScreenLimitsPosAux = new Vector2f();
	private Vector3f checkScreenLimitsDirAux = new Vector3f();

	/**
	 * Source of the random index used by the sound getters.
	 */
	private Random rd = new Random();
	private PathVO capPath;
	private boolean showAds1;
	private boolean showAds2;
	private Callback onReadyToPlayListener;
	private boolean soundEnable;
	/**
	 * Parking spot far below the track; hidden caps have their meshes and dummy moved here instead
	 * of being detached from the batches.
	 */
	private Vector3f posHide = new Vector3f(0f, -10000f, 0f);

	/**
	 * Double-checked locking creates the instance once; on later calls the app argument is ignored
	 * and the existing level is returned.
	 */
	public static BaseLevel getInstance(GameApp app){
		if(baseLevel==null){
			synchronized(BaseLevel.class){
				if(baseLevel==null){
					baseLevel = new BaseLevel(app);
				}
			}
		}
		return baseLevel;
	}

	private BaseLevel(GameApp app){
		super(app);
	}

	public CursorControl getCursorControl() {
		return cursorControl;
	}

	public SelectVectorHandler getVetorDeSelecao() {
		return vetorDeSelecao;
	}

	public PetelequeiraHandler getPetelequeira() {
		return petelequeira;
	}

	public List<CapHandler> getCapsRivalList() {
		return capsRivalList;
	}

	public CapHandler getActiveCap() {
		return activeCap;
	}

	public Node getTarrainNode() {
		return tarrainNode;
	}


	public PathTrackHandler getPathTrack(){
		return pathTrack;
	}
	/**
	 * Everything heavy is queued on the loading manager, labelled with text looked up in the
	 * resource bundle for the current language by message key.
	 */
	@Override
	protected void initLevel() {
		initEnviroment();

		// createEffects must run before initHandlers, because initHandlers ends with setActiveCap,
		// which configures indicator and skips it while it is still null.
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(32))){
			public void load() {
				createHandlers();
				createEffects();
				initHandlers();
				// The HUD starts paused; the level is not playable until something later unpauses
				// it.
				getHudHandler().setPause(true);
			}
		});

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(33))){
			public void load() {
				loadCapGrid();
			}
		});

		// These sound tasks are queued after the handler task, and several of them call
		// getPetelequeira, which is null until createHandlers has run.
		createSoundsEffects();

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(34))){
			public void load() {
				// OPPONENTS_NUM is unboxed from user data, so a missing entry throws here.
				setRivalCount((Integer)cfg.getUserData("OPPONENTS_NUM"));
			}
		});

		// An extension level that is already active is re-initialised along with the base level.
		if(activeLevel!=null){
			activeLevel.init();
		}
	}


	/**
	 * Called every frame: aim first, then sync the cap meshes with physics.
	 */
	@Override
	public void updateLevel(float tpf){
		reposSelectVector(tpf);
		updateCapRender();
	}


	/**
	 * On AI turns the 3D cursor from cursorControl aims the vector and no screen position is kept.
	 * On human turns the mouse position is used, or the touch position when touches are active.
	 * Blocked input returns before the petelequeira is shown or hidden, so it keeps its last
	 * state.
	 */
	private void reposSelectVector(float tpf) {
		if(vetorDeSelecao!=null &&
				activeCap!=null){
			boolean vetorEnable=false;
			Vector2f screenPos=null;
			if(activeCap.isAI()){
				Vector3f cursorPos = getCursorPos();
				if(cursorPos!=null){
					vetorEnable=vetorDeSelecao.reposSelectVector(cursorPos);
				}
				setPlayerEarsLocation();
			}else{
				if(isBlockUserInput()){
					return;
				}
				Vector2f cursorPos;
				// Touch input needs a conversion from the last touch to a cursor position; the two
				// scratch vectors receive the result, so nothing is allocated per frame.
				if(!countTouchEvents.isEmpty()){
					cursorPos = Utils.cursorToTouchPos(
							app.getInputManager(),
							app.getCamera(),
							reposSelectVectorCursor1Aux,
									this.reposSelectVectorCursor2Aux);
				}else{
					cursorPos=app.getInputManager().getCursorPosition();
				}
				// The cap's close geometry is passed along so the handler can decide whether the
				// cursor still counts as aiming at this cap.
				vetorEnable=vetorDeSelecao.reposSelectVector(cursorPos,activeCap.getCapMoveStateVO().getCloseGeo());
				screenPos=cursorPos;
			}

			// While aiming, the view scrolls near the screen edges and the petelequeira follows
			// the vector against the active track model; otherwise it is hidden and any visible
			// guide is withdrawn.
			if(vetorEnable){
				checkScreenLimits(tpf,screenPos,vetorDeSelecao.getSelectVector());
				petelequeira.reposPetelequeira(tpf, getActiveLevel().getPistaModel());
				// The guide direction is set only when the guide is first shown, so it does not
				// follow later cursor motion until it has been hidden again.
				if(!activeCap.isAI() && !directionalGuide.isVisible()){
					directionalGuide.setDirectionalVector(vetorDeSelecao.getSelectVector());
					directionalGuide.show();
				}
			}else{
				petelequeira.hidePetelequeira(tpf, getActiveLevel().getPistaModel());
				if(directionalGuide!=null&&directionalGuide.isVisible()){
					directionalGuide.hideLaunchGuide();
				}
			}
		}
	}

	/**
	 * Every handler is disposed, then the references are dropped; after this call the level can no
	 * longer be used, and the cleared static reference lets getInstance build a new one.
	 */
	@Override
	public void cleanUpLevel() {
		tarrainNode=null;


		for (Handler h : handlerList) {
			h.dispose();
		}
		cursorControl=null;
		indicator=null;
		playerStatusIndicator=null;
		directionalGuide=null;
		activeCap=null;
		vetorDeSelecao=null;
		petelequeira=null;
		pathTrack=null;

		if(capsRivalList!=null){
			capsRivalList.clear();
			capsRivalList=null;
		}

		baseLevel=null;
		// Children are detached before each batch reference is dropped, so the meshes leave the
		// scene graph together with their holders.
		capDummiesNodes.detachAllChildren();
		capDummiesNodes=null;
		capBodyGridBatch.detachAllChildren();
		capBodyGridBatch=null;
		capMembGridBatch.detachAllChildren();
		capMembGridBatch=null;
		capTopGridBatch.detachAllChildren();
		capTopGridBatch=null;
		incrementaContador=null;
		newRecord=null;
		airHorn=null;
		loop1=null;
		loop2=null;
		int idx;
		// Each pooled sound slot is cleared before the array itself is released.
		for(idx=0;idx<flick.length;idx++){
			flick[idx]=null;
		}
		flick=null;
		for(idx=0;idx<hitCap.length;idx++){
			hitCap[idx]=null;
		}
		hitCap=null;
		for(idx=0;idx<capHitSand.length;idx++){
			capHitSand[idx]=null;
		}
		capHitSand=null;
		for(idx=0;idx<capsCollision.length;idx++){
			capsCollision[idx]=null;
		}
		capsCollision=null;
	}

	/**
	 * Queues the sky task and then the terrain task, ahead of the handler task that initLevel
	 * queues next.
	 */
	private void initEnviroment() {

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(29))){
			public void load() {
				initSky();

			}
		});
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(30))){
			public void load() {
				basicIniTerrain();
			}
		});
	}


	private void basicIniTerrain() {
		getRootNode().attachChild(tarrainNode);
		// The nav guide needs the terrain node to move across it.
		navGuideHandler.setTerrainNode(tarrainNode);
	}

	private void createHandlers() {

		// The user's cap is the handler with index 0, and it is the first active cap; userCap
		// keeps the same object so later identity checks can spot human turns.
		activeCap = CapHandler.getInstance(getApp(),bulletAppState,getRootNode(),0);
		handlerList.add(activeCap);
		userCap = activeCap;

		vetorDeSelecao = new SelectVectorHandler(
				app,
				getAssetManager(),bulletAppState,
				getRootNode(),
				getCam(),
				tarrainNode);
		// While the user is dragging the selection, camera rotation is switched off so the drag
		// aims the shot; it is switched back on when the selection is released. On AI turns the
		// camera is not touched.
		vetorDeSelecao.setSelectListener(new Listener<SelectVectorHandler>(){
			public void update(SelectVectorHandler obj) {
				if(BaseLevel.this.activeCap==BaseLevel.this.userCap){
					BaseLevel.this.chaseCam.disableRotate();

				}
			}
		});
		vetorDeSelecao.setDesSelectListener(new Listener<SelectVectorHandler>(){
			public void update(SelectVectorHandler obj) {
				if(BaseLevel.this.activeCap==BaseLevel.this.userCap){
					BaseLevel.this.chaseCam.enableRotate();

				}
			}
		});
		handlerList.add(vetorDeSelecao);
		petelequeira = new PetelequeiraHandler(getApp(),
				getAssetManager(),
				bulletAppState, getRootNode(),getApp().getStateManager(),vetorDeSelecao);
		// activeCap is read when the velocity is applied, not when the listener is made, so each
		// launch moves whichever cap holds the turn at that moment.
		petelequeira.setApplyVelocityListener(new Listener<MotionVO>(){
			@Override
			public void update(MotionVO cfg) {
				BaseLevel.this.activeCap.getCapPhysic().setLinearVelocity(cfg.getVel());
			}
		});


		handlerList.add(petelequeira);
		pathTrack = new PathTrackHandler(getAssetManager(),bulletAppState, getRootNode());
		pathTrack.setModelsPath(getDao().getModelsPath());
		handlerList.add(pathTrack);

	}

	public CapHandler getUserCap() {
		return userCap;
	}

	/**
	 * Handlers are initialised in the order they were added, then setActiveCap wires the
	 * petelequeira and the indicator to the starting cap.
	 */
	protected void initHandlers() {
		for(Handler e : handlerList){
			e.init();
		}
		setActiveCap(activeCap);
	}

	/**
	 * A null cap is ignored and the previous active cap stays. The petelequeira is aimed at the
	 * new cap's physics body, and the position indicator follows only human caps and is turned off
	 * on AI turns.
	 */
	public void setActiveCap(CapHandler cap){
		if(cap!=null){
			activeCap=cap;
			if(petelequeira!=null){
				petelequeira.setTargetBody(cap.getCapPhysic());
			}
			if(indicator!=null){
				if(!activeCap.isAI()){
					indicator.setTarget(activeCap.getCapSpatial());
					indicator.setEnabled(true);
				}else{
					indicator.setEnabled(false);
				}
			}

		}
	}

	//INPUT
	@Override
	public void onMouseMotionEvent(MouseMotionEvent evt) {
		// Two or more touches are a multi-touch gesture and do not move the petelequeira.
		if(!isBlockUserInput()&&countTouchEvents.size()<2){
			if(petelequeira!=null){
				petelequeira.checkToRepos();
			}
		}

	}

	@Override
	protected void checkTouchSelection(Vector3f vector){
		VectorHelper.resetVector(checkTouchSelectionVectAux);
		checkTouchSelectionVectAux.setX(vector.getX());
		checkTouchSelectionVectAux.setY(vector.getY());
		checkCapTouchSelection(checkTouchSelectionVectAux);
	}

	private void checkCapTouchSelection(Vector2f v2d) {
		// The point is copied into a second scratch vector so checkSelection never holds on to the
		// caller's vector.
		if(!isBlockUserInput() && activeCap!=null){
			/***************************
			 * PEGA CAP GEO E FAZ CHECAGEM AQUI
			 *************************/
			VectorHelper.resetVector(checkCapTouchSelectionVectAux);
			checkCapTouchSelectionVectAux.setX(v2d.getX());
			checkCapTouchSelectionVectAux.setY(v2d.getY());

			checkSelection(activeCap.getCapNode(),checkCapTouchSelectionVectAux);
		}
	}

	private void checkCapMouseSelection() {
		// Does the same hit test as the touch path, but with the current mouse cursor position.
		if(!isBlockUserInput() && activeCap!=null){
			/***************************
			 * PEGA CAP GEO E FAZ CHECAGEM AQUI
			 *************************/
			checkSelection(activeCap.getCapNode(),app.getInputManager().getCursorPosition());
		}

	}
	@Override
	public void onAction(String name, boolean keyPressed, float tpf){

		if(!isBlockUserInput()){
			// Releasing any mapped key stops the nav guide.
			if (!keyPressed) {
				disableNavGuide();
			}

			if (name.equals("displayPosition") && keyPressed) {
			}

			// A changeCam press tests whether the cursor is on the active cap and, if so, starts a
			// selection.
			if (name.equals("changeCam") && keyPressed) {
				checkCapMouseSelection();
			}
		}
	}


	@Override
	public void onMouseButtonEvent(MouseButtonEvent evt) {
		// A press always reaches clickEvent, even while input is blocked; only the release
		// handling checks the block.
		if (evt.isPressed()){
			clickEvent();
		}
		// On release the launch gesture ends: the selection and petelequeira are hidden and the
		// nav guide stops.
		if(!isBlockUserInput() && evt.isReleased()){
			hidePetelequeira();
			if (navGuideHandler!=null) {
				navGuideHandler.setEnabled(false);
			}
		}

	}

	@Override
	public void onStopedTouchEvent() {
		super.onStopedTouchEvent();
		// super updates touchEventActive first, so the hide runs only after the last finger has
		// lifted.
		if(!touchEventActive){
			hidePetelequeira();
			if (navGuideHandler!=null) {
				navGuideHandler.setEnabled(false);
			}
		}
	}

	public void hidePetelequeira(){
		// The guard checks only vetorDeSelecao, because createHandlers creates the petelequeira
		// right after it; the null model lets the petelequeira hide without a track.
		if(vetorDeSelecao!=null){
			vetorDeSelecao.disable();
			petelequeira.hidePetelequeira(Constants.DUMMY_TPF, null);
		}
	}

	@Override
	public void onKeyEvent(KeyInputEvent evt) {
	}

	@Override
	public void onAnalog(String name, float value, float tpf) {

		// Movement is 25 units per second scaled by the validated frame time; with a tpf of 0.02,
		// moveForward shifts the guide by 0.5 along negative Z.
		float validateTpf = TpfHelper.validateTpf(tpf);

		if(!isBlockUserInput()){
			float v = 25f;
			if (name.equals("moveForward")) {
				navGuideHandler.moveGuide(0f,0f,-v*validateTpf);
			}
			if (name.equals("moveBackward")) {
				navGuideHandler.moveGuide(0f,0f,v*validateTpf);
			}
			if (name.equals("moveRight")) {
				navGuideHandler.moveGuide(v*validateTpf,0f,0f);
			}
			if (name.equals("moveLeft")) {
				navGuideHandler.moveGuide(-v*validateTpf,0f,0f);
			}
			if (name.equals("Shoot") ) {
			}
		}
	}

	public void disableNavGuide() {
		if(navGuideHandler!=null){
			navGuideHandler.setEnabled(false);
		}

	}

	@Override
	public void onTouchMove(String name, TouchEvent event, float tpf) {

		if(!isBlockUserInput()&&chaseCam!=null){

			// While the petelequeira is grabbed the drag aims the shot and camera rotation stays
			// off; otherwise a drag moves the nav guide, but only while rotation is already
			// disabled.
			if(petelequeira!=null&&petelequeira.isSelected()){
				chaseCam.disableRotate();
			}else{
				if(!chaseCam.isEnabledRotate()){
					navGuideHandler.moveGuide(event,Float.valueOf(tpf));
				}
			}


			// As with mouse motion, only single-finger drags move the petelequeira.
			if(countTouchEvents.size()<2){
				if(petelequeira!=null){
					petelequeira.checkToRepos();
				}
			}
		}
	}

	private void createIARival(int rivalCount) {

		// A request for zero rivals returns before any change, so existing rivals are kept;
		// nothing happens until an active cap exists.
		if(BaseLevel.baseLevel.getActiveCap()==null||rivalCount==0){
			return;
		}
		if(rivalCount!=capsRivalList.size()){
			CapHandler capPlayer = BaseLevel.baseLevel.getUserCap();
			if(rivalCount!=capsRivalList.size()){
				// Growing clones the user cap with getClone(1). Shrinking disposes and removes
				// from the end; with 5 rivals and a request for 3, indices 4 and 3 go.
				if(rivalCount>capsRivalList.size()){
					int count = rivalCount-capsRivalList.size();
					for(int i=0;i<count;i++){
						capsRivalList.add(capPlayer.getClone(1));
					}
				}else if(rivalCount<capsRivalList.size()){
					int count = capsRivalList.size()-rivalCount;
					int idx = capsRivalList.size()-1;
					while (count>0) {
						capsRivalList.get(idx).dispose();
						capsRivalList.remove(idx);
						count--;
						idx--;
					}
				}
				// The grid list is cleared whenever the rival count changes, so it no longer holds
				// caps from the old line-up.
				getLogicCfg().gridList.clear();
			}
		}
	}

	public int getRivalCount(){
		return capsRivalList.size();
	}

	public void setRivalCount(int rivalCount) {
		createIARival(rivalCount);
		// The grid holds the requested rivals plus the user's cap, for example 3 rivals give a
		// grid of 4, even when createIARival returned without changes.
		getHudHandler().setGridSize(rivalCount+1);
	}



	public void initNextLevel(Integer nextLevelId) {


		// With no extension active, a new one is created and init is called on getActiveLevel(),
		// so the code relies on createExtension to make it active.
		if(getActiveLevel()==null){
			LoaderExtensionLevel.createExtension(nextLevelId, this);
			getActiveLevel().init();
		}else{

			// Asking for the level already running restarts it through reset instead of reloading
			// it.
			if(nextLevelId==getActiveLevel().getId()){
				reset();
			}else{

				// A cached extension is reused after the current one is detached. Otherwise a new
				// one is created after detaching the current one, and the same reliance on
				// createExtension applies.
				if(getLevelExtensionList().containsKey(nextLevelId)){
					getActiveLevel().deatachExtensionLevel();
					setActiveLevel(getLevelExtensionList().get(nextLevelId));
					getActiveLevel().init();

				}else{
					if(!getLevelExtensionList().containsKey(nextLevelId)){
						getActiveLevel().deatachExtensionLevel();
						LoaderExtensionLevel.createExtension(nextLevelId, this);
						getActiveLevel().init();
					}
				}
			}
		}

	}


	/**
	 * Returns null when no cursor control has been registered, which reposSelectVector treats as
	 * no aim this frame.
	 */
	private Vector3f getCursorPos() {
		Vector3f ret=null;
		if(cursorControl!=null){
			ret =  cursorControl.getCursorPos();
		}
		return ret;
	}

	public void regCursorControl(CursorControl _cursorControl) {
		cursorControl=_cursorControl;
	}

	private void checkSelection(Node capNode,Vector2f screenPos){
		// A hit on the cap starts a new aim, so any petelequeira still showing is removed at once
		// and the indicator stops.
		if(checkSelectionVector(capNode,screenPos)){
			getPetelequeira().hidePetelequeiraImmediately(Constants.DUMMY_TPF);
			stopIndicatorEffect();
		}
	}

	public void initIndicatorEffect(){
	}

	public void stopIndicatorEffect(){
		if(indicator!=null){
			indicator.setEnabled(false);
		}
	}

	public void unblockSel() {
		if(getVetorDeSelecao()!=null){
			getVetorDeSelecao().unblockSel();
		}
	}

	public void resetMoveCount(){
		if(getPetelequeira()!=null){
			getPetelequeira().resetMoveCount();
		}
	}

	public void hidePetelequeiraImmediately(){
		if(getPetelequeira()!=null){
			getPetelequeira().hidePetelequeiraImmediately(Constants.DUMMY_TPF);
		}
	}

	public void petelequeiraGoBack(){
		if(getPetelequeira()!=null){
			getPetelequeira().goBack();
		}
	}

	/**
	 * Reports no selection while the selection handler does not exist.
	 */
	private boolean checkSelectionVector(Node capNode,Vector2f screenPos) {
		boolean ret=false;
		if(vetorDeSelecao!=null){
			ret = vetorDeSelecao.checkSelection(capNode,screenPos);
		}
		return ret;
	}


	@Override
	public void reset(){
		// A restart hands the player logic the StartGameLogic instance for the current logic
		// config; with no extension active it does nothing.
		if(getActiveLevel()!=null){
			getLogicCfg().getPlayer().changeLogic(StartGameLogic.getInstance(getLogicCfg()));
		}
	}

	@Override
	public GameApp getApp() {
		return app;
	}


	/**
	 * Both indicators and the directional guide are registered through addEffect; the guide also
	 * gets this level as its event sink.
	 */
	private void createEffects() {

		//PosIndicator
		indicator = new  PosIndicator(getCam(),getRootNode());
		addEffect(indicator);
		playerStatusIndicator = new  PlayerStatusIndicator(getCam(),getRootNode());
		addEffect(playerStatusIndicator);

		directionalGuide = new DirectionalGuides();
		CircleMesh c = new CircleMesh(100, Constants.FX_LINES_WIDTH, 7f, Vector3f.UNIT_Z);
		directionalGuide.setCircle(c);
		directionalGuide.setGameEvents(this);
		addEffect(directionalGuide);
	}

	public DirectionalGuides getDirectionalGuide(){
		return directionalGuide;
	}

	@Override
	public void setPause(boolean stop){

		// The petelequeira is paused before the base class pauses the rest.
		if(petelequeira!=null){
			petelequeira.setPause(stop);
		}
		super.setPause(stop);
	}

	@Override
	public void show() {
		super.show();
	}


	//**************
	//GAME EVENTS
	//**************

	@Override
	public void notifyWrongDirectionEvent(){
		// Each notify method passes the event on only when eventListener is set, so events fired
		// before a listener is registered are dropped.
		if(eventListener!=null){
			eventListener.wrongDirection(this);
		}
	}

	@Override
	public void notifyInvalidMoveEvent(){
		if(eventListener!=null){
			eventListener.invalidMove(this);
		}
	}

	@Override
	public void notifiyPenaltyEvent(){
		if(eventListener!=null){
			eventListener.penalty(this);
		}
	}

	@Override
	public void notifyRepositioningEvent() {
		if(eventListener!=null){
			eventListener.repositioning(this);
		}
	}

	@Override
	public void notifyEndGameForPlayerEvent() {
		if(eventListener!=null){
			eventListener.endGameForPlayer(this);
		}
	}

	@Override
	public void notifyWinnerEvent() {
		if(eventListener!=null){
			eventListener.winner(this);
		}
	}

	@Override
	public void notifyLaunchDir(Vector3f dir) {
		if(eventListener!=null){
			eventListener.launchDir(this,dir);
		}
	}

	@Override
	public void notifyStopChangeLaunchDir(Vector3f dir) {
		if(eventListener!=null){
			eventListener.stopChangeLaunchDir(this,dir);
		}
	}

	@Override
	public void notifyLastLap() {
		if(eventListener!=null){
			eventListener.lastLap(this);
		}

	}

	@Override
	public void notifyNextLap(CapHandler cap,int lap) {
		if(eventListener!=null){
			eventListener.nextLap(this,cap,lap);
		}

	}

	@Override
	public boolean notifyCapEndOfRace(CapHandler cap) {
		// Reports false when no listener is set.
		boolean ret=false;
		if(eventListener!=null){
			ret=eventListener.notifyCapEndOfRace(this,cap);
		}
		return ret;
	}

	public int getMaxMove(){
		// Falls back to 3 only when cfg is null; a missing MAX_MOVE entry throws on unboxing.
		return (cfg!=null)?(Integer)cfg.getUserData("MAX_MOVE"):3;
	}

	public void setMaxMove(int moveCount){
		cfg.setUserData("MAX_MOVE", moveCount);
	}

	/**
	 * Expects the MAX_CAP_MOVE_DISTANCE node to exist. A circuit with no entry gets the default
	 * value, which is also stored so later reads and saves find it.
	 */
	public float getMaxCapMoveDistance(String circuit){
		float dist;
		Node cfgDist=(Node)cfg.getUserData("MAX_CAP_MOVE_DISTANCE");
		@SuppressWarnings("unchecked")
		Collection<String> list = cfgDist.getUserDataKeys();
		if(list.contains(circuit)){
			dist = ((Float)cfgDist.getUserData(circuit)).floatValue();
		}else{
			dist= Constants.CONFIG_DEFAULT_MAX_CAP_MOVE_DISTANCE_VALUE;
			cfgDist.setUserData(circuit, dist);
		}
		return dist;
	}

	/**
	 * Results are stored as user data on a child node per circuit under MULTIPLAYER_RACE_RESULTS,
	 * keyed by race id. Reading a circuit with no node creates an empty one; an absent root gives
	 * an empty list.
	 */
	public List<RaceMultiplayerResultVO> getRaceMultiplayerResults(String circuit) {
		List<RaceMultiplayerResultVO> ret;
		Node results=(Node)cfg.getUserData("MULTIPLAYER_RACE_RESULTS");
		if(results!=null){
			Node circuitResults = (Node)results.getChild(circuit);
			if(circuitResults==null){
				circuitResults = new Node(circuit);
				results.attachChild(circuitResults);
			}
			@SuppressWarnings("unchecked")
			Collection<String> dk = circuitResults.getUserDataKeys();
			ret= new ArrayList<RaceMultiplayerResultVO>(dk.size());
			for(String k : dk) {
				ret.add((RaceMultiplayerResultVO)circuitResults.getUserData(k));
			}
		}else{
			ret = new ArrayList<RaceMultiplayerResultVO>(0);
		}
		return ret;
	}



	/**
	 * Flattens every circuit's results into one list; the capacity of 10 is only an initial size.
	 */
	public List<RaceMultiplayerResultVO> getAllRaceMultiplayerResults() {
		List<RaceMultiplayerResultVO> ret;
		Node results=(Node)cfg.getUserData("MULTIPLAYER_RACE_RESULTS");
		if(results!=null){
			ret = new ArrayList<RaceMultiplayerResultVO>(10);
			@SuppressWarnings("unchecked")
			List<Spatial> circuitResultsList = results.getChildren();
			for(Spatial circuitResults : circuitResultsList){
				@SuppressWarnings("unchecked")
				Collection<String> dk = circuitResults.getUserDataKeys();
				for(String k : dk) {
					ret.add((RaceMultiplayerResultVO)circuitResults.getUserData(k));
				}
			}
		}else{
			ret = new ArrayList<RaceMultiplayerResultVO>(0);
		}
		return ret;
	}

	/**
	 * Expects both the results node and the circuit node to exist, as they do after
	 * setRaceMultiplayerResult has stored something for that circuit.
	 */
	public RaceMultiplayerResultVO getRaceMultiplayerResult(String circuit,String raceId) {
		Node results=(Node)cfg.getUserData("MULTIPLAYER_RACE_RESULTS");
		Node circuitResults=(Node)results.getChild(circuit);
		return (RaceMultiplayerResultVO)circuitResults.getUserData(raceId);
	}

	/**
	 * Each result's race id is removed from its circuit's user-data keys; results whose circuit
	 * node is absent are skipped.
	 */
	public void removeRaceMultiplayerResults(List<RaceMultiplayerResultVO> list) {
		Node results=(Node)cfg.getUserData("MULTIPLAYER_RACE_RESULTS");
		if(results!=null){
			for(RaceMultiplayerResultVO r:list){
				Node circuitResults=(Node)results.getChild(r.getCircuitName());
				if(circuitResults!=null){
					circuitResults.getUserDataKeys().remove(r.getRaceId());
				}
			}
		}
	}

	/**
	 * The stored distance is also pushed to the multiplayer control, but only in multiplayer
	 * games.
	 */
	public void setMaxCapMoveDistance(String circuit, float distance){
		Node cfgDist=(Node)cfg.getUserData("MAX_CAP_MOVE_DISTANCE");
		cfgDist.setUserData(circuit, distance);

		final MultiplayerControl mpc = getApp().getMultiplayerControl();
		if(!mpc.isSinglePlayer()){
			mpc.setMaxDist(distance);
		}
	}

	/**
	 * A copy of the result is stored, and the root and circuit nodes are created on first use; a
	 * repeated race id overwrites the earlier entry.
	 */
	public void setRaceMultiplayerResult(String circuit, RaceMultiplayerResultVO result) {
		RaceMultiplayerResultVO result1 = new RaceMultiplayerResultVO(result);
		Node results=(Node)cfg.getUserData("MULTIPLAYER_RACE_RESULTS");
		if(results==null){
			results = new Node("MULTIPLAYER_RACE_RESULTS");
			cfg.setUserData("MULTIPLAYER_RACE_RESULTS", results);
		}
		Node circuitResults=(Node)results.getChild(circuit);
		if(circuitResults==null){
			circuitResults = new Node(circuit);
			results.attachChild(circuitResults);
		}
		circuitResults.setUserData(result1.getRaceId(), result1);
	}

	public int getLapNum(){
		// Falls back to 1 lap only when cfg is null; a missing entry throws on unboxing.
		return (cfg!=null)?(Integer)cfg.getUserData("MAX_LAP_NUM"):1;
	}

	public void setLapNum(int lapNum){
		cfg.setUserData("MAX_LAP_NUM", lapNum);
	}

	private void checkScreenLimits(float tpf, Vector2f screenPos,SelectVetor v) {

		// Only human turns scroll, since AI turns keep no screen position.
		if(!activeCap.isAI()){

			Vector2f pos = VectorHelper.copy(screenPos,checkScreenLimitsPosAux);
			float w =getCam().getWidth();
			float h =getCam().getHeight();
			float hLim=Constants.SCREEN_TOUCH_MARGIN_LIMIT_H;
			float wLim=Constants.SCREEN_TOUCH_MARGIN_LIMIT_W;

			// near a screen edge: move the guide along the launch direction
			if( (pos.getY()<hLim )||
					(pos.getY()>h-hLim)||
					(pos.getX()<wLim )||
					(pos.getX()>w-wLim) ){
				Vector3f dir = checkScreenLimitsDirAux;
				VectorHelper.copy(v.getEnd(), dir);
				// End minus origin gives the aim direction; normalising it makes the step size
				// depend only on the offset and frame time.
				dir.subtractLocal(v.getOri()).normalizeLocal();
				dir.multLocal(Constants.SCREEN_TOUCH_MOVE_OFFSET*tpf);
				getNavGuideHandler().moveGuide(dir);
				v.shiftBackward(dir.length()*5);
			}
		}
	}


	public int getLevelID() {
		return idLevel;
	}

	public void setLevelID(int id){
		idLevel=id;
	}

	/**
	 * In single player the count is rivals plus the user's cap, or 0 before the user cap exists;
	 * in multiplayer it is the player count from the multiplayer control.
	 */
	public int getCapNum() {
		int ret=0;
		if(app.getMultiplayerControl().isSinglePlayer()){
			if(userCap!=null){
				ret=getRivalCount()+1;
			}
		}else{
			ret=app.getMultiplayerControl().getPlayersNum();
		}
		return ret;
	}

	public void setCapPath(PathVO capPath) {
		this.capPath=capPath;
	}

	public PathVO getCapPath() {
		return capPath;
	}

	public Integer getUserCapImg(){
		return (Integer)cfg.getUserData("USER_CAP_IMG_ID");
	}

	/**
	 * Both ad flags start false, so ads stay blocked until the matching unBlock call.
	 */
	public void blockAds1(){
		showAds1=false;
	}

	public void unBlockAds1(){
		showAds1=true;
	}
	public boolean canShowAds1() {
		return showAds1;
	}

	public void blockAds2(){
		showAds2=false;
	}

	public void unBlockAds2(){
		showAds2=true;
	}
	public boolean canShowAds2() {
		return showAds2;
	}

	/**
	 * Each sound is loaded in its own queued task and added to audioList. Interface cues are
	 * non-positional and attached to the root. Flick, hit and sand sounds are positional and
	 * attached to the petelequeira node, so they play where it is. Cap collision sounds sit on the
	 * root and are moved to each contact point.
	 */
	private void createSoundsEffects() {

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(37))){
			public void load() {
				incrementaContador = new AudioNodeVideoPlay(getAssetManager(),"Sounds/blip/glossy_click_02.wav", AudioData.DataType.Buffer);
				incrementaContador.setName("glossy_click_02");
				incrementaContador.setPositional(false);
				incrementaContador.setDirectional(false);
				incrementaContador.setLooping(false);
				incrementaContador.setVolume(Constants.SOUND_VOLUME_INC_COUNTER);
				getRootNode().attachChild(incrementaContador);
				audioList.add(incrementaContador);
			}
		});
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(38))){
			public void load() {
				newRecord = new AudioNodeVideoPlay(getAssetManager(),"Sounds/points/success_elegant_04.wav", AudioData.DataType.Buffer);
				newRecord.setName("success_elegant_04");
				newRecord.setPositional(false);
				newRecord.setDirectional(false);
				newRecord.setLooping(false);
				newRecord.setVolume(Constants.SOUND_VOLUME_GET_POINTS);
				getRootNode().attachChild(newRecord);
				audioList.add(newRecord);
			}
		});
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(42))){
			public void load() {
				airHorn = new AudioNodeVideoPlay(getAssetManager(),"Sounds/airhorn/fdn_airhorn_large_blast_long_01_48k_reverberacao_4.wav", AudioData.DataType.Buffer);
				airHorn.setName("fdn_airhorn_large_blast_long_01_48k");
				airHorn.setPositional(false);
				airHorn.setDirectional(false);
				airHorn.setLooping(false);
				airHorn.setVolume(Constants.SOUND_VOLUME_AIR_HORN);
				getRootNode().attachChild(airHorn);
				audioList.add(airHorn);
			}
		});
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(43))){
			public void load() {
				loop1 = new AudioNodeVideoPlay(getAssetManager(),"Sounds/loops/PT_305889_loop_1.ogg", AudioData.DataType.Buffer);
				loop1.setName("PT_305889_loop_1");
				loop1.setPositional(false);
				loop1.setDirectional(false);
				loop1.setLooping(true);
				loop1.setVolume(Constants.SOUND_VOLUME_LOOP_1);
				// Looping tracks are set to start from the beginning.
				loop1.setTimeOffset(0f);
				getRootNode().attachChild(loop1);
				audioList.add(loop1);
			}
		});
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(45))){
			public void load() {
				loop2 = new AudioNodeVideoPlay(getAssetManager(),"Sounds/loops/PT_440195_loop_1.ogg", AudioData.DataType.Buffer);
				loop2.setName("PT_440195_loop_1");
				loop2.setPositional(false);
				loop2.setDirectional(false);
				loop2.setLooping(true);
				loop2.setVolume(Constants.SOUND_VOLUME_LOOP_2);
				loop2.setTimeOffset(0f);
				getRootNode().attachChild(loop2);
				audioList.add(loop2);
			}
		});


		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(39))){
			public void load() {
				Node pet = (Node)getPetelequeira().getPetelequeira();
				String fileName="peteleco_";
				// File numbering starts at 1, so index 0 loads the file ending in 1.
				for(int idx=0;idx<flick.length;idx++){
					flick[idx] = new AudioNodeVideoPlay(getAssetManager(),"Sounds/flick/"+fileName+(idx+1)+"_mono.wav", AudioData.DataType.Buffer);
					flick[idx].setName(fileName+(idx+1)+"_mono");
					flick[idx].setPositional(true);
					flick[idx].setDirectional(false);
					flick[idx].setReverbEnabled(false);

					flick[idx].setLooping(false);
					pet.attachChild(flick[idx]);
					audioList.add(flick[idx]);
				}
			}
		});

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(40))){
			public void load() {
				Node pet = (Node)getPetelequeira().getPetelequeira();
				for(int idx=0;idx<hitCap.length;idx++){
					String fileName="hit_cap_"+(idx+1)+"_mono";
					hitCap[idx] = new AudioNodeVideoPlay(getAssetManager(),"Sounds/hit_cap/"+fileName+".wav", AudioData.DataType.Buffer);
					hitCap[idx].setName(fileName);
					hitCap[idx].setPositional(true);
					hitCap[idx].setDirectional(false);
					hitCap[idx].setReverbEnabled(false);

					hitCap[idx].setLooping(false);
					pet.attachChild(hitCap[idx]);
					audioList.add(hitCap[idx]);
				}
			}
		});

		// This task uses the same label key as the cap-hit task above.
		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(40))){
			public void load() {
				Node pet = (Node)getPetelequeira().getPetelequeira();
				for(int idx=0;idx<capHitSand.length;idx++){
					String fileName="sand_collision_"+(idx+1)+"_mono";
					capHitSand[idx] = new AudioNodeVideoPlay(getAssetManager(),"Sounds/cap_hit_sand/"+fileName+".wav", AudioData.DataType.Buffer);
					capHitSand[idx].setName(fileName);
					capHitSand[idx].setPositional(true);
					capHitSand[idx].setDirectional(false);
					capHitSand[idx].setReverbEnabled(false);

					capHitSand[idx].setLooping(false);
					pet.attachChild(capHitSand[idx]);
					audioList.add(capHitSand[idx]);
				}
			}
		});

		getLoadingManager().addLevelTask(new LoadTask<BaseLevel>(this,ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE).getString(app.getMsgKey(41))){
			public void load() {
				for(int idx=0;idx<capsCollision.length;idx++){
					String fileName="colisao_"+(idx+1)+"_mono";
					capsCollision[idx] = new AudioNodeVideoPlay(getAssetManager(),"Sounds/caps/"+fileName+".wav", AudioData.DataType.Buffer);
					capsCollision[idx].setName(fileName);
					capsCollision[idx].setPositional(true);
					capsCollision[idx].setDirectional(false);
					capsCollision[idx].setReverbEnabled(false);

					capsCollision[idx].setLooping(false);
					getRootNode().attachChild(capsCollision[idx]);
					audioList.add(capsCollision[idx]);
				}
				// Contacts weaker than IMPULSE_REF_MIN play nothing. Stronger ones move the sound
				// to the contact point, with a volume of intensity over IMPULSE_REF_MAX capped at
				// 1; half of IMPULSE_REF_MAX plays at 0.5.
				getPetelequeira().setCapsCollisionSoundsListener(new Listener<CollisionVO>(){
					@Override
					public void update(CollisionVO cfg) {
						AudioNode sound = getCapsCollisionSound();
						if(cfg.getIntensity()>Constants.IMPULSE_REF_MIN){
							Vector3f pos = sound.getLocalTranslation();
							VectorHelper.copy(cfg.getPos(), pos);
							sound.setLocalTranslation(pos);
							float vol=1f;
							if(cfg.getIntensity()<=Constants.IMPULSE_REF_MAX){
								vol=cfg.getIntensity()/Constants.IMPULSE_REF_MAX;
							}
							sound.setVolume(vol);
							sound.playInstance();
						}else{
							((AudioNodeVideoPlay)sound).disableVideoPlayFlag();
						}
					}
				});
				// Ground hits need eight times the collision threshold, and the same intensity
				// ratio then scales SOUND_VOLUME_CAP_HIT_SAND instead of full volume.
				getPetelequeira().setCapsHitsGroundSoundsListener(new Listener<CollisionVO>(){
					@Override
					public void update(CollisionVO cfg) {
						AudioNode sound = getCapHitSandSound();
						if(cfg.getIntensity()>8*Constants.IMPULSE_REF_MIN){
							Vector3f pos = sound.getLocalTranslation();
							VectorHelper.copy(cfg.getPos(), pos);
							sound.setLocalTranslation(pos);
							float adustFactor=1f;
							if(cfg.getIntensity()<=Constants.IMPULSE_REF_MAX){
								adustFactor=cfg.getIntensity()/Constants.IMPULSE_REF_MAX;
							}
							sound.setVolume(Constants.SOUND_VOLUME_CAP_HIT_SAND*adustFactor);
							sound.playInstance();
						}else{
							((AudioNodeVideoPlay)sound).disableVideoPlayFlag();
						}
					}
				});
			}
		});
	}

	@Override
	public void pauseCinematics() {
		// Assumes the petelequeira exists, so it must not be called before the handler task has
		// run.
		petelequeira.getPetCinematicControl().pause();
	}

	@Override
	public void pauseHUD() {
		HUDHandler hud = getHudHandler();
		if(hud!=null){
			hud.setPause(true);
		}
	}

	@Override
	public void setOnReadyToPlayListener(Callback listerner) {
		onReadyToPlayListener=listerner;
	}

	@Override
	public void setPlayerBlocked(boolean flag) {
		getLogicCfg();
	}

	/**
	 * Each getter sets the play flag and lets the sound play only while sound is enabled, then
	 * returns the node for the caller to play.
	 */
	public AudioNodeVideoPlay getIncrementaContadorSound() {
		incrementaContador.enableVideoPlayFlag();
		incrementaContador.setPlayEnabled(isSoundEnabled());
		return incrementaContador;
	}

	public AudioNodeVideoPlay getNewRecordSound() {
		newRecord.enableVideoPlayFlag();
		newRecord.setPlayEnabled(isSoundEnabled());
		return newRecord;
	}

	public AudioNodeVideoPlay getAirHornSound() {
		airHorn.enableVideoPlayFlag();
		airHorn.setPlayEnabled(isSoundEnabled());
		return airHorn;
	}

	public AudioNodeVideoPlay getLoop1Sound() {
		loop1.enableVideoPlayFlag();
		loop1.setPlayEnabled(isSoundEnabled());
		return loop1;
	}
	public void setLoop1SoundVol(float vol) {
		loop1.setVolume(vol);
	}

	public float getLoop1SoundVol() {
		return loop1.getVolume();
	}

	public AudioNodeVideoPlay getLoop2Sound() {
		loop2.enableVideoPlayFlag();
		loop2.setPlayEnabled(isSoundEnabled());
		return loop2;
	}

	public void setLoop2SoundVol(float vol) {
		loop2.setVolume(vol);
	}

	public float getLoop2SoundVol() {
		return loop2.getVolume();
	}

	public AudioNodeVideoPlay getFlickSound() {
		// nextInt picks each pool entry with equal chance, from 0 to length minus 1.
		int idx = rd.nextInt(flick.length);
		flick[idx].enableVideoPlayFlag();
		flick[idx].setPlayEnabled(isSoundEnabled());
		return flick[idx] ;
	}

	public AudioNodeVideoPlay getHitCapSound() {
		int idx = rd.nextInt(hitCap.length);
		hitCap[idx].enableVideoPlayFlag();
		hitCap[idx].setPlayEnabled(isSoundEnabled());
		return hitCap[idx];
	}


	public AudioNodeVideoPlay getCapHitSandSound() {
		int idx = rd.nextInt(capHitSand.length);
		capHitSand[idx].enableVideoPlayFlag();
		capHitSand[idx].setPlayEnabled(isSoundEnabled());
		return capHitSand[idx];
	}

	public AudioNodeVideoPlay getCapsCollisionSound() {
		int idx = rd.nextInt(capsCollision.length);
		capsCollision[idx].enableVideoPlayFlag();
		capsCollision[idx].setPlayEnabled(isSoundEnabled());
		return capsCollision[idx];
	}



	@Override
	public boolean isSoundEnabled() {
		return soundEnable;
	}

	@Override
	public void enableSound() {
		soundEnable=true;
	}

	/**
	 * Disabling also stops the background music. enableSound does not restart it, and
	 * setSoundEnabled changes only the flag.
	 */
	@Override
	public void disableSound(){
		soundEnable=false;
		BackgroundMusicHandler bmh = app.getBackgroundMusicHandler();
		if(bmh!=null){
			bmh.stopSounds();
		}
	}
	public void setSoundEnabled(boolean soundEnable) {
		this.soundEnable = soundEnable;
	}

	@Override
	public void onGainFocus() {
	}

	@Override
	public void onLoseFocus() {
		// Losing focus runs the callback, if one is set, with this level as its argument.
		Callback lostFocusCallback = getLostFocusCallback();
		if(lostFocusCallback!=null){
			lostFocusCallback.execute(this);

		}
	}

	@Override
	public void prepareToStartGame(){
		getLogicCfg();

		// The petelequeira is hidden so a snapshot of the start does not show it, and the chase
		// camera is turned back on.
		PetelequeiraHandler ph = getPetelequeira();
		if(ph!=null){
			ph.hideForSnapshot();
		}
		ChaseCamMod cc = getChaseCam();
		if(cc!=null){
			cc.setEnabled(true);
		}

		getApp().getMultiplayerControl();
	}

	/**
	 * Loads the body grid and the print grid with the single-player timestamp keys, with membranes
	 * loaded in between.
	 */
	private void loadCapGrid(){
		loadCapBodyGrid(getLogicCfg().textPaths,"CAP_BODY_TEXT_SP_LAST_MODIFIED");
		loadCapMembGrid();
		loadCapPrintGrid(getLogicCfg().textPaths,"CAP_PRINT_TEXT_SP_LAST_MODIFIED");
	}

	/**
	 * Rebuilds the 16 body meshes and their dummies. With a custom texture path, the file's
	 * last-modified time is stored under configKey and the cached texture is dropped so a changed
	 * file is reloaded. Only the file name becomes the texture key, so it is resolved through the
	 * asset manager's locators. Loading with a multiplayer key clears the single-player timestamp.
	 */
	public void loadCapBodyGrid(TexturePathVO textPaths,String configKey){
		float posY = Constants.CAP_BODY_GRID_POS;
		Spatial model;
		Material customMaterial = null;
		// The old dummies and batch leave the scene before their children are replaced, and the
		// rebuilt nodes are attached again below.
		getRootNode().detachChild(capDummiesNodes);
		getRootNode().detachChild(capBodyGridBatch);
		if(textPaths!=null&&textPaths.getCapTextBodyGridPath()!=null){
			String fileName = textPaths.getCapTextBodyGridPath();
			File file = new File(fileName);
			fileName=file.getName();
			Long lastModified = file.lastModified();
			cfg.setUserData(configKey, lastModified);
			TextureKey textKey=new TextureKey(fileName, false);
			final DesktopAssetManager dm = (DesktopAssetManager)getAssetManager();
			dm.deleteFromCache(textKey);
			Texture texture = getAssetManager().loadTexture(textKey);
			customMaterial = getAssetManager().loadMaterial("Models/cap/cap_grid/cap_body_grid.j3m");
			customMaterial.setTexture("LightMap", texture);
			if(configKey.equalsIgnoreCase("CAP_BODY_TEXT_MP_LAST_MODIFIED")){
				getCfg().setUserData("CAP_BODY_TEXT_SP_LAST_MODIFIED", null);
			}
		}
		capDummiesNodes.detachAllChildren();
		capBodyGridBatch.detachAllChildren();
		// Each model is stacked above the previous one by buildBatch, so the 16 meshes never
		// overlap before the first render sync.
		for(int idx=0;idx<16;idx++){
			int idxAux=idx+1;
			model = (Node)app.getAssetManager().loadModel("Models/cap/cap_grid/cap_body_grid_"+idxAux+".mesh.j3o");
			if(customMaterial!=null){
				model.setMaterial(customMaterial);
			}
			float aux = posY;
			posY=buildBatch(model,capBodyGridBatch,aux);
			capDummiesNodes.attachChild(new Node("cap_dummy_"+idxAux));
		}

		getRootNode().attachChild(capDummiesNodes);
		// The batch must be built after all children are attached; preloading uploads it to the
		// GPU before the race starts.
		capBodyGridBatch.batch();
		getRootNode().attachChild(capBodyGridBatch);
		app.getRenderManager().preloadScene(capBodyGridBatch);
	}

	/**
	 * Does the same as the body grid for the printed tops, with its own material and timestamp
	 * keys, but creates no dummies.
	 */
	public void loadCapPrintGrid(TexturePathVO textPaths,String configKey){
		float posY = Constants.CAP_BODY_GRID_POS;
		Spatial model;
		Material customMaterial = null;

		if(textPaths!=null&&textPaths.getCapTextPrintGridPath()!=null){
			String fileName = textPaths.getCapTextPrintGridPath();
			File file = new File(fileName);
			fileName=file.getName();
			Long lastModified = file.lastModified();
			cfg.setUserData(configKey, lastModified);
			TextureKey textKey=new TextureKey(fileName, false);
			final DesktopAssetManager dm = (DesktopAssetManager)getAssetManager();
			dm.deleteFromCache(textKey);
			Texture texture = getAssetManager().loadTexture(textKey);
			customMaterial = getAssetManager().loadMaterial("Models/cap/cap_grid/cap_top_grid.j3m");

			customMaterial.setTexture("LightMap", texture);
			if(configKey.equalsIgnoreCase("CAP_PRINT_TEXT_MP_LAST_MODIFIED")){
				getCfg().setUserData("CAP_PRINT_TEXT_SP_LAST_MODIFIED", null);
			}
		}
		capTopGridBatch.detachAllChildren();
		for(int idx=0;idx<16;idx++){
			int idxAux=idx+1;
			model = (Node)app.getAssetManager().loadModel("Models/cap/cap_grid/cap_top_grid_"+idxAux+".mesh.j3o");
			if(customMaterial!=null){
				model.setMaterial(customMaterial);
			}
			float aux = posY;
			posY=buildBatch(model,capTopGridBatch,aux);
		}
		capTopGridBatch.batch();
		getRootNode().attachChild(capTopGridBatch);
		app.getRenderManager().preloadScene(capTopGridBatch);
	}

	/**
	 * Membranes always keep the material from their model files.
	 */
	private void loadCapMembGrid(){
		float posY = Constants.CAP_BODY_GRID_POS;
		Spatial model;
		capMembGridBatch.detachAllChildren();
		for(int idx=0;idx<16;idx++){
			int idxAux=idx+1;
			model = (Node)app.getAssetManager().loadModel("Models/cap/cap_grid/cap_membrane_grid_"+idxAux+".mesh.j3o");
			float aux = posY;
			posY=buildBatch(model,capMembGridBatch,aux);
		}
		capMembGridBatch.batch();
		getRootNode().attachChild(capMembGridBatch);
		app.getRenderManager().preloadScene(capMembGridBatch);
	}

	public Node getCapDummiesNodes() {
		return capDummiesNodes;
	}

	public BatchNode getCapBodyGridBatch() {
		return capBodyGridBatch;
	}

	public BatchNode getCapMembGridBatch() {
		return capMembGridBatch;
	}

	public BatchNode getCapTopGridBatch() {
		return capTopGridBatch;
	}

	public void updateCapRender(){
		// Skipped until a logic config exists.
		LogicVO cfg = getLogicCfg();
		if(cfg!=null){
			updateCapRender(cfg.gridInitList);
		}
	}

	/**
	 * Dummies are indexed by position in capList and meshes by cap ID, so the list may hold at
	 * most 16 caps and IDs must lie from 0 to 15. Visible caps copy the physics pose into the
	 * mesh's own translation and rotation objects, then set them back so the change is picked up.
	 * Hidden caps are moved to posHide with their rotation left as it was.
	 */
	public void updateCapRender(List<CapHandler> capList){
		List<Spatial> listDummies = capDummiesNodes.getChildren();
		List<Spatial> listBody = capBodyGridBatch.getChildren();
		List<Spatial> listMemb = capMembGridBatch.getChildren();
		List<Spatial> listTop = capTopGridBatch.getChildren();
		for(int idx=0;idx<capList.size();idx++){
			CapHandler cap = capList.get(idx);
			Spatial capDummy = listDummies.get(idx);
			if(cap.isShow()){
				Spatial s = listBody.get(cap.getID());
				Vector3f pos = s.getLocalTranslation();
				Quaternion rot = s.getLocalRotation();
				RigidBodyControl rb= cap.getCapPhysic();
				rb.getPhysicsLocation(pos);
				rb.getPhysicsRotation(rot);
				capDummy.setLocalTranslation(pos);
				s.setLocalTranslation(pos);
				s.setLocalRotation(rot);
				// MEMB
				Spatial s1 = listMemb.get(cap.getID());
				s1.setLocalTranslation(pos);
				s1.setLocalRotation(rot);
				// TOP
				Spatial s2 = listTop.get(cap.getID());
				s2.setLocalTranslation(pos);
				s2.setLocalRotation(rot);
			}else{
				Spatial s = listBody.get(cap.getID());
				Vector3f pos = s.getLocalTranslation();
				VectorHelper.copy(posHide, pos);
				capDummy.setLocalTranslation(pos);
				s.setLocalTranslation(pos);
				// MEMB
				Spatial s1 = listMemb.get(cap.getID());
				pos = s1.getLocalTranslation();
				VectorHelper.copy(posHide, pos);
				s1.setLocalTranslation(pos);
				// TOP
				Spatial s2 = listTop.get(cap.getID());
				pos = s2.getLocalTranslation();
				VectorHelper.copy(posHide, pos);
				s2.setLocalTranslation(pos);
			}
		}
	}

	/**
	 * Parks every mesh at posHide; dummies are moved only while their index exists.
	 */
	public void hideCapRender(){
		List<Spatial> listDummies = capDummiesNodes.getChildren();
		List<Spatial> listBody = capBodyGridBatch.getChildren();
		List<Spatial> listMemb = capMembGridBatch.getChildren();
		List<Spatial> listTop = capTopGridBatch.getChildren();
		int idx=0;
		for(Spatial sb:listBody){
			Vector3f pos = sb.getLocalTranslation();
			VectorHelper.copy(posHide, pos);
			sb.setLocalTranslation(pos);
			if(idx<listDummies.size()){
				listDummies.get(idx).setLocalTranslation(pos);
			}
			Spatial s = listMemb.get(idx);
			pos = s.getLocalTranslation();
			VectorHelper.copy(posHide, pos);
			s.setLocalTranslation(pos);
			Spatial s1 = listTop.get(idx);
			pos = s1.getLocalTranslation();
			VectorHelper.copy(posHide, pos);
			s1.setLocalTranslation(pos);
			idx++;
		}
	}

	// Adds the model's geometry to the batch at posY and returns the height for the next one
	private float buildBatch(Spatial m,BatchNode batch,
			float posY){
		// Expects each model to be a node whose first child is a geometry, and the model is scaled
		// before it is placed.
		Geometry geo =(Geometry)((Node)m).getChild(0);
		geo.scale(Constants.CAP_SCALE);
		batch.attachChild(geo);
		Vector3f pos = geo.getLocalTranslation();
		pos.setY(posY);
		geo.setLocalTranslation(pos);
		// The next slot is 2.5 times the half-height higher, which is 1.25 mesh heights; a Y
		// extent of 0.2 gives a step of 0.5.
		return posY+(2.5f*((BoundingBox)geo.getWorldBound()).getYExtent());
	}



	public void setConfig(int numOfPlayers, int numOfLaunches,int numOfLaps) {

	    // The player count includes the user, so 4 players give 3 opponents.
	    cfg.setUserData("OPPONENTS_NUM", numOfPlayers-1);
	    cfg.setUserData("MAX_MOVE", numOfLaunches);
	    cfg.setUserData("MAX_LAP_NUM",numOfLaps);
	}

	public float getCircuitHeight() {
		float ret=0f;
		if(activeLevel!=null){
			Spatial model = activeLevel.getPistaModel();
			if(model!=null){
				// Twice the Z half-extent is the full depth of the track model's bounds; the
				// result is 0 without an active level or model.
				ret=2*((BoundingBox)model.getWorldBound()).getZExtent();
			}
		}
		return ret;
	}

	/**
	 * The pack file name uses the level id minus one in place of the token. Its modification time
	 * is cut to whole seconds and compared with the cached extension's version. A missing or older
	 * version detaches the active level and clears it, so the next initNextLevel goes through
	 * createExtension.
	 */
	public void checkVersionChanged(int nextLevelId) {

		String packFile = getDao().getPacksPath()+File.separator+Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN,String.valueOf(nextLevelId-1));
		File pf = new File(packFile);
		if(pf.exists()){

			long packVersion =
					DateTimeHelper.truncateToWholeSeconds(pf.lastModified());
			LoaderExtensionLevel el = getLevelExtensionList().get(nextLevelId);
			if(el!=null){
				if((el.getVersion()==null)||(el.getVersion()<packVersion)){
					if(getActiveLevel()!=null){
						getActiveLevel().deatachExtensionLevel();
						setActiveLevel(null);
					}
				}
			}
		}
	}
}
