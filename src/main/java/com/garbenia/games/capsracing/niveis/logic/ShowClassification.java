/*
 * Runs the end-of-race results sequence as a frame-driven state machine on one shared instance.
 * getInstance rebuilds that instance for the current race: it blocks input, sorts the racing order
 * and drops caps without a positive launch record. It also fills in missing classification places
 * and starts at step 6. processEvent then walks through steps 6 and 1 to 5: flag and horn, the
 * sliding classification panels, a pause, the best-launch panels when any remain, a pause, and
 * finally the hand-off to the next logic or level. Each wait can end early on a screen hit, and
 * both panel slides keep their positions in cfg.panelsControlList.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.ease.QuadraticFunction;
import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.CompareCapBetterLauchDistance;
import com.garbenia.games.core.util.CompareCapMoveDistance;
import com.garbenia.games.core.util.Constants;
import com.jme3.audio.AudioNode;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShowClassification extends GameLogicChain{
	/**
	 * Shared instance reused across races; dispose clears it so the next getInstance builds a new
	 * one.
	 */
	private static ShowClassification logic;
	private BaseLevel baseLevel;
	
	private int camW;
	private int camH;
	private HUDHandler hud;
	/**
	 * Start of the current wait or title fade in milliseconds, reset whenever a step begins.
	 */
	private long initTime;
	/**
	 * Pause between steps, set to twice Constants.MAX_MSG_DELAY; step 1 waits only 90% of it.
	 */
	private long msgDelayAux;

	public List<CapHandler> classificationList = new ArrayList<CapHandler>(0);
	public List<CapHandler> racingPositionList = new ArrayList<CapHandler>(0);
	public List<CapHandler> betterLaunchDistanceList = new ArrayList<CapHandler>(0);
	private GridPanelVO gridPanelVO = new GridPanelVO();
	/**
	 * Caps from classificationList whose isShow() is true, used as the rows of the classification
	 * panels.
	 */
	public List<CapHandler> auxList = new ArrayList<CapHandler>();

	private QuadraticFunction easeQuadratic;
	private CallBackGetTextClassification callBackGetTextClassification;
	private CallBackGetTextBestDistance callBackGetTextBestDistance;
	private CompareCapMoveDistance compareCapMoveDistance;
	private CompareCapBetterLauchDistance compareCapBetterLaunchDistance;
	
	
	private ShowClassification(LogicVO cfg) {
		super(cfg);
		// Built only when the instance is first created, so the easing keeps the camera width of
		// that moment while camW is refreshed on every getInstance.
		this.easeQuadratic = new QuadraticFunction(cfg.level.getCam().getWidth());
		this.callBackGetTextClassification = new CallBackGetTextClassification(cfg.app);
		this.callBackGetTextBestDistance = new CallBackGetTextBestDistance(cfg.level.getHudHandler());
		this.compareCapMoveDistance = new CompareCapMoveDistance();
		this.compareCapBetterLaunchDistance = new CompareCapBetterLauchDistance();
	}
	
	public static ShowClassification getInstance(LogicVO cfg, List<CapHandler> classificationList,
														List<CapHandler> racingPositionList,
														List<CapHandler> betterLaunchDistanceList) {
	    if (logic == null) {
	    	synchronized (ShowClassification.class) {
	    		if (logic == null) {
	    			logic = new ShowClassification(cfg);
				}
			}
	    }
	    
	    // Every call rebinds the level, lists and HUD, so a reused instance works on the current
	    // race's data.
	    logic.baseLevel = (BaseLevel)cfg.level;
	    logic.classificationList = classificationList;
	    logic.racingPositionList = racingPositionList;
	    logic.betterLaunchDistanceList = betterLaunchDistanceList;
	    // The text callbacks are given these same list objects, so their rows follow the sorting
	    // and completion done below.
	    logic.callBackGetTextClassification.setCapList(logic.classificationList);
		logic.callBackGetTextBestDistance.setCapList(logic.betterLaunchDistanceList);
		logic.baseLevel.setGameEndTime(System.currentTimeMillis());
		logic.hud = logic.baseLevel.getHudHandler();
		logic.hud.hideTimer();
		logic.baseLevel.blockUserInput();
		logic.baseLevel.getIndicator().setEnabled(false);
		
        // Puts racing positions in move-distance order; completeClassication hands out places in
        // this order.
        Collections.sort(logic.racingPositionList, logic.compareCapMoveDistance);
        Iterator<CapHandler> it = logic.betterLaunchDistanceList.iterator();
        // Caps with no positive distance record are collected in cfg.auxList and removed after the
        // loop, because removing while iterating would break the iterator; the caller's list
        // itself loses them.
        cfg.auxList.clear();
        while(it.hasNext()){
        	CapHandler cap = it.next();
        	if(cap.getCapMoveStateVO().getDistanceRecord() <= 0){
        		cfg.auxList.add(cap);
        	}
        }
        logic.betterLaunchDistanceList.removeAll(cfg.auxList);
        cfg.auxList.clear();
        Collections.sort(logic.betterLaunchDistanceList, logic.compareCapBetterLaunchDistance);
        // Only runs when some racers have no place yet; they are appended after the placed ones.
        if(logic.classificationList.size() < logic.racingPositionList.size()){
        	completeClassication(cfg, logic.classificationList, logic.racingPositionList);
        }
        logic.initTime = 0;
        
        logic.camW = cfg.level.getCam().getWidth();
        logic.camH = cfg.level.getCam().getHeight();
        
        initPanelsControls(cfg, logic.racingPositionList);
        
        // For example, a MAX_MSG_DELAY of 1000 gives a 2000 ms pause, and step 1 then waits 1800
        // ms.
        logic.msgDelayAux = (long)(Constants.MAX_MSG_DELAY * 2.0f);
        // Starts at step 6, which shows the flag and message before step 1.
        logic.nextStep = 6;
        logic.baseLevel.unBlockAds1();
        logic.baseLevel.blockAds2();
		return logic;
	}

	@Override
	public void processEvent(float tpf) {
		switch (nextStep) {
		// Step 1 waits for 90% of the pause or a tap, then builds the classification panels and
		// starts the music loop.
		case 1:
			if((System.currentTimeMillis() - initTime > (msgDelayAux * 0.9f)) || this.baseLevel.checkScreenHitEvent()){
				hud.hideFlag();
				hud.hideMsg();

				initClassification();
				
				logic.baseLevel.getMusicHandler().playLoop1();
				
				nextStep++;
			}
			break;
		// Step 2 slides the panels until all have settled or the screen is tapped.
		case 2:
			boolean hintScreen = this.baseLevel.checkScreenHitEvent();
			if(anim(tpf, auxList) || hintScreen){
				nextStep++;
				if(!hintScreen){
					initTime = System.currentTimeMillis();
				} else {
					// Backdating initTime past msgDelayAux makes step 3's wait end on its first
					// frame, so a tap skips both the slide and the following pause.
					initTime = System.currentTimeMillis() - msgDelayAux - 1;
				}
			}
			break;
		case 3:
			long diff = System.currentTimeMillis() - initTime;
			
			if((diff > msgDelayAux) || this.baseLevel.checkScreenHitEvent()){
				
				// With no launch records the best-launch panels are not built; step 4 then ends at
				// once because anim over an empty list counts 0 of 0 panels and returns true.
				if(!betterLaunchDistanceList.isEmpty()){
					initBestLaunch();
				} 
				nextStep++;
			}
			break;
		case 4:
			hintScreen = this.baseLevel.checkScreenHitEvent();
			if(anim(tpf, betterLaunchDistanceList) || hintScreen){
				nextStep++;
				if(!hintScreen){
					initTime = System.currentTimeMillis();
				} else {
					initTime = System.currentTimeMillis() - msgDelayAux - 1;
				}
			}
			break;
		// Step 5 hides the panels after the pause or a tap and hands control on.
		case 5:
			diff = System.currentTimeMillis() - initTime;
			
			if((diff > msgDelayAux) || this.baseLevel.checkScreenHitEvent()){
				hideList();
				
				// In multiplayer the chained logic is not used: the multiplayer step is reset to
				// -1, the local node restarted and the player switched to None; single player
				// continues with the chain.
				if(getNextLogic() != null){
					MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
					if(!mpc.isSinglePlayer()){
						mpc.setNextStep(-1);
						mpc.getNodeLocal().restartProcess();

						cfg.getPlayer().changeLogic(None.getInstance(cfg));
					}else{
						cfg.getPlayer().changeLogic(getNextLogic());
					}
				}else{
					// With no chained logic the level moves on through initNextLevel(0).
					goNextLevel();
				}
				
				baseLevel.getMusicHandler().fadeOutLoop1();
			}
			break;
		// Step 6 runs once per getInstance: it shows the flag and blinking message, plays the air
		// horn and starts the step-1 timer.
		case 6:
			hud.showFlag();
		   	logic.hud.showBlinkMsg(23, ColorRGBA.Yellow, ColorRGBA.Red);

			nextStep = 1;
			this.baseLevel.checkScreenHitEvent();
			
			AudioNode sound = logic.baseLevel.getAirHornSound();
			sound.playInstance();
			initTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
	}

	@Override
	public void dispose() {
		// Runs under the same class lock as creation in getInstance, so clearing the static
		// instance and its references cannot interleave with building a new one.
		synchronized (ShowClassification.class) {
			super.dispose();
			
			if(logic != null){
				logic = null;
				this.baseLevel = null;
				this.easeQuadratic = null;
				this.hud = null;
				this.callBackGetTextClassification = null;
				this.callBackGetTextBestDistance = null;
				this.compareCapMoveDistance = null;
				this.compareCapBetterLaunchDistance = null;
				
				this.classificationList = null;
				this.racingPositionList = null;
				this.betterLaunchDistanceList = null;
			}
		}
	}
	
	public static void initPanelsControls(LogicVO cfg, List<CapHandler> racingPositionList){
		// The list only grows: if it already holds at least one control per racer it is kept,
		// otherwise it is rebuilt with one new control per racer.
		if(cfg.panelsControlList.size() < racingPositionList.size()){
		    cfg.panelsControlList.clear();
			for (int idx = 0; idx < racingPositionList.size(); idx++) {
				MovePanelsControlVO mVo = new MovePanelsControlVO();
				cfg.panelsControlList.add(mVo);
			}
		}
	}
	
	/**
	 * Moves each panel of capList toward its resting place and fades in the title; it returns true
	 * once every panel has settled. Panel idx reads cfg.panelsControlList.get(idx), so that list
	 * needs at least capList.size() entries.
	 */
	private boolean anim(float tpf, List<CapHandler> capList){
		// Panels
		boolean finish = false;
		int totalFinish = 0;
		
        int panelNum = capList.size();
		
		for (int idx = panelNum - 1; idx > -1; idx--) {
			MovePanelsControlVO mVo = cfg.panelsControlList.get(idx);
			float pos = easeQuadratic.computeY(mVo.getPosRel());
			
			// An eased value under 0.01 in magnitude snaps the panel to screen centre and counts
			// it as done. Otherwise the panel moves by -pos * tpf * 50; for example pos 2 at tpf
			// 0.016 shifts it by -1.6, so steps shrink as pos nears zero.
			float shift = FastMath.abs(pos);
			if(shift >= 0.0f && shift < 0.01f){
				totalFinish++;
				hud.setPanelClassicationPosX(idx, camW / 2.0f);
			} else {
				shift = -pos * tpf * 50.0f;
				mVo.setPosRel(mVo.getPosRel() + shift);
				hud.shiftClassificationPanel(idx, shift, 0);
			}
		}
		
		// msg
        float a;
        float fadeRate = 0.01f;
        long diff = System.currentTimeMillis() - initTime;
        if(diff < Constants.MAX_MSG_DELAY){
            // Alpha rises as diff nears MAX_MSG_DELAY; 100 ms before it, exp(-1) gives about 0.37,
            // and from MAX_MSG_DELAY on it is 1.
            a = FastMath.exp(-(Constants.MAX_MSG_DELAY - diff) * fadeRate);
            hud.setTitleAlpha(a);
        } else {
        	hud.setTitleAlpha(1.0f);
        }
		
		// An empty capList gives 0 == 0, so it counts as finished on the first call.
		if(totalFinish == panelNum){
			finish = true;
		}
		return finish;
	}

	/**
	 * Puts every panel of capList at relative position camW, the start point from which anim
	 * slides it in.
	 */
	public void initPanelsControls(List<CapHandler> capList){
		float posInit = this.camW;
		int panelNum = capList.size();
		
		for (int idx = 0; idx < panelNum; idx++) {
			cfg.panelsControlList.get(idx).setPosRel(posInit);
		}
	}

	/**
	 * Resets the panels and initTime so anim slides them from the start and the title fade begins
	 * now.
	 */
	public void initClassification(){
		auxList.clear();
		for(CapHandler cap : classificationList){
			if(cap.isShow()){
				auxList.add(cap);
			}
		}
		
		initPanelsControls(auxList);
		
		hud.initShowResults(camW, 21, auxList, callBackGetTextClassification);
		
		initTime = System.currentTimeMillis();
	}

	public void initBestLaunch(){
		// Same setup as initClassification, but with every cap in the filtered best-launch list.
		initPanelsControls(betterLaunchDistanceList);
		hud.initShowResults(camW, 22, betterLaunchDistanceList, callBackGetTextBestDistance);
		initTime = System.currentTimeMillis();
	}
	
	private void hideList(){
		// msg
		hud.hideTitle();
		// Panels
		hud.hideClassification();
	}
	
	/**
	 * Appends the missing caps in racing order. The first appended cap gets the next place; each
	 * later one shares the previous appended cap's place when their move distances are equal, else
	 * takes that place plus one. For example, with two places filled, missing caps with distances
	 * 30, 30 and 20 in that order get 3, 3 and 4.
	 */
	private static void completeClassication(LogicVO cfg, List<CapHandler> classificationList,
			List<CapHandler> racingPositionList){
        int initSize = classificationList.size();
		
        for(CapHandler cap : racingPositionList){
			if(!classificationList.contains(cap)){
				if(classificationList.size() == initSize){
					// Put classification;
					cap.setClassification(classificationList.size() + 1);
				}else{
					CapHandler capAux = classificationList.get(classificationList.size() - 1);
					if(cap.getCapMoveStateVO().getCapMoveDistance() == capAux.getCapMoveStateVO().getCapMoveDistance()){
						cap.setClassification(capAux.getClassification());
					} else {
						cap.setClassification(capAux.getClassification() + 1);
					}
				}
				classificationList.add(cap);
			}
		}
	}

	private void goNextLevel() {
		baseLevel.initNextLevel(0);
	}

	/**
	 * Returns 1 when cap2 has the larger move distance, 0 on equal distances and -1 otherwise,
	 * which orders caps by descending move distance when used as a comparator.
	 */
	public int compare(CapHandler cap1, CapHandler cap2) {
			
		if(cap2.getCapMoveStateVO().getCapMoveDistance() > cap1.getCapMoveStateVO().getCapMoveDistance())
			return 1;
		else if(cap2.getCapMoveStateVO().getCapMoveDistance() == cap1.getCapMoveStateVO().getCapMoveDistance())
			return 0;
		else
			return  -1;
	}
}
