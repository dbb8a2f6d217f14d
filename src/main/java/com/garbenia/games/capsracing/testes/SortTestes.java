/*
 * Sorts a fixed list of integers with its own comparator and prints them from largest to smallest:
 * 80, 70, 35, 34, 20.
 */
package com.garbenia.games.capsracing.testes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortTestes implements Comparator<Integer> {

	public static void main(String[] arg) {
		List<Integer> lista = new ArrayList<Integer>();
		
		lista.add(34);
		lista.add(70);
		lista.add(20);
		lista.add(80);
		lista.add(35);
		
		Collections.sort(lista, new SortTestes());
		for(Integer i : lista) {
			System.out.println(i);
		}
	}

	@Override
	public int compare(Integer o1, Integer o2) {
		// Returns 1 when o2 is larger, so the larger value comes first.
		return o2 > o1 ? 1 : (o2.equals(o1) ? 0 : -1);
	}

}
