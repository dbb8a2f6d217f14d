/*
 * Evaluates the parabola y = a1*x² + 0.1x, whose roots are x = 0 and x = 1.05*initDiff.
 */
package com.garbenia.games.capsracing.ease;

import com.jme3.math.FastMath;

public class QuadraticFunction {
	private final float a1;
	private final float b1;
	
	public QuadraticFunction(float initDiff) {
		a1 = - 1f / (10f * (1.05f*initDiff));
		b1 = 0.1f;
	}
	
	public float computeY(float x) {
		return a1*FastMath.pow(x, 2) + b1*x;
	}
	
}
