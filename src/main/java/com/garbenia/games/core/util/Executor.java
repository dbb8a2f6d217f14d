/*
 * Interface for a parameterless action that is run through execute().
 */
package com.garbenia.games.core.util;

public interface Executor {

    public void execute();
}
