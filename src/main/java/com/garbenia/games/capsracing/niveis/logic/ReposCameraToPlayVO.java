/*
 * Holds the camera's start and end points for repositioning, the horizontal unit direction between
 * them, and the active cap's best launch position.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Vector3f;

public class ReposCameraToPlayVO{
	
	private Vector3f posInit;			//origem do movimento da camera
	private Vector3f posEnd; 		//ponto final da camera, para realizar jogada
	private Vector3f dir; 
	private Vector3f bestLaunchPos;
	
	private Vector3f failBestLaunchPos = null;
	private boolean prevMoveInvalid = false;
	private Vector3f initAux = new Vector3f();
	
	
	public ReposCameraToPlayVO(){
		reset();
	}
	
	public Vector3f getPosInit() {
		return posInit;
	}
	
	public Vector3f getPosEnd() {
		return posEnd;
	}
	
	public Vector3f getDir() {
		return dir;
	}
	
	/**
	 * Both points are stored by reference; dir is posEnd minus posInit with Y zeroed, and
	 * normalize returns a new vector, so dir does not share initAux.
	 */
	public void init(Vector3f posInit, Vector3f posEnd){
		this.posInit = posInit;
		this.posEnd = posEnd;
		dir = VectorHelper.copy(this.posEnd, initAux);
		dir = dir.subtractLocal(this.posInit);
		dir.setY(0);
		dir = dir.normalize();
	}
	
	/**
	 * Points all three fields at the shared Vector3f.ZERO constant; bestLaunchPos is left
	 * unchanged.
	 */
	public void reset(){
		posInit = Vector3f.ZERO;
		posEnd = Vector3f.ZERO;
		dir = Vector3f.ZERO;
	}
	
	public void setBestLaunchPos(Vector3f bestLaunchPos){
		this.bestLaunchPos = bestLaunchPos;
	}
	
	public Vector3f getBestLaunchPos(){
		return bestLaunchPos;
	}

        
}
