/*
 * Runs each frame after a cap is flicked: it samples the active cap's physics position at a fixed
 * interval, steers the navigation camera while the cap moves, and decides what happens once the
 * cap stops. A sample that moved under 0.05 units at under 0.5 speed counts as stopped; handleStop
 * then checks the landing spot, updates the path, the lap and the best lap time, and chains the
 * next logic (distance check, then cap reset or next cap, or a wait for a message at race end).
 * While moving, handleMove diverts to WaitInvalidCapMoveStop if the cap leaves valid ground.
 * reposNavGuide and recomputePos share nextStep, targetRepos and cfgToRepos to move the camera,
 * also when a ray from the camera to the cap hits the track model first.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.NavGuideHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.util.List;

public class WaitCapStop extends GameLogicChain {
	/**
	 * One shared instance; getInstance resets the per-turn fields below, so it must be called at
	 * the start of every flick.
	 */
	private static WaitCapStop		logic;
	private Vector3f				prevCapLoc = new Vector3f();
	/**
	 * Time of the last sample; 0 makes the first processEvent sample at once.
	 */
	private long					lastAmostrationTime;

	/**
	 * Highest cap Y seen while it is above initHeight; a lower or too-high sample ends the
	 * tracking.
	 */
	private float					maxHeight = 0;
	private float					initHeight = 0;
	private Vector3f				targetRepos = new Vector3f();
	private BaseLevel				baseLevel;
	private List<CapHandler>		gridList;
	/**
	 * Reused scratch objects, so the per-frame methods below allocate no new vectors, rays or
	 * result lists.
	 */
	private Vector3f				checkCapMotion3DCapPosAux = new Vector3f();
	private Vector3f				checkCapMotion3DVelocAux = new Vector3f();
	private Vector3f				handleStopPosAux = new Vector3f();
	private Vector3f				handleStopPos2Aux = new Vector3f();
	private Vector3f				reposNavGuideDir = new Vector3f();
	private Vector3f				reposNavGuideCapPos = new Vector3f();
	private CollisionResults		recomputePosCR = new CollisionResults();
	private Ray						recomputePosRay = new Ray();
	private Vector3f				recomputePosDir = new Vector3f();
	private int						recomputePosNum;

	private WaitCapStop(LogicVO cfg) {
		super(cfg);
		baseLevel = (BaseLevel)cfg.level;
		gridList = cfg.gridList;
	}

	public static WaitCapStop getInstance(LogicVO cfg) {
		if(logic == null) {
			synchronized (WaitCapStop.class) {
				if(logic == null) {
					logic = new WaitCapStop(cfg);
				}
			}
		}
		
		((BaseLevel)cfg.level).getVetorDeSelecao().blockSel();
		
		logic.lastAmostrationTime = 0;
		// Seeds the previous sample with the start position, so the first stop test measures
		// movement since the flick.
		logic.prevCapLoc = logic.baseLevel.getActiveCap().getCapPhysic().getPhysicsLocation(logic.prevCapLoc);
		// Step 0 makes reposNavGuide first record the reference height.
		logic.nextStep = 0;
		logic.maxHeight = 0;
		logic.initHeight = 0;
		VectorHelper.copy(Vector3f.ZERO, logic.targetRepos);
		
		if(Constants.DEBUG_LOAD_INDICATOR) {
			logic.baseLevel.getIndicator().setPause(true);
		}
		
		logic.recomputePosNum = 0;
		
		return logic;
	}

	@Override
	public void processEvent(float tpf) {
		checkCapMotion(tpf);
	}
	
	@Override
	public void dispose() {
		synchronized (WaitCapStop.class) {
			super.dispose();
			if(logic != null) {
				logic		= null;
				baseLevel	= null;
				gridList	= null;
				prevCapLoc = null;
				checkCapMotion3DCapPosAux = null;
				checkCapMotion3DVelocAux = null;
				handleStopPosAux = null;
				handleStopPos2Aux = null;
				reposNavGuideDir = null; 
				reposNavGuideCapPos = null;
			}
		}
	}
	
	/**
	 * Samples are compared only every AMOSTRATION_INTERVAL ms; between samples only the camera is
	 * updated.
	 */
	private void checkCapMotion(float tpf) {
		CapHandler cap = baseLevel.getActiveCap();
		checkCapMotion3DCapPosAux = cap.getCapPhysic().getPhysicsLocation(checkCapMotion3DCapPosAux);

		if(System.currentTimeMillis() - lastAmostrationTime > Constants.AMOSTRATION_INTERVAL) {
			lastAmostrationTime = System.currentTimeMillis();
			
			// subtractLocal overwrites the scratch position with the displacement, which is safe
			// because it is reloaded every call. Example: moved 0.03 at speed 0.2 gives 0.03 -
			// 0.05 < 0 and 0.2 < 0.5, so the cap counts as stopped.
			if(checkCapMotion3DCapPosAux.subtractLocal(prevCapLoc).length() - 0.05f < 0 
				&& cap.getCapPhysic().getLinearVelocity().length() < 0.5f) { 
				handleStop(cap);
			} else {
				reposNavGuide(tpf, cap);
				handleMove();
			}
			
			// Refreshed after the decision so the next sample measures only the last interval.
			prevCapLoc = cap.getCapPhysic().getPhysicsLocation(prevCapLoc);
			
			// amortece a velocidade do carrinho quando já está lento
			if(cap.getCapPhysic().getLinearVelocity().length() < 0.5f) {
				checkCapMotion3DVelocAux = VectorHelper.copy(cap.getCapPhysic().getLinearVelocity(), checkCapMotion3DVelocAux);
				cap.getCapPhysic().setLinearVelocity(checkCapMotion3DVelocAux.multLocal(0.2f));
			}
		} else {
			reposNavGuide(tpf, cap);
		}			
	}
	
	/**
	 * Acts only while this logic is still the player's current one; if handleMove already switched
	 * to WaitInvalidCapMoveStop, this goes straight to InvalidCapMove.
	 */
	private void handleStop(CapHandler cap) {
		if(cfg.getPlayer().getLogic() instanceof WaitCapStop) {
			MultiplayerControl	mpc = baseLevel.getApp().getMultiplayerControl();
			RaceMultiplayerResultVO	result = mpc.getRaceResult();
			int		moveCount = baseLevel.getPetelequeira().getMoveCount();

			// A non-null result also stores the last valid position and rotation on the cap.
			if(checkValidMove((BaseLevel)cfg.level) != null) {
				baseLevel.getActiveCap().getCapMoveStateVO().setPlayEndTime(System.currentTimeMillis());
				
				PathVO path = StartGameLogic.computeCapPath(cap, baseLevel, cap.getCapMoveStateVO().getCapMovePath());
				
				cap.getCapMoveStateVO().setCapMovePath(path);
				baseLevel.setCapPath(path);
				
				cap.getCapMoveStateVO().resetCountFailToShoot();
				cap.getCapMoveStateVO().incNumberOfFlicks();
				
				int		maxLaunches, maxLaps;
				
				// Multiplayer takes launch and lap limits from the session, single player from the
				// level.
				if(!mpc.isSinglePlayer()) {
					maxLaunches = mpc.getLaunchNumber();
					maxLaps = mpc.getLapsNumber();
				} else {
					maxLaunches = baseLevel.getMaxMove();
					maxLaps = baseLevel.getLapNum();
				}
				
				int prevLap = cap.getLapNum();
				
				// computeLap updates the cap's lap from its position; the banner shows only when
				// the lap changed.
				if(cap.computeLap(cap.getCapPhysic().getPhysicsLocation(handleStopPosAux)) != prevLap) {
					// mostra numero da volta
					showLapNumber(cap.getLapNum(), maxLaps);
				}
				
				if(cap.getLapNum() > prevLap) {
					// calcula o melhor tempo de volta
					cap.getCapMoveStateVO().computeBestLapTime((short)cap.getLapNum());
				}
				
				if(cap.isAI()) {
					cap.getCapMoveStateVO().getAIData().computeRatePerformance(cap.getCapPhysic().getPhysicsLocation(handleStopPos2Aux));
				} 
				
				// verifica se fim da partida
				if(cap.getLapNum() < maxLaps) {
					// Both branches check the path distance first; the next logic then decides
					// between resetting the cap for another flick and handing over to the next
					// cap.
					GetCapPathDistance	checkDistLogic = GetCapPathDistance.getInstance(cfg, cap);
					
					if(moveCount < maxLaunches) { // não chegou ao final da partida ainda
						checkDistLogic.setNextLogic(ResetCapPos.getInstance(cfg));
						cfg.getPlayer().changeLogic(checkDistLogic);
					} else { // chegou ao final da partida
						checkDistLogic.setNextLogic(GetNextCap.getInstance(cfg));
						cfg.getPlayer().changeLogic(checkDistLogic);
					}
				} else {
					// Records the finish order before notifying the level; when notifyCapEndOfRace
					// returns false, the finish message is waited out before the distance check
					// and the next cap.
					if(!handleCapRacingFinish(cap)) { // variável indica se a partida acabou
						GetCapPathDistance	checkDistLogic = GetCapPathDistance.getInstance(cfg, cap);
						WaitMsgHide			waitLogic = WaitMsgHide.getInstance(cfg);
						
						waitLogic.setNextLogic(checkDistLogic);
						checkDistLogic.setNextLogic(GetNextCap.getInstance(cfg));
						
						cfg.getPlayer().changeLogic(waitLogic);
					} 
					
					if(result != null) {
						// The classification starts at 1, so the result gets a zero-based place.
						result.setClassification(cap.getClassification() - 1);
					}
				}
			} else {
				cfg.getPlayer().changeLogic(InvalidCapMove.getInstance(cfg));
			}
		} else if(cfg.getPlayer().getLogic() instanceof WaitInvalidCapMoveStop) {
			cfg.getPlayer().changeLogic(InvalidCapMove.getInstance(cfg));
		}
	}

	/**
	 * Runs on moving samples; an invalid spot or, for a human, an invalid selected direction
	 * switches to WaitInvalidCapMoveStop, which hands over to InvalidCapMove on its next frame.
	 */
	private void handleMove() {
		if(cfg.getPlayer().getLogic() instanceof WaitCapStop) {
			// verifica se carrinho está sobre o asfalto
				boolean validDir = true;
				
				if(!((BaseLevel)cfg.level).getActiveCap().isAI()) {
					validDir = ((BaseLevel)cfg.level).getActiveCap().getCapMoveStateVO().isValidSelectDir();
				}

				if(checkValidMove((BaseLevel)cfg.level) == null || !validDir) {
					cfg.getPlayer().changeLogic(WaitInvalidCapMoveStop.getInstance(cfg));
				}
		}
	}

	/**
	 * Returns the position from StartGameLogic.checkValidMove, or null when the move is invalid;
	 * only a valid position is stored as the cap's last valid pose.
	 */
	public static Vector3f checkValidMove(BaseLevel baseLevel) {
		PosRotVO	pr = StartGameLogic.checkValidMove(baseLevel);
		CapHandler	cap = baseLevel.getActiveCap();
		Vector3f	pos = pr.getPos();
		
		if(pos != null) {
			cap.getCapMoveStateVO().setLastValidPos(pos);
			cap.getCapMoveStateVO().setLastValidRot(pr.getRot());
		}
		
		return pos;
	}

	/**
	 * Example with totalLap 3: lastLap 1 gives nextLap 2 and notifyNextLap; lastLap 2 gives 3 and
	 * notifyLastLap; lastLap 0 gives 1 and no notice. A one-lap race shows nothing.
	 */
	private void showLapNumber(int lastLap, int totalLap) {
		if(lastLap < totalLap && totalLap > 1) {
			int nextLap = lastLap + 1;
			
			if(nextLap == totalLap) {
				baseLevel.notifyLastLap();
			} else if(nextLap > 1) {
				baseLevel.notifyNextLap(((BaseLevel)cfg.level).getActiveCap(), nextLap);
			}
		}
	}

	private boolean handleCapRacingFinish(CapHandler cap) {
		// Example: with two caps already listed, this cap gets classification 3.
		cap.setClassification(cfg.classificationList.size() + 1);
		cfg.classificationList.add(cap);
		
		return baseLevel.notifyCapEndOfRace(cap);
	}
	
	/**
	 * Step 0 stores the reference height, step 1 follows the cap until it peaks or the track model
	 * blocks the view, and step 2 moves the camera toward the target each frame.
	 */
	private void reposNavGuide(float tpf, CapHandler cap) {
		if(cap != null) {
			Vector3f	capPos = cap.getCapPhysic().getPhysicsLocation(reposNavGuideCapPos);
			
			switch(nextStep) {
				case 0: // inicia altura de referência
					// The camera tracking starts only once the cap rises more than 8 units above
					// its starting height.
					initHeight = capPos.getY() + 8.0f;
					nextStep = 1;
					break;
				case 1: // acompanha o carrinho
					// propaga raio e testa colisão com arquibancada
					if(!recomputePos(logic.baseLevel.getNavGuideHandler(), logic.baseLevel.getCam().getLocation(), capPos, logic.baseLevel.getActiveLevel().getPistaModel())) {
						if(capPos.getY() > initHeight) {
							// The cap is still climbing and below circuit height plus initHeight;
							// otherwise its current position becomes the camera target.
							if(capPos.getY() > maxHeight && capPos.getY() < baseLevel.getCircuitHeight() + initHeight) {
								maxHeight = capPos.getY();
							} else {
								// volta para o jogo
								VectorHelper.copy(capPos, targetRepos);
								
								logic.cfg.cfgToRepos.init(logic.baseLevel.getNavGuideHandler().getNavGuidePos(), targetRepos);
								
								ReposCameraToPlay.getInstance(cfg);
								nextStep = 2;
							}
						}
					}
					break;
				case 2: // reposiciona a câmera
					VectorHelper.copy(capPos, reposNavGuideDir);
					reposNavGuideDir.subtractLocal(logic.baseLevel.getNavGuideHandler().getCamGuide().getLocalTranslation()).normalizeLocal();

					// After each step that reposCameraToPlay reports true, the view is checked for
					// blocking again and may get a new target.
					if(ReposCameraToPlay.reposCameraToPlay(tpf, reposNavGuideDir)) {
						recomputePos(logic.baseLevel.getNavGuideHandler(), logic.baseLevel.getCam().getLocation(), capPos, logic.baseLevel.getActiveLevel().getPistaModel());
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Casts a ray from the camera to the cap, limited to their distance; a hit on the track model
	 * nearer than the cap sets a target 8 units above the contact point and starts step 2.
	 * Example: cap 20 away, hit at 12, so 12 < 20 and the camera repositions. Returns whether this
	 * happened.
	 */
	private boolean recomputePos(NavGuideHandler navGuideHandler, Vector3f camPos, Vector3f capPos, Spatial pistaModel) {
		boolean hit = false;
		
		if(navGuideHandler != null && pistaModel != null && capPos != null) {
			CollisionResults cr = recomputePosCR;
			// The shared results must be cleared, or hits from the previous call would remain.
			cr.clear();
			
			Ray ray = recomputePosRay;
			VectorHelper.resetRay(ray);

			VectorHelper.resetVector(recomputePosDir);
			Vector3f	dir = recomputePosDir;
			
			VectorHelper.copy(capPos, dir);
			dir.subtractLocal(camPos);
			
			float limit = dir.length();
			dir.normalizeLocal();
			
			ray.setLimit(limit);
			ray.setOrigin(camPos);
			ray.setDirection(dir);
			
			pistaModel.collideWith(ray, cr);
			
			if (cr.size() > 0) {
				CollisionResult	c = cr.getClosestCollision();
				Vector3f pos = c.getContactPoint();

				VectorHelper.copy(pos, dir);
				dir.subtractLocal(camPos);
				
				if(dir.length() < limit) {
					recomputePosNum++;
					// Raises the contact point itself; the result list is cleared on the next
					// call.
					pos.setY(pos.getY() + 8);
					
					VectorHelper.copy(pos, targetRepos);
					
					logic.cfg.cfgToRepos.init(logic.baseLevel.getNavGuideHandler().getNavGuidePos(), targetRepos);
					
					ReposCameraToPlay.getInstance(cfg);
					nextStep = 2;
					hit = true;
				}
			}
		}
		
		return hit;
	}
}
