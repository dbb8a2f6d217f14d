/*
 * Entry point with an empty body; running it does nothing.
 */
package com.garbenia.games.capsracing.testes;

public class TesteProperties {

	public static void main(String[] args) {
	}
}
