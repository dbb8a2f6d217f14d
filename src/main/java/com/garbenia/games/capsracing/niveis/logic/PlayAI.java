package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.PetelequeiraHandler;
import com.garbenia.games.capsracing.handlers.SelectVectorHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.petelequeira.vectorUtils.CursorControl;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.bounding.BoundingBox;
import com.jme3.collision.CollisionResults;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * background logic to maximize cap performance.
 * 
 */
public class PlayAI extends GameLogicChain {

	private static PlayAI logic;

	private BaseLevel baseLevel;

	/**
	 * actual controlled cap
	 */
	private CapHandler cap;

	/**
	 * terrain scenario.
	 */
	private Node terrain;

	/**
	 * the enough power to match with the ideal direction.
	 */
	private float targetPowerLaunch;

	/**
	 * actual shoot direction
	 */
	private Vector3f dir;

	/**
	 * actual tilt for shoot.
	 */
	private float tilt;

	/**
	 * max error times allowed to reSelectBestDirection
	 */
	private int MAX_INVALID_MOVE;

	/* auxiliary variables */
	private Vector2f selectCapPos1Aux;
	/**
	 * Each aux object is scratch space for one method. Vectors returned from them change on that
	 * method's next call.
	 */
	private Vector3f selectCapPos2Aux;
	private Vector3f checkFailLimitMiddleAux;
	private Vector3f getTiltV1Aux;
	private Vector3f getTiltV2Aux;
	private Vector3f getShootPowerDirAux;
	private Vector3f getContactPointPosAux;
	private Vector3f getContactPointDirAux;
	private Vector3f getContactPointDir2Aux;
	private Vector3f getContactPointDir3Aux;
	private Vector3f getContactPointDir4Aux;
	private Vector3f getContactPointMiddle1Aux;
	private Vector3f getContactPointMiddle2Aux;
	private Vector3f getContactPointCPAux;
	private CollisionResults getContactPointCrAux;
	private Ray getContactPointRayAux;
	private Quaternion getContactPointRotAux;
	private Vector3f computePrevResultPosAux;
	private Vector3f computePrevResultDirAux;
	private CollisionResults reComputeDirCrAux;
	private Ray reComputeDirRayAux;
	private Vector3f reComputeDirPos1Aux;
	private Vector3f reComputeDirPos2Aux;
	private Vector3f reComputeDirTilt1Aux;
	private Vector3f reComputeDirTilt2Aux;
	private Vector3f computeAIRateDataAux;

	private PlayAI(final LogicVO cfg) {
		super(cfg);
		targetPowerLaunch = Constants.DEFAULT_POWER_LAUNCH;
		MAX_INVALID_MOVE = 1;

		selectCapPos1Aux = new Vector2f();
		selectCapPos2Aux = new Vector3f();
		checkFailLimitMiddleAux = new Vector3f();
		getTiltV1Aux = new Vector3f();
		getTiltV2Aux = new Vector3f();
		getShootPowerDirAux = new Vector3f();
		getContactPointPosAux = new Vector3f();
		getContactPointDirAux = new Vector3f();
		getContactPointDir2Aux = new Vector3f();
		getContactPointDir3Aux = new Vector3f();
		getContactPointDir4Aux = new Vector3f();
		getContactPointMiddle1Aux = new Vector3f();
		getContactPointMiddle2Aux = new Vector3f();
		getContactPointCPAux = new Vector3f();
		getContactPointCrAux = new CollisionResults();
		getContactPointRayAux = new Ray();
		getContactPointRotAux = new Quaternion();
		computePrevResultPosAux = new Vector3f();
		computePrevResultDirAux = new Vector3f();
		reComputeDirCrAux = new CollisionResults();
		reComputeDirRayAux = new Ray();
		reComputeDirPos1Aux = new Vector3f();
		reComputeDirPos2Aux = new Vector3f();
		reComputeDirTilt1Aux = new Vector3f();
		reComputeDirTilt2Aux = new Vector3f();
		computeAIRateDataAux = new Vector3f();
	}

	public static PlayAI getInstance(final LogicVO cfg) {
		if (logic == null) {
			synchronized (PlayAI.class) {
				if (logic == null) {
					logic = new PlayAI(cfg);
				}
			}
		}

		// Only baseLevel is taken from this cfg. The instance keeps the cfg it was built with.
		logic.baseLevel = (BaseLevel) cfg.level;

		// don't create new logic if there's no cap to play.
		if (logic.baseLevel.getActiveCap() != null) {
			logic.baseLevel.blockUserInput();

			/*
			 * while playAI the camera should have free movement -> don't use
			 * user input.
			 */
			logic.baseLevel.getChaseCam().setBlockUserInput(false);

			// The first cap takes its own cursor tilt. When the cap changes, the previous cap's
			// tilt carries over. With the same cap the tilt is left unchanged.
			if (logic.cap == null) {
				logic.tilt = logic.baseLevel.getActiveCap().getCursorControl()
						.getTilt();
			} else if (!logic.cap.equals(logic.baseLevel.getActiveCap())) {
				final CursorControl cc = logic.cap.getCursorControl();
				if (cc != null) {
					logic.tilt = cc.getTilt();
				}
			}

			logic.cap = logic.baseLevel.getActiveCap();
			logic.terrain = logic.baseLevel.getTarrainNode();
			logic.nextStep = 1;
			// Each cap keeps its own learned power. Step 6 writes it back.
			logic.targetPowerLaunch = logic.cap.getCapMoveStateVO()
					.getTargetPowerLaunch();
		}

		return logic;
	}

	@Override
	public void processEvent(final float tpf) {

		// Steps are 1 select, 2 rotation, 3 tilt, 4 charge power, and 6 shoot. Step 7 has no case,
		// so it ends processing until getInstance resets the step.
		switch (nextStep) {

			case 1:
				if (baseLevel.getPetelequeira() == null) {
					this.cfg.getPlayer().changeLogic(None.getInstance(cfg));
					break;
				}

				baseLevel.getPetelequeira().hidePetelequeiraImmediately(tpf);

				final short flag = selectCap(tpf);

				// Flag 1 advances but still checks the fail limit in the same frame. Flag 0 stays
				// in step 1 and retries next frame.
				if (flag == 1) {
					nextStep = 2;
					baseLevel.petelequeiraGoBack();
				} else if (flag == 2) {
					break;
				}

				if (checkFailLimit(tpf)) {
					// too many failed shots
					nextStep = 7;
					// Step 7 is set first so later frames on this instance do nothing.
					this.cfg.getPlayer().changeLogic(
							GetNextCap.getInstance(this.cfg));
					break;
				}

				break;

			case 2:
				if (getRotation(tpf)) {
					nextStep = 3;
				} else {
					nextStep = 7;
					cfg.getPlayer().changeLogic(GetNextCap.getInstance(cfg));
				}

				break;
			case 3:
				getTilt(tpf);
				nextStep = 4;
				break;
			case 4:
				// getShootPower returns 0 without a petelequeira, so a positive target keeps this
				// step waiting.
				if (getShootPower(tpf) >= targetPowerLaunch) {
					nextStep = 6;
				}
				break;

			case 6:
				// store the actual target power launch into the capPlayer.
				this.cap.getCapMoveStateVO().setTargetPowerLaunch(
						targetPowerLaunch);

				baseLevel.getPetelequeira().stopGoBack();
				shoot(tpf);

				nextStep = 7;
				break;

		}
	}

	@Override
	public void dispose() {
		synchronized (PlayAI.class) {
			super.dispose();
			// Clearing logic makes the next getInstance build a new instance.
			if (logic != null) {
				logic = null;

				baseLevel = null;
				cap = null;
				terrain = null;
				dir = null;

				// auxiliary variables
				selectCapPos1Aux = null;
				checkFailLimitMiddleAux = null;
				getShootPowerDirAux = null;
				getContactPointPosAux = null;
				getContactPointDirAux = null;
				getContactPointDir2Aux = null;
				getContactPointDir3Aux = null;
				getContactPointDir4Aux = null;
				getContactPointMiddle1Aux = null;
				getContactPointMiddle2Aux = null;
				getContactPointCPAux = null;
				getContactPointCrAux.clear();
				getContactPointCrAux = null;
				getContactPointRayAux = null;
				computePrevResultPosAux = null;
				computePrevResultDirAux = null;
				getContactPointRotAux = null;
				reComputeDirCrAux.clear();
				reComputeDirCrAux = null;
				reComputeDirRayAux = null;
				reComputeDirPos1Aux = null;
				reComputeDirPos2Aux = null;
				getTiltV1Aux = null;
				getTiltV2Aux = null;
				reComputeDirTilt1Aux = null;
				reComputeDirTilt2Aux = null;
			}
		}
	}

	/**
	 * @return 0 -> nothing to do 1 -> continue to select cap 2 ->
	 *         InvalidCapMove
	 */
	private short selectCap(final float tpf) {
		short ret = 1;

		cap.getCapPhysic().setKinematic(true);

		boolean normalDir = true;

		// The second invalid move exceeds MAX_INVALID_MOVE (1), and then the best launch position
		// is recomputed instead of adjusting power.
		if (cap.getCapMoveStateVO().getFailBestLaunchPos() == null
				&& cap.getCapMoveStateVO().getCountInvalidMove() <= MAX_INVALID_MOVE) {
			computePrevResult(tpf);
		} else {
			/*
			 * recompute the best launch direction and skip the direction
			 * correction in getContactPoint.
			 */
			normalDir = false;

			final BestLaunchDirectionVO res = StartGameLogic
					.getBestLaunchDirection(baseLevel, cfg);
			// If the recompute gives nothing, the previous best launch position is kept.
			if (res != null) {
				final Vector3f pos = res.getBestLaunchDirectionPosFinal();
				if (pos != null) {
					cap.getCapMoveStateVO().setBestLaunchPos(pos);
				}
			}
			if (cap.getCapMoveStateVO().getFailBestLaunchPos() != null) {
				cap.getCapMoveStateVO().setFailBestLaunchPos(null);
			}

			// reset the InvalidMove count
			if (cap.getCapMoveStateVO().getCountInvalidMove() > MAX_INVALID_MOVE) {
				cap.getCapMoveStateVO().resetCountInvalidMove();
			}
		}

		/*
		 * Analyze and get the contact point. It's the 'anchor' of the real
		 * cursor position.
		 */
		final CursorControl cc = getContactPoint(normalDir);

		// No contact point even with a recomputed direction means the cap is put back, camera
		// logic takes over, and the caller stops with flag 2. A first miss records the failure,
		// so the next frame recomputes the direction.
		if (cc == null && !normalDir) {
			InvalidCapMove.backCapToLastPos(baseLevel);
			this.cfg.getPlayer().changeLogic(
					ReposCameraToPlay.getInstance(this.cfg));
			ret = 2;

		} else if (cc == null) {
			cap.getCapMoveStateVO().setFailBestLaunchPos(
					cap.getCapMoveStateVO().getBestLaunchPos());
			cap.getCapMoveStateVO().countFailToShoot();
			ret = 0;
		} else {
			final SelectVectorHandler vs = ((BaseLevel) cfg.level)
					.getVetorDeSelecao();
			final Vector3f posScreen = cfg.level.getCam().getScreenCoordinates(
					cc.getCursorPos());
			if (vs != null) {
				selectCapPos1Aux.setX(posScreen.getX());
				selectCapPos1Aux.setY(posScreen.getY());
				vs.activeSelectVetor(selectCapPos1Aux, cc.getContactPoint());
			}

			((BaseLevel) cfg.level).regCursorControl(cc);

			/*
			 * no longer kinematic and able to shoot.
			 */
			cap.getCapPhysic().setKinematic(false);
		}

		return ret;
	}

	/**
	 * @return true if playAI exceeded the limit to play.
	 */
	private boolean checkFailLimit(final float tpf) {
		boolean ret = false;

		// Triggers on the fifth failure, and the counter is reset so the next series starts from
		// zero.
		if (cap.getCapMoveStateVO().getCountFailToShoot() > 4) {
			cap.getCapMoveStateVO().resetCountFailToShoot();

			Vector3f contactPoint;
			contactPoint = StartGameLogic.getMiddlePos(baseLevel);
			if (contactPoint != null) {
				// increase a little bit the cap high
				VectorHelper.copy(Vector3f.UNIT_Y, checkFailLimitMiddleAux)
						.multLocal(5f);
				cap.getCapPhysic().setPhysicsLocation(
						checkFailLimitMiddleAux.addLocal(contactPoint));
			}

			ret = true;

			hidePetelequeira(tpf);
		}

		return ret;
	}

	private boolean getRotation(final float tpf) {
		return true;
	}

	/**
	 * The DIR will not be moved to the final shoot position, but will be
	 * increased to have the necessary force to shoot in the expected direction.
	 * 
	 * @param tpf
	 */
	private void getTilt(final float tpf) {
		final CursorControl cc = ((BaseLevel) cfg.level).getCursorControl();

		this.tilt = cc.getTilt();

		// After two failed shots the tilt grows by 0.17453294 rad (10°) while below 1.3962635 rad
		// (80°), so it stays under 90°.
		if (cap.getCapMoveStateVO().getCountFailToShoot() > 1
				&& tilt < 1.3962635f) {
			tilt += Constants.MAIS10;
		}

		this.dir = cc.getDir();

		if (this.tilt != cc.getTilt()) {
			// In jME spherical form, z is the elevation angle, so replacing it changes only the
			// tilt and keeps the heading and length.
			dir = FastMath.cartesianToSpherical(dir, getTiltV1Aux);

			dir.setZ(tilt);

			this.dir = FastMath.sphericalToCartesian(dir, getTiltV2Aux);
		}

		this.dir.normalizeLocal();
	}

	/**
	 * @return the actual launch energy, 0 if there's no petelequeira.
	 */
	private float getShootPower(final float tpf) {

		final BaseLevel level = (BaseLevel) cfg.level;
		final PetelequeiraHandler pet = level.getPetelequeira();
		if (pet == null) {
			return 0f;
		}
		final float power = pet.getLaunchEnergy();

		if (power < targetPowerLaunch) {
			CursorControl cc = ((BaseLevel) cfg.level).getCursorControl();

			// Copies dir so the stored shoot direction is not scaled.
			getShootPowerDirAux = VectorHelper.copy(dir, getShootPowerDirAux);

			final float passo = ((BaseLevel) cfg.level).getVetorDeSelecao()
					.getSelectVector().getPASSO_LINEAR();

			// The step is 13 * passo * tpf per frame, so the cursor speed is 13 * passo per second
			// whatever the frame rate. For example, passo 0.1 and tpf 0.016 move it 0.0208 per
			// frame.
			getShootPowerDirAux.multLocal(13f * passo * tpf);

			cc.getCursorPos().addLocal(getShootPowerDirAux);
		}

		return power;
	}

	/**
	 * Make the shoot.
	 */
	private void shoot(final float tpf) {
		hidePetelequeira(tpf);
	}

	private void hidePetelequeira(final float tpf) {
		final BaseLevel level = (BaseLevel) cfg.level;

		level.getVetorDeSelecao().disable();

		level.getPetelequeira().hidePetelequeira(tpf, null);
	}

	/**
	 * reselect a valid position inside the BORDER_LINE limits.
	 * 
	 * for this I need to calculate the closest point in respect to direction,
	 * only valid if the cap hit something.
	 */
	private CursorControl getContactPoint(final boolean normalDir) {

		Vector3f capPos = cap.getCapPhysic().getPhysicsLocation(
				getContactPointPosAux);

		final CollisionResults cr = getContactPointCrAux;
		cr.clear();
		final Ray ray = getContactPointRayAux;
		VectorHelper.resetRay(ray);

		final BoundingBox bb = (BoundingBox) cap.getCapSpatial()
				.getWorldBound();
		final Vector3f middle = bb.getCenter(getContactPointMiddle1Aux);

		// get direction to the best position
		VectorHelper.copy(cap.getCapMoveStateVO().getBestLaunchPos(),
				getContactPointDirAux);
		Vector3f dir = getContactPointDirAux;

		// calculate direction
		dir = dir.subtractLocal(capPos);
		dir.setY(0f);
		// Y is zeroed so the heading is horizontal before the tilt is added. Negating makes it
		// point from the target back toward the cap.
		dir = dir.normalizeLocal().negateLocal();

		final CursorControl cc = cap.getCursorControl();
		// Tilt is reset to 10° on every search, whatever the cursor held before.
		cc.setTilt(Constants.MAIS10);

		dir = FastMath.cartesianToSpherical(dir, getContactPointDir3Aux);
		dir.setZ(dir.getZ() + cc.getTilt());
		dir = FastMath.sphericalToCartesian(dir, getContactPointDir4Aux);

		VectorHelper.copy(middle, getContactPointMiddle2Aux);
		VectorHelper.copy(dir, getContactPointDir2Aux);
		// The ray starts 10 units out along dir and points back at the box centre, so it hits the
		// cap's side facing away from the target. It must start outside the cap.
		ray.setOrigin(getContactPointMiddle2Aux.addLocal(getContactPointDir2Aux
				.multLocal(10)));
		// The copy is redone because multLocal above scaled getContactPointDir2Aux in place.
		VectorHelper.copy(dir, getContactPointDir2Aux);
		ray.setDirection(getContactPointDir2Aux.negateLocal());

		cr.clear();
		cap.getCapSpatial().collideWith(ray, cr);

		if (cr.size() == 0) {
			// Error -> go back to last pos and set new direction
			return null;
		} else {
			cc.setContactPoint(cr.getClosestCollision().getContactPoint());
			VectorHelper.copy(dir, getContactPointDir2Aux);

			VectorHelper.copy(cc.getContactPoint(), getContactPointCPAux);

			// The cursor correction runs only for the first two failures and only when the best
			// direction was not just recomputed.
			if (cap.getCapMoveStateVO().getCountFailToShoot() < 2 && normalDir) {
				// last correction to improve the physic estimation of the
				// movement
				cc.setCursorPos(getContactPointCPAux.addLocal(getContactPointDir2Aux
						.multLocal(Constants.LINE_CURSOR_LIMIT / 2f)));
				this.cap.getCapPhysic().getPhysicsRotation(
						getContactPointRotAux);
				reComputeDir(dir, capPos, bb, cc);
			}

			dir.normalizeLocal();

			cc.setDir(dir);
		}

		return cc;
	}

	private void computePrevResult(final float tpf) {
		final AIData ai = cap.getCapMoveStateVO().getAIData();

		/*
		 * calculate the necessary power of launch of the most recent item.
		 */
		final Vector3f capPos = cap.getCapPhysic().getPhysicsLocation(
				computePrevResultPosAux);

		if (cap.getCapMoveStateVO().isPrevMoveInvalid()) {
			// Power shrinks by the lower factor while above a third of the default. Once at or
			// below that, it restarts from the default.
			if (targetPowerLaunch > Constants.DEFAULT_POWER_LAUNCH / 3f) {
				targetPowerLaunch *= ai.getLowerFactor();
			} else {
				// back to the default power
				targetPowerLaunch = Constants.DEFAULT_POWER_LAUNCH;
			}
			cap.getCapMoveStateVO().setPrevMoveInvalid(false);
		} else {
			if (cap.getMoveSucess() <= 0.2f) {
				targetPowerLaunch *= ai.getHighFactor();
			} else {
				/*
				 * 
				 * real results validation
				 */
				Vector3f lastCapPos = cap.getCapMoveStateVO()
						.getTargetLastPhysicsPosOnShoot();

				if (lastCapPos != null) {

					Vector3f dir = VectorHelper.copy(capPos,
							computePrevResultDirAux);

					final float dist = dir.subtractLocal(lastCapPos).length();

					if (dist > 0f) {
						float rate;

						final float brp = ai.getBestRatePerformance();
						if (brp > 0.75f && brp < 0.95f && ai.getRate() > 0) {
							/*
							 * keep the same rate, since we got a better valid
							 * performance
							 */
							rate = ai.getRate();
						} else if (brp >= 0.95f && ai.getRate() > 0) {
							/*
							 * adjust to the previous best rate, since we got
							 * the best performance so far
							 */
							rate = ai.getBestRate();
						} else {
							/*
							 * recalculates the rate, since we don't have any
							 * rate defined, or the previous rates is not valid.
							 */
							rate = targetPowerLaunch
									/ (Constants.POWER_LAUNCH_FACTOR * dist);
						}

						final float targetDist = VectorHelper.copy(
								cap.getCapMoveStateVO().getBestLaunchPos(),
								computePrevResultDirAux).subtractLocal(capPos)
								.length();

						targetPowerLaunch = targetDist * rate
								* Constants.POWER_LAUNCH_FACTOR;

						ai.checkRatePerformance(rate, capPos, targetDist);

						// avoid cap to go out of the table
						if (targetPowerLaunch > Constants.DEFAULT_POWER_LAUNCH * 2f) {
							targetPowerLaunch = Constants.DEFAULT_POWER_LAUNCH * 2f;
						}

						// Returning here skips the [0.05, 1] clamp below and computeAIRateData, so
						// on this path targetPowerLaunch can stay anywhere up to twice the
						// default.
						return;
					}
				} else {
					// first launch we need to check if the performance needs
					// some adjustment.
					float rate = ai.getBestRate();
					if (rate > 0) {
						Vector3f dir = VectorHelper.copy(cap
								.getCapMoveStateVO().getBestLaunchPos(),
								computePrevResultDirAux);

						final float targetDist = dir.subtractLocal(capPos)
								.length();

						targetPowerLaunch = targetDist * rate
								* Constants.POWER_LAUNCH_FACTOR;
					}

				}
			}

		}

		// Power is clamped to at most 1. Anything under 0.05 becomes 0.2, not 0.05.
		if (targetPowerLaunch > 1.0) {
			targetPowerLaunch = 1f;
		} else if (targetPowerLaunch < 0.05f) {
			// avoid 0 power
			targetPowerLaunch = 0.2f;
		}

		computeAIRateData(ai, targetPowerLaunch, capPos, cap
				.getCapMoveStateVO().getBestLaunchPos());
	}

	/**
	 * Only reruns getInstance, which rebinds the level, cap, power and step.
	 */
	public static void reset(final LogicVO cfg) {
		getInstance(cfg);
	}

	/**
	 * re-calculates direction by analyzing the normal surface in order to
	 * adjust the direction to the direction of the normal vector.
	 * 
	 * reposition the cursor.
	 * 
	 * redefine the dir and the cursor position. It depends on the cap bounding
	 * box estimation
	 * 
	 * @param dir
	 *            - direction
	 * @param capPos
	 * @param capBoundingBox
	 * @param cc
	 */
	private void reComputeDir(Vector3f dir, final Vector3f capPos,
			final BoundingBox capBoundingBox, final CursorControl cc) {

		CollisionResults cr = reComputeDirCrAux;
		// try to find a solution
		cr.clear();
		Ray ray = reComputeDirRayAux;
		VectorHelper.resetRay(ray);

		Vector3f pos1 = reComputeDirPos1Aux;
		VectorHelper.copy(capPos, pos1);
		pos1.setY(0f);
		ray.setOrigin(pos1);
		// Rays start at Y = 0 and point up, so terrain is only found where its surface lies above
		// Y = 0.
		ray.setDirection(Vector3f.UNIT_Y);

		// terrain point below the cap
		terrain.collideWith(ray, cr);

		if (cr.size() > 0) {
			pos1 = cr.getClosestCollision().getContactPoint();
		} else {
			pos1 = null;
		}

		// try to find a solution
		cr.clear();
		VectorHelper.resetRay(ray);

		Vector3f pos2 = null;

		if (pos1 != null) {
			pos2 = reComputeDirPos2Aux;
			VectorHelper.copy(dir, pos2);

			// use bounding box to accomodate the distance to solve problems of
			// distance.
			pos2.negateLocal().multLocal(capBoundingBox.getXExtent() * 2);
			pos2.addLocal(pos1);

			// reset an equal Y to avoid wrong computations
			pos2.setY(0f);
			ray.setOrigin(pos2);

			ray.setDirection(Vector3f.UNIT_Y);

			// terrain point ahead of the cap
			terrain.collideWith(ray, cr);

			if (cr.size() > 0) {
				pos2 = cr.getClosestCollision().getContactPoint();
			} else {
				// another fail
				pos2 = null;
			}
		}

		if (pos1 != null && pos2 != null) {
			// compute direction

			pos1.subtractLocal(pos2).normalizeLocal();

			// redefine the direction
			VectorHelper.copy(pos1, dir);

			// redefine the cursor position

			VectorHelper.copy(cc.getCursorPos(), pos2);
			// Keeps the cursor's distance from the contact point and only turns it onto the new
			// direction.
			pos2.subtractLocal(cc.getContactPoint());

			VectorHelper.copy(dir, cc.getCursorPos());
			cc.getCursorPos().multLocal(pos2.length());
			cc.getCursorPos().addLocal(cc.getContactPoint());

			// recalculate the tilt
			Vector3f dirAux = FastMath.cartesianToSpherical(dir,
					reComputeDirTilt1Aux);

			// Caps the elevation at -0.3926991 rad (-π/8); it is never raised. For example, z =
			// 0.1 gives diffAng = -0.4927, so z becomes -0.3927, while z = -0.5 stays as it is.
			final float diffAng = -0.3926991f - dirAux.getZ();

			if (diffAng < 0f) {
				dirAux.setZ(dirAux.getZ() + diffAng);
			}

			// redefine the tilt
			cc.setTilt(dirAux.getZ());

			// redefine the direction
			dirAux = FastMath.sphericalToCartesian(dirAux,
					reComputeDirTilt2Aux);
			VectorHelper.copy(dirAux, dir);
		}
	}

	/**
	 * save into an AIData object the actual distance between the position of
	 * the cap and the desired positino (bestLaunchPos) and the necessary rate
	 * (AIData.rate) to execute the best launch into the previous scenario.
	 * 
	 * @param aiData
	 * @param targetPowerLaunch
	 * @param capPos
	 * @param bestLaunchPos
	 */
	private void computeAIRateData(final AIData aiData,
			final float targetPowerLaunch, final Vector3f capPos,
			final Vector3f bestLaunchPos) {

		final Vector3f dir = VectorHelper.copy(bestLaunchPos,
				computeAIRateDataAux);

		final float targetDist = dir.subtractLocal(capPos).length();

		// This is the inverse of the power formula: rate = power / (POWER_LAUNCH_FACTOR *
		// distance), so the stored rate matches the power after clamping.
		aiData.checkRatePerformance(targetPowerLaunch
				/ (Constants.POWER_LAUNCH_FACTOR * targetDist), capPos,
				targetDist);
	}
}
