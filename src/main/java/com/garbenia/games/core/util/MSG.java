package com.garbenia.games.core.util;

/**
 * Codes of the messages used in the logs.
 * 
 *  <ul>
 *      <li> INFO0000001 = Information messages. </li>
 *  </ul>
 * 
 */
public class MSG {
    
    /**
     * The value matches the field name, as listed in the class comment.
     */
    public static String INFO0000001 = "INFO0000001";
}
