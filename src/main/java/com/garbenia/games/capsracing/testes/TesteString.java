/*
 * Always takes the first branch, because 0 == 0, so str is never trimmed; it then prints null from
 * a WeakReference wrapping the null string.
 */
package com.garbenia.games.capsracing.testes;

import java.lang.ref.WeakReference;

public class TesteString {

	public static void main(String[] args) {
		
		String str = null;

		if (0 == 0) {
			System.out.println("String nula!");
		} else if(str.trim().isEmpty()) {
			System.out.println("Vazia!");
		} else {
			System.out.println("Não vazia!");
		}
		WeakReference<String> ref = new WeakReference<String>(str);
		System.out.println(ref.get());
	}
}
