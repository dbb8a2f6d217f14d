/*
 * Removes only space characters from both ends of a string, leaving tabs and newlines in place;
 * null is returned unchanged.
 */
package com.garbenia.games.capsracing.android.util;

public class StringUtil {
	public static String trim(String str) {
		if(str != null){
		  StringBuilder strB = new StringBuilder(str);
		  while ((strB.length() > 0) && (strB.charAt(0) == ' ')){
			  strB.deleteCharAt(0);
		  }
		  while ((strB.length() > 0) && (strB.charAt(strB.length()-1) == ' ')){
			  strB.deleteCharAt(strB.length()-1);
		  }
		  str = strB.toString();
		}
		return str;
	}
}
