/*
 * Prints each angle with a running index, checking that Float.toString followed by
 * Float.parseFloat gives back the same value.
 */
package com.garbenia.games.capsracing.testes;

public class TesteMath {
	/**
	 * Starts at -1, so the pre-increment numbers the first call 0.
	 */
	private static int id = -1;
	public static void main(String[] args) {
		testeFloat(0.5235988f);
		testeFloat(0.5230752f);
		testeFloat(0.51312685f);
		testeFloat(0.49951324f);
		testeFloat(0.48694688f);
		testeFloat(0.48171088f);

		testeFloat(0.4764749f);
		testeFloat(0.4712389f);
		testeFloat(0.44505897f);
		testeFloat(0.41887903f);
		testeFloat(0.3926991f);
		testeFloat(0.3455752f);
		testeFloat(0.52739483f);
		

	}
	
	private static void testeFloat(Float value) {
		String str = value.toString();
		System.out.println("level "+ (++id) +" -> toString -> "+str + " path_scan_ang=" + Float.parseFloat(str));
	}

}
