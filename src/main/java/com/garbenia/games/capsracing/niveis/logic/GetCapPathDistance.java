/*
 * Runs as a step of the game logic chain after a cap's move. It checks whether the move's path
 * distance beats the stored maximum for the current circuit. On a record it blocks input, moves
 * the camera, walks a marker along the track segments while a HUD counter rises, and then shows a
 * new-record message. In either case it ends by choosing between the next logic and the
 * classification results. All state sits in one static instance: the two-argument getInstance must
 * arm it for each run, and the static helpers read it. processEvent runs nextStep 0→1→2→5→6→3
 * after a record and goes straight to 3 otherwise.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.path.TrackSegmentVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.protocolo.pmpr.common.Node;
import com.jme3.audio.AudioNode;
import com.jme3.font.BitmapText;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.List;

public class GetCapPathDistance extends GameLogicChain {

	/**
	 * This multiplier is applied to the vertical arrow's Y extent to set the height of the
	 * distance message.
	 */
	private float MSG_TO_ARROW_POS = 3.f;
	
	private final BaseLevel baseLevel;
	private final ReposCameraToPlayVO cfgToRepos;
	private CapMoveStateVO capMoveStateVO;
	private static GetCapPathDistance logic;
	private Vector3f camToCapDist = new Vector3f();
	private PathVO movePath;
	private TrackSegmentVO startTrack;
	private Vector3f pos = new Vector3f();
	private Vector3f segPathDir = new Vector3f();
	private Vector3f segPath = new Vector3f();
	private Vector3f comToStartDist = new Vector3f();
	private float segDist = 0 ;		 
	private StringBuilder msgString = new StringBuilder("");
	private float curveA;
	private float curveB;
	private float speedFactor;
	private float walkingDistance;
	private BitmapText msg;
	private BitmapText msgBlur;
	private TrackSegmentVO endTrack;
	private boolean showGetPathDistance =false;
	/**
	 * These scratch lists are filled and cleared within step 3 of the multiplayer branch.
	 */
	private List<CapHandler> capsAuxList = new ArrayList<CapHandler>();
	private List<CapHandler> capsAuxListOffline = new ArrayList<CapHandler>();
	private long initTime ;
	private Vector3f walkingPosAux = new Vector3f();
	private Vector3f walkingMSGPosAux = new Vector3f();
	private Vector3f walkingGuidePosAux = new Vector3f();
	
	private float initDistAux = 0;
	private long lastSoundTime = 0;
	private long timeNow = 0;
	
	private GetCapPathDistance(LogicVO _cfg) {
		super(_cfg);
		this.baseLevel = (BaseLevel) _cfg.level;
		this.cfgToRepos = _cfg.cfgToRepos;
	}
	
	/**
	 * Use this to CREATE the logic chain only
	 */
	public static GetCapPathDistance getInstance(final LogicVO cfg){	
		// The first call creates the instance, and later calls return it unchanged and ignore cfg.
		if (logic == null) {
			synchronized (GetCapPathDistance.class) {
				if (logic == null) {
					logic = new GetCapPathDistance(cfg);
				}
			}
		}
		return logic;
	}
	
	/**
	 * USE this instead of getInstance to START the logic chain
	 */
	public static GetCapPathDistance getInstance(final LogicVO cfg, final CapHandler cap) {
		if (logic == null) {
			synchronized (GetCapPathDistance.class) {
				if (logic == null) {
					logic = new GetCapPathDistance(cfg);
				}
			}
		}
		
		// Binds the shared instance to this cap's state, replacing whatever the previous run left.
		logic.capMoveStateVO = cap.getCapMoveStateVO();
		logic.movePath = logic.capMoveStateVO.getCapMovePath();
		String circuitName = logic.baseLevel.getPathTrack().getPath().getPathSpatial().getName();		
		float maxDist = logic.baseLevel.getMaxCapMoveDistance(circuitName);
		// A record needs to be strictly greater, and it is saved at once as the circuit's new
		// maximum.
		if(logic.movePath.getDistance() > maxDist){			
			logic.baseLevel.setMaxCapMoveDistance(circuitName, logic.movePath.getDistance());
			logic.showGetPathDistance = true; 
		}else{
			logic.showGetPathDistance = false;
		}
		
		if(logic.showGetPathDistance){
			logic.baseLevel.blockUserInput();
			// Segments are looked up by index in segList, so the start and end ids must be valid
			// positions in it.
			logic.startTrack = (TrackSegmentVO) ((ArrayList) logic.baseLevel.getPathTrack().getSegList()).get(logic.movePath.getStartId());
			logic.endTrack = (TrackSegmentVO) ((ArrayList) logic.baseLevel.getPathTrack().getSegList()).get(logic.movePath.getEndId());
			
			VectorHelper.copy(logic.movePath.getStartPos(), logic.pos);
			
			// When the path starts and ends in the same segment, the first leg goes straight to
			// the end position. Otherwise the first leg runs to the end of the start segment.
			if(logic.movePath.getStartId()==logic.movePath.getEndId()){
				VectorHelper.copy(logic.movePath.getEndPos(), logic.segPath);
			}else{
				VectorHelper.copy(logic.startTrack.getLineEndPos(), logic.segPath);
			}
			logic.segPath.subtractLocal(logic.pos);
			VectorHelper.copy(logic.segPath, logic.segPathDir);
			logic.segPathDir.normalizeLocal();
			logic.segDist = 0;
			logic.nextStep = 0;
			// Sets the path start as the camera's target before the move parameters are computed.
			VectorHelper.copy(logic.movePath.getStartPos(), logic.cfgToRepos.getPosEnd());
			ReposCameraToPlay.computeMoveParameters(false,null);
			// parabola coefficients that shape the speed of the distance counter
			logic.curveA = -1/(10*(
					logic.movePath.getDistance() * 
					1.05f
					));
			// Example: a 100-unit path gives curveA = -1/(10*105) ≈ -0.000952.
			logic.curveB = 0.1f;
			// speedFactor rises from 0 toward 15 as distance grows. For 100 units it is
			// 15*(1-e^-1) ≈ 9.48.
			logic.speedFactor = (float) (15 * (1-Math.exp(-logic.movePath.getDistance() / 100)));
			logic.walkingDistance =0;
		}else{
			// Without a record, the walk is skipped and control goes straight to the decision
			// about what comes next.
			logic.nextStep = 3;
		}
		return logic;
	}
	
	@Override
	public void processEvent(final float tpf) {			
		switch (nextStep) {
		case 0:			
			logic.baseLevel.getNavGuideHandler().setEnabled(true);			
			nextStep=1;
			break;
		case 1:
			// The path is drawn only after the camera has finished moving.
			if(ReposCameraToPlay.reposCameraToPlay(tpf, logic.startTrack.getDirection())){
				showPath(logic.baseLevel);
				nextStep=2;
			}			
			break;
		case 2:
			// When the marker reaches the end, the timer starts that bounds the wait for the HUD
			// message.
			if(GetCapPathDistance.walking(tpf, logic.pos)){
					nextStep=5;
					initTime = System.currentTimeMillis();
					logic.baseLevel.getHudHandler().enableBlink();
			}			
			break;
		case 3:
			if(!logic.baseLevel.getHudHandler().msgVisible()){
			
				final MultiplayerControl mpc = logic.baseLevel.getApp().getMultiplayerControl();
				if(mpc.isSinglePlayer()){
					// In single player, the race continues only while at least two caps in
					// racingPositionList are unclassified and the user's cap is not classified.
					// Example: 4 racing and 2 classified continues unless the user's cap is among
					// them.
					if(cfg.racingPositionList.size()-cfg.classificationList.size()>=2 && !checkUserCapClassification()){
						cfg.getPlayer().changeLogic(getNextLogic());
					}else{
						showResults();
					}
				}else{
					// In multiplayer, this counts grid caps that are neither classified nor
					// offline. Fewer than two leads to the results.
					capsAuxList.addAll(cfg.gridInitList);
					capsAuxList.removeAll(cfg.classificationList);				
					capsAuxListOffline.clear();
					for (CapHandler cap : capsAuxList) {
						final Node n = mpc.getCapNode(cap.getGridIdx());
						if(n.isOffLine()){
							capsAuxListOffline.add(cap);
						}
					}
					capsAuxList.removeAll(capsAuxListOffline);
					capsAuxListOffline.clear();
					if(capsAuxList.size()<2){
						showResults();
					}else{
						cfg.getPlayer().changeLogic(getNextLogic());
					}
					capsAuxList.clear();
				}
			}
			break;
		case 5:
			// Moves on once the message is hidden or MAX_MSG_WAIT_TIME milliseconds have passed
			// since the walk ended.
			if(!logic.baseLevel.getHudHandler().msgVisible() || System.currentTimeMillis()-initTime > Constants.MAX_MSG_WAIT_TIME){				
				nextStep=6;
			}			
			break;
		
		case 6:
			showRecordMsg(baseLevel);			
			// Step 3 then waits for the record message to hide before deciding.
			nextStep=3;
			break;
					
		default:
			break;
		}	

	}

	@Override
	public void dispose() {
		// Clearing the static reference makes the next getInstance build a fresh instance.
		synchronized (GetCapPathDistance.class) {
			super.dispose();
			if(logic != null){
				logic = null;
				capMoveStateVO =null;
				camToCapDist = null;
				movePath = null;
				startTrack = null;
				pos = null;
				segPathDir = null;
				segPath = null;
				comToStartDist = null;
				msgString = null;
				msg = null;
				msgBlur = null;
				endTrack = null;
				capsAuxList.clear();
				capsAuxList = null;
				capsAuxListOffline.clear();
				capsAuxListOffline = null;
				walkingPosAux = null;
				walkingMSGPosAux = null;
				walkingGuidePosAux = null;
			}
		}
	}
	
	/**
	 * Each call advances the marker by 80*y*tpf, where y is a parabola of the remaining distance
	 * damped by speedFactor. Steps shrink as the end nears, and the walk ends once less than 0.1%
	 * of the path remains. The method also moves the nav guide, the camera rotation and the arrow
	 * to the new point.
	 */
	static	public boolean  walking(final float tpf, final Vector3f pos) {
		
		boolean ret = false;	
		
		Vector3f pos2 = logic.walkingPosAux;
		float pathDist = FastMath.abs(logic.movePath.getDistance());
		float diffPos = pathDist - logic.walkingDistance;
		float posRel = diffPos /pathDist;
		float x = diffPos;
		if(logic.speedFactor >0){
			x/= 1+ logic.speedFactor*posRel;
		}
		// Example: path 100, nothing walked yet, so diffPos=100 and posRel=1. Then
		// x≈100/10.48≈9.54 and y≈-0.000952*91+0.954≈0.868, so at tpf 0.016 the step is about 1.11.
		float y = logic.curveA *(FastMath.pow(x, 2))+ logic.curveB *x;
		if(posRel>0.001f){
			float inc = 80 * y *  tpf;
			float aux = logic.segDist+inc;
			// While the step stays inside the current segment, only segDist grows. Otherwise the
			// walk hops to a neighbouring segment or finishes.
			if(aux<= logic.segPath.length()){
				logic.segDist = aux;
			}else{	
				
				if(logic.movePath.getStartId()==logic.endTrack.getNextSeg().getSequence().intValue()){
					
					return ret = true;
				}
				
				if(logic.movePath.isFowardDir()){
					
					// Forward walking finishes when the current segment and the end segment share
					// the same next segment.
					if(logic.startTrack.getNextSeg().getSequence()==logic.endTrack.getNextSeg().getSequence()){
						
						return ret = true;
					}				
					
					
					// The overflow past this segment is carried into the next one, which is walked
					// from its line start to its line end. The method hops at most one segment per
					// call.
					aux-=logic.segPath.length();
					logic.segDist = aux;
					logic.startTrack = logic.startTrack.getNextSeg();
					VectorHelper.copy(logic.startTrack.getLineStartPos(), logic.pos);
					VectorHelper.copy(logic.startTrack.getLineEndPos(), logic.segPath);
					logic.segPath.subtractLocal(logic.pos);
					
					VectorHelper.copy(logic.segPath, logic.segPathDir);
					logic.segPathDir.normalizeLocal();
				}else{
					
					if(logic.startTrack.getPrevSeg().getSequence()==logic.endTrack.getPrevSeg().getSequence()){
						
						return ret = true;
					}					
					
					aux-=logic.segPath.length();
					logic.segDist = aux;
					// The backward walk moves to the previous segment but still walks it from its
					// line start to its line end.
					logic.startTrack = logic.startTrack.getPrevSeg();
					VectorHelper.copy(logic.startTrack.getLineStartPos(), logic.pos);
					VectorHelper.copy(logic.startTrack.getLineEndPos(), logic.segPath);
					logic.segPath.subtractLocal(logic.pos);
					
					VectorHelper.copy(logic.segPath, logic.segPathDir);
					logic.segPathDir.normalizeLocal();
				}
			}
			// The marker is placed at the segment start plus the direction times segDist.
			VectorHelper.copy(logic.segPathDir, pos2);
			pos2.multLocal(logic.segDist).addLocal(logic.pos);
			logic.walkingDistance += inc;
		}else{
			ret = true;
		}
		

		
		VectorHelper.copy(pos2, logic.walkingGuidePosAux);
		logic.baseLevel.getNavGuideHandler().setNextGuidePos(pos2);	
		ReposCameraToPlay.getRotCam(tpf, logic.segPathDir);
		
		Spatial arrow = logic.baseLevel.getDirectionalGuide().getArrowVertical();
		arrow.setLocalTranslation(pos2);
		arrow.lookAt(logic.baseLevel.getCam().getLocation(),Vector3f.UNIT_Y);
		arrow.setCullHint(Spatial.CullHint.Never);
		
		if(ret == true){			
			// On finishing, the counter shows the exact path distance rather than the sum of the
			// frame steps.
			showDist(logic.baseLevel, pathDist);
		}else{			
			showDist(logic.baseLevel, logic.walkingDistance);
		}		

		// play the counter sound at most every 50 ms
		logic.timeNow = System.currentTimeMillis();
		if(logic.timeNow-logic.lastSoundTime>50){
				logic.initDistAux = logic.walkingDistance;
				logic.lastSoundTime = logic.timeNow;
				AudioNodeVideoPlay sound = logic.baseLevel.getIncrementaContadorSound();
				sound.playInstance();
		}
		return ret;
	}


	
	
	/**
	 * If no instance exists, one is created from the level config without binding a cap. The
	 * displayed value takes the sign of the path distance and is scaled by CONVERT_TO_CM. Only the
	 * Y of the message offset is set.
	 */
	public static void showDist(final BaseLevel level, final float value) {
		if(logic ==  null){
			getInstance(level.getLogicCfg());
		}
		logic.walkingMSGPosAux.setY(level.getDirectionalGuide().getArrowVerticalYExtent() * logic.MSG_TO_ARROW_POS );
		level.getCapPath().setWalkingDistance(value);
		
		level.getHudHandler().showDist(FastMath.sign(level.getCapPath().getDistance()) *
				level.getCapPath().getWalkingDistance() * Constants.CONVERT_TO_CM, logic.walkingMSGPosAux);
	}

	public static void showPath(final BaseLevel level) {
		level.getDirectionalGuide().showPath();
		ColorRGBA color = level.getDirectionalGuide().getColor();
		// Raises the guide colour's alpha to the maximum and keeps its RGB.
		color.set(color.getRed(), color.getGreen(), color.getBlue(), Constants.FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA);
		Spatial arrow = level.getDirectionalGuide().getArrowVertical();
		arrow.setLocalTranslation(level.getCapPath().getStartPos());
		arrow.lookAt(level.getCam().getLocation(),Vector3f.UNIT_Y);	
		// hidePath makes the reverse changeAttached call, with 1.0f instead of 0.04f.
		changeAttached(level, level.getLogicCfg().app.getGuiNode(), (com.jme3.scene.Node) arrow);	
	}

	public static void changeAttached(final BaseLevel level, final  com.jme3.scene.Node ori, final  com.jme3.scene.Node dest ) {
		level.getHudHandler().changeAttached(ori, dest, 0.04f);
	}
	
	public static void hidePath(final BaseLevel level) {
		level.getDirectionalGuide().hidePath();
		Spatial arrow = level.getDirectionalGuide().getArrowVertical();
		level.getHudHandler().changeAttached((com.jme3.scene.Node) arrow, level.getLogicCfg().app.getGuiNode(), 1.0f);
	}
	
	public void showResults() {
		// Classification runs next, and StartGameLogic is queued after it.
		ShowClassification aux = ShowClassification.getInstance(cfg, cfg.classificationList, cfg.racingPositionList, cfg.betterLaunchDistanceList);
		aux.setNextLogic(StartGameLogic.getInstance(cfg));
		cfg.getPlayer().changeLogic(aux);
	}	
	
	private boolean checkUserCapClassification(){
		// Returns true only when the classification list is non-empty and contains the user's cap.
		boolean ret = false;
		if(!cfg.classificationList.isEmpty()){
			ret = cfg.classificationList.contains(((BaseLevel)cfg.level).getUserCap());
		}		
		return ret;
	}
	
	/**
	 * Shows the explosion, hides the path, shows HUD message 2 and plays the record sound. Step 3
	 * then waits until that message is no longer visible.
	 */
	public static void showRecordMsg(final BaseLevel level){
		level.getHudHandler().showExplosion();
		hidePath(level);		
		level.getHudHandler().showMsgHUD(2);		
		final AudioNode sound = level.getNewRecordSound();
		sound.playInstance();		
	}	

}
