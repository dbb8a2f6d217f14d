/*
 * Checks that CapMoveStateVO keeps the shortest lap. From a start at 1000 and lap ends at 6000,
 * 9000 and 13000, the laps last 5000, 3000 and 4000, so lap 2 is the best.
 */
package com.garbenia.games.capsracing.niveis.logic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CapMoveStateVOTest {

    @Test
    public void bestLapIsTheFastest() {
        CapMoveStateVO state = new CapMoveStateVO(null);
        state.setPlayInitTime(1000);
        state.setPlayEndTime(6000);
        state.computeBestLapTime((short) 1);
        state.setPlayEndTime(9000);
        state.computeBestLapTime((short) 2);
        state.setPlayEndTime(13000);
        state.computeBestLapTime((short) 3);
        assertEquals(3000, state.getBestLapTime());
        assertEquals(2, state.getBestLap());
    }
}
