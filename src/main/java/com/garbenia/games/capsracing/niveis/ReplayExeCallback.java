/*
 * Implements the level callback with an execute method that takes no action.
 */
package com.garbenia.games.capsracing.niveis;

import com.garbenia.games.core.util.Callback;

public class ReplayExeCallback implements Callback<BaseLevel>{

    @Override
    public void execute(BaseLevel ref) {
    }
    
   
}
