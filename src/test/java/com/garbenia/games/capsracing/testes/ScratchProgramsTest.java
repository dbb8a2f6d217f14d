/*
 * Runs DateTimeHelper.main and TesteMath.main with System.out captured and checks the exact text:
 * four time and measure lines, then one line for each level from 0 to 12.
 */
package com.garbenia.games.capsracing.testes;

import com.garbenia.games.core.util.DateTimeHelper;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScratchProgramsTest {

    @Test
    public void printTheTimeAndMeasureLinesAndThe13PathScanAngles() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            DateTimeHelper.main(new String[0]);
            TesteMath.main(new String[0]);
        } finally {
            // Restored in finally, so a program that throws still leaves System.out as it was for
            // later tests.
            System.setOut(out);
        }
        // \R accepts any line break.
        String[] lines = printed.toString(StandardCharsets.UTF_8).split("\\R");
        assertEquals(4 + 13, lines.length);
        assertEquals("\t\tUnit TIME: 1h 0m 0.0s", lines[0]);
        assertEquals("\t\tDot TIME: 00:03:00.001", lines[1]);
        assertEquals("\t\tMEDIDAS: 13.400cm", lines[2]);
        assertEquals("\t\tMEDIDAS: 13\u00ba", lines[3]);
        assertEquals("level 0 -> toString -> 0.5235988 path_scan_ang=0.5235988", lines[4]);
        for (int i = 0; i < 13; i++) {
            // The back-reference \1 makes each level's toString value equal its path_scan_ang
            // value.
            assertTrue(lines[4 + i], lines[4 + i].matches("level " + i + " -> toString -> (\\S+) path_scan_ang=\\1"));
        }
    }
}
