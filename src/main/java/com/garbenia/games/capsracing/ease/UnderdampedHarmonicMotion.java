/*
 * Produces a damped oscillation around a rest value, y = repouso +
 * sign*amplitude*e^(-VISCOSIDADE*x/2)*cos(frequencia*x - π). The constructors derive frequencia
 * from the two coefficients and fatorDeAmplitude, then snapshot the state with saveDefaults so
 * that reset can restore it. recompute replaces the state without touching that snapshot.
 */
package com.garbenia.games.capsracing.ease;

import com.jme3.math.FastMath;

public class UnderdampedHarmonicMotion {
	private float VISCOSIDADE = 0.8f;
	private float ELASTICIDADE = 0.8f;

	private float repousoAux;
	private float amplitudeAux;
	private float frequenciaAux;
	private float signAux;
	
	private float repouso;
	private float amplitude;
	private float frequencia;
	private float sign;
	
	public UnderdampedHarmonicMotion(float repouso, float amplitude, float fatorDeAmplitude){
		this.repouso = repouso;
		this.amplitude = amplitude;
		// With the default 0.8 coefficients and fatorDeAmplitude 1, this gives sqrt(0.64 - 0.16) ≈
		// 0.693. ELASTICIDADE*fatorDeAmplitude must exceed VISCOSIDADE/2 for the root to be real.
		this.frequencia = FastMath.sqrt(FastMath.pow(ELASTICIDADE*fatorDeAmplitude, 2) 
											- FastMath.pow(VISCOSIDADE, 2) * (1f/4f));
		this.sign = 1f;
		saveDefaults();
	}

	public UnderdampedHarmonicMotion(float repouso, float amplitude, float fatorDeAmplitude, float sign){
		this.repouso = repouso;
		this.amplitude = amplitude;
		this.frequencia = FastMath.sqrt(FastMath.pow(ELASTICIDADE*fatorDeAmplitude, 2) 
				- FastMath.pow(VISCOSIDADE, 2) * (1f/4f));
		this.sign = sign;
		saveDefaults();
	}
	
	public void setRepouso(float repouso) {
		this.repouso = repouso;
	}

	/**
	 * Changing a coefficient does not update frequencia until recompute is called, but the decay
	 * in computeY uses the new VISCOSIDADE at once.
	 */
	public void setVISCOSIDADE(float VISCOSIDADE) {
		this.VISCOSIDADE = VISCOSIDADE;
	}
	
	public void setELASTICIDADE(float ELASTICIDADE) {
		this.ELASTICIDADE = ELASTICIDADE;
	}	
	
	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
	}
	
	public void recompute(float repouso, float amplitude, float fatorDeAmplitude, float sign){
		this.repouso = repouso;
		this.amplitude = amplitude;
		this.frequencia = FastMath.sqrt(FastMath.pow(ELASTICIDADE*fatorDeAmplitude, 2) 
				- FastMath.pow(VISCOSIDADE, 2) * (1f/4f));
		this.sign = sign;
	}
	
	public float getFrequencia() {
		return frequencia;
	}

	public float getRepouso() {
		return repouso;
	}

	public float computeY(float x){
		// At x = 0, cos(-π) = -1, so y = repouso - sign*amplitude. From there it oscillates and
		// settles toward repouso as the exponential decays.
		return (repouso + (sign*amplitude*FastMath.exp((-VISCOSIDADE*x)/2.0f)*FastMath.cos(frequencia*x - FastMath.PI)));
	}
	
	/**
	 * Restores the constructor values, even after recompute. VISCOSIDADE and ELASTICIDADE are not
	 * restored.
	 */
	public void reset(){
		repouso = repousoAux;
		amplitude = amplitudeAux;
		frequencia = frequenciaAux;
		sign = signAux;
	}
	
	private void saveDefaults() {		
		repousoAux = repouso;
		amplitudeAux = amplitude;
		frequenciaAux = frequencia;
		signAux = sign;
	}
}
