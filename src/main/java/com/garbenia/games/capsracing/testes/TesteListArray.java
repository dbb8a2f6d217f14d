/*
 * Shows that ArrayList.contains compares boxed values with equals: prints false for 333, then true
 * for 33 and 100.
 */
package com.garbenia.games.capsracing.testes;

import java.util.ArrayList;
import java.util.List;

public class TesteListArray {

	public static void main(String[] arg) {
		List<Integer> l = new ArrayList<Integer>();
		l.add(100);
		l.add(33);
		l.add(24);
		l.add(17);

		System.out.println(l.contains(333));
		System.out.println(l.contains(33));
		System.out.println(l.contains(100));
	}
}
