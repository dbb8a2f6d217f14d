/*
 * Comparator for sorting CapHandler lists by the distance record read from each handler's
 * move-state object, so the best launch comes first.
 */
package com.garbenia.games.core.util;

import com.garbenia.games.capsracing.handlers.CapHandler;

import java.util.Comparator;

/**
 * Orders caps by their distance record, largest first.
 */
public class CompareCapBetterLauchDistance implements Comparator<CapHandler> {

    @Override
    public int compare(CapHandler o1, CapHandler o2) {
        // Returns 1 when o2 holds the larger record, which puts o2 ahead of o1. Equal records
        // return 0.
        return o2.getCapMoveStateVO().getDistanceRecord() > o1.getCapMoveStateVO().getDistanceRecord() ? 1 
                : o2.getCapMoveStateVO().getDistanceRecord() == o1.getCapMoveStateVO().getDistanceRecord() ? 0 : -1;
    }
    
}
