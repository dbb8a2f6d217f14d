/*
 * Keeps one cap's mutable state across moves: its last valid pose, snapshots taken at shot time,
 * counters for invalid moves and failed shots, travelled distance and its single-move record, race
 * and lap timing, flick count, and an AIData bound to the same cap. Several setters copy into
 * preallocated scratch objects instead of keeping the caller's reference, so a getter's result is
 * overwritten by the next set. reset() clears per-race values but keeps the scratch objects.
 * dispose() also nulls those scratch objects and the AIData reference.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

public class CapMoveStateVO {
	private Vector3f lastValidPos;
	private Quaternion lastValidRot = new Quaternion();
	private int countFailToShoot;	
	private Geometry closeGeo;
	private PathVO movePath;
	private Vector3f targetLastPhysicsPosOnShoot = null;
	private Vector3f targetLastPhysicsPosOnShootAux = new Vector3f();
	private Quaternion targetLastPhysicsRotOnShoot = null;
	private Quaternion targetLastPhysicsRotOnShootAux = new Quaternion();
	private Vector3f failBestLaunchPos;	
	private Vector3f bestLaunchPos;
	private boolean prevMoveInvalid;
	private int countInvalidMove = 0;
	private float distance;
	private Quaternion preShootRot;
	private Vector3f preShootPos;
	private Vector3f corretDirLaunch;
	private float targetPowerLaunch = Constants.DEFAULT_POWER_LAUNCH;
	private boolean validSelectDir=true;
	private float distanceRecord = 0;	
	
	private long raceTime = 0;	
	private long playInitTime = 0;	
	private long tempLapTime = 0;
	private long distanceRecordTime = 0;
	private int numberOfFlicks = 0;
	private long bestLapTime = -1;
	private short bestLap = -1;	
	private AIData aIData = new AIData();
	private CapHandler cap ;
	
	private Vector3f setPreShootPosAux = new Vector3f();
	private Quaternion setPreShootRotAux = new Quaternion();
	
	public CapMoveStateVO(final CapHandler cap) {
		super();
		this.cap = cap;
		aIData.setCap(cap);
	}
	
	public Vector3f getLastValidPos() {
		return lastValidPos;
	}
	public Quaternion getLastValidRot() {
		return lastValidRot;
	}
	public Vector3f getTargetLastPhysicsPosOnShoot() {
		return targetLastPhysicsPosOnShoot;
	}
	/**
	 * The first call after construction or reset points the field at the scratch vector, and every
	 * call copies into it. A reference returned earlier by the getter therefore sees the new
	 * value, and the caller's vector is not kept.
	 */
	public void setTargetLastPhysicsPosOnShoot(Vector3f targetLastPhysicsPosOnShoot) {
		if(this.targetLastPhysicsPosOnShoot == null){
			this.targetLastPhysicsPosOnShoot = targetLastPhysicsPosOnShootAux;
		}
		VectorHelper.copy(targetLastPhysicsPosOnShoot, this.targetLastPhysicsPosOnShoot);
	}
	public Quaternion getTargetLastPhysicsRotOnShoot() {
		return targetLastPhysicsRotOnShoot;
	}
	/**
	 * Works the same way as the position setter, using the scratch quaternion.
	 */
	public void setTargetLastPhysicsRotOnShoot(Quaternion targetLastPhysicsRotOnShoot) {
		if(this.targetLastPhysicsRotOnShoot == null){
			this.targetLastPhysicsRotOnShoot = targetLastPhysicsRotOnShootAux;
		}
		QuaternionHelper.copy(targetLastPhysicsRotOnShoot, this.targetLastPhysicsRotOnShoot);
	}
	public Vector3f getFailBestLaunchPos() {
		return failBestLaunchPos;
	}
	public void setFailBestLaunchPos(Vector3f failBestLaunchPos) {
		this.failBestLaunchPos = failBestLaunchPos;
	}
	void setBestLaunchPos(Vector3f bestLaunchPos) {
		this.bestLaunchPos = bestLaunchPos;
	}
	public Vector3f getBestLaunchPos() {
		return bestLaunchPos;
	}
	/**
	 * Each call with true adds one to countInvalidMove, so invalid moves add up until
	 * resetCountInvalidMove or reset. A call with false leaves the count unchanged.
	 */
	public void setPrevMoveInvalid(boolean prevMoveInvalid) {
		this.prevMoveInvalid = prevMoveInvalid;
		if(this.prevMoveInvalid){
			countInvalidMove++;
		}		
	}
	public void resetCountInvalidMove(){
		countInvalidMove = 0;
	}	
	public int getCountInvalidMove(){
		return countInvalidMove;
	}	
	public boolean isPrevMoveInvalid() {
		return prevMoveInvalid;
	}
	void setLastValidPos(Vector3f lastValidPos) {
		this.lastValidPos = lastValidPos;
	}
	void setLastValidRot(Quaternion lastValidRot) {
		this.lastValidRot = lastValidRot;
	}
	void countFailToShoot(){
		countFailToShoot++;
	}
	public int getCountFailToShoot(){
		return countFailToShoot;
	}
	public void resetCountFailToShoot(){
		countFailToShoot=0;
	}	
	void setCloseGeo(Geometry closeGeo) {
		this.closeGeo = closeGeo;
		// The direction is read from the geometry's "dir" user data, so closeGeo must be non-null
		// here and that entry must hold a Vector3f.
		corretDirLaunch = (Vector3f) closeGeo.getUserData("dir");
	}	
	
	public Vector3f getCorretDirLaunch() {
		// With no geometry set, this returns the shared Vector3f.ZERO constant, so callers must
		// not modify the result.
		if(closeGeo==null){
			corretDirLaunch = Vector3f.ZERO;			
		}	
		return corretDirLaunch;
	}
	
	public Geometry getCloseGeo() {
		return closeGeo;
	}
	public long getRaceTime() {
		return raceTime;
	}	
	
	public void setPlayInitTime(long playInitTime) {
		this.playInitTime = playInitTime;
	}
	
	/**
	 * Adds the time since playInitTime to both the race and the lap totals, then makes the end
	 * time the new start so consecutive calls chain. While playInitTime is 0 nothing is added.
	 * Example: init 1000, end 1600 adds 600 to both totals, and the next interval starts at 1600.
	 */
	public void setPlayEndTime(long playEndTime) {
		long diff=0;
		if(playInitTime>0){
			diff = playEndTime - playInitTime;	
		}
		
		playInitTime=playEndTime;
		raceTime+=diff;
		tempLapTime+=diff;
	}
	
	/**
	 * bestLapTime of -1 means no lap recorded yet. Strict less-than keeps the earlier lap on a
	 * tie. The lap total is cleared every time, so this must be called once per finished lap.
	 */
	public void computeBestLapTime(short lap){
		long lapTime = tempLapTime;
		if(bestLapTime<0||lapTime<bestLapTime){
			bestLapTime=lapTime;
			bestLap=lap;			
		}
		tempLapTime=0;
	}
	
	
	public long getBestLapTime() {
		return bestLapTime;
	}
	public short getBestLap() {
		return bestLap;
	}

	public float getTargetPowerLaunch() {
		return targetPowerLaunch;
	}
	public void setTargetPowerLaunch(float targetPowerLaunch) {
		this.targetPowerLaunch = targetPowerLaunch;
	}
	public Vector3f getPreShootPos() {
		return preShootPos;
	}
	public void setPreShootPos(Vector3f preShootPos) {
		// Every call copies into the same scratch vector, so earlier references returned by
		// getPreShootPos change too.
		VectorHelper.copy(preShootPos, setPreShootPosAux);
		this.preShootPos = setPreShootPosAux;		
	}
	public Quaternion getPreShootRot() {
		return preShootRot;
	}
	public void setPreShootRot(Quaternion preShootRot) {
		QuaternionHelper.copy(preShootRot, setPreShootRotAux);
		this.preShootRot = setPreShootRotAux;
	}
	public void invalidDirUsed(){
		validSelectDir=false;
	}
	public boolean isValidSelectDir() {
		return validSelectDir;
	}
	public void validDirUsed(){
		this.validSelectDir=true;
	}
	/**
	 * Every path adds its distance to the running total, but the record changes only when one move
	 * beats it. Example: record 5 and a path of 8 make the total grow by 8 and set the record to 8
	 * with the current timestamp. A negative distance lowers the total and never sets a record,
	 * because the record starts at 0.
	 */
	void setCapMovePath(PathVO movePath) {
		
		this.movePath = movePath;
		float diff= this.movePath.getDistance();
		distance +=diff;
		
		if(distanceRecord<diff){
			setDistanceRecord(diff);
		}			
	}

	public float getDistanceRecord() {
		return distanceRecord;
	}

	public void setDistanceRecord(float distance) {
		this.distanceRecordTime= System.currentTimeMillis();
		this.distanceRecord = distance;
	}
	
	public long getDistanceRecordTime(){
		return distanceRecordTime;
	}
	
	public PathVO getCapMovePath() {
		// Creates an empty path on demand, so callers never receive null.
		if(movePath == null){
			movePath = new PathVO();
		}		
		return movePath;
	}

	public float getCapMoveDistance() {
		return distance;
	}
	
	public float setCapMoveDistance(final float distance) {
		this.distance = distance;
		return distance;
	}		
	
	public int getNumberOfFlicks() {
		return numberOfFlicks;
	}
	
	public void incNumberOfFlicks() {
		this.numberOfFlicks++;
	}
	
	/**
	 * Leaves preShootPos, preShootRot, targetPowerLaunch, validSelectDir, corretDirLaunch and
	 * aIData as they are.
	 */
	public void reset(){
		targetLastPhysicsPosOnShoot = null;
		targetLastPhysicsRotOnShoot = null;
		// Zeroes the scratch objects. Because the fields above are null, the next setter calls
		// point them at these scratch objects again.
		VectorHelper.copy(Vector3f.ZERO,targetLastPhysicsPosOnShootAux);
		QuaternionHelper.copy(Quaternion.ZERO,targetLastPhysicsRotOnShootAux);
		failBestLaunchPos = null;	
		bestLaunchPos = null;
		prevMoveInvalid = false;
		countInvalidMove = 0;
		lastValidPos = null;
		lastValidRot = null;
		countFailToShoot = 0;	
		closeGeo = null;
		distance = 0;
		movePath = null;
		distanceRecord = 0;	
		distanceRecordTime = 0;		
		raceTime = 0;	
		tempLapTime = 0;		
		playInitTime = 0;	
		numberOfFlicks = 0;
		bestLapTime = -1;
		bestLap = -1;
	}
	
	public void dispose(){
		targetLastPhysicsPosOnShoot = null;
		targetLastPhysicsRotOnShoot = null;
		targetLastPhysicsPosOnShootAux = null;
		targetLastPhysicsRotOnShootAux = null;		
		failBestLaunchPos = null;	
		bestLaunchPos = null;
		lastValidPos = null;
		lastValidRot = null;
		closeGeo = null;
		preShootPos = null;
		preShootRot = null;
		corretDirLaunch = null;
		movePath = null;
		aIData.dispose();
		aIData = null;
		cap = null;
	}

	public AIData getAIData() {
		return aIData;
	}

	
}
