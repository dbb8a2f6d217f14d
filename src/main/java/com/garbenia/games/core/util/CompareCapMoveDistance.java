/*
 * Comparator for sorting CapHandler lists by the move distance read from each handler's move-state
 * object, so the farthest-moved cap comes first.
 */
package com.garbenia.games.core.util;

import com.garbenia.games.capsracing.handlers.CapHandler;

import java.util.Comparator;

/**
 * Orders caps by their move distance, largest first.
 */
public class CompareCapMoveDistance implements Comparator<CapHandler> {

    @Override
    public int compare(CapHandler c1, CapHandler c2) {
        // Returns 1 when c2 moved farther, which puts c2 ahead of c1. Equal distances return 0.
        return c2.getCapMoveStateVO().getCapMoveDistance()> c1.getCapMoveStateVO().getCapMoveDistance() ? 1 
                : c2.getCapMoveStateVO().getCapMoveDistance()== c1.getCapMoveStateVO().getCapMoveDistance() ? 0 : -1;
    }
    
}
