/*
 * Static formatters turn a millisecond count into readable time, either as "1h 2m 3.5s" or as
 * "HH:MM:SS.sss", and can truncate to whole seconds. Hours, minutes and seconds are peeled off in
 * turn by integer division, and any part that is zero keeps a preset zero string.
 */
package com.garbenia.games.core.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DateTimeHelper {
    private static NumberFormat nf1 = new DecimalFormat("00.000");
    private static NumberFormat nf2 = new DecimalFormat("00");
    private static NumberFormat nf3 = new DecimalFormat("0.0");

    /**
     * Example: 3723500 ms gives h=1, a remainder of 123500, m=2, a remainder of 3500, and s=3.5,
     * so the result is "1h 2m 3.5s".
     */
    public static String getHMSSSUnits(Long time) {
        String hStr = "0h ";
        String mStr = "0m ";
        String sStr = nf3.format(0.0) + "s";

        int h = (int) (time / 3600000);
        int m = 0;
        float s = 0;
        long diff = time - (3600000 * h);

        if (diff > 0) {
            m = (int) (diff / 60000);
            diff -= 60000 * m;
            if (diff > 0) {
                s = diff / 1000f;
            }
        }
        if (s > 0) {
            // A nonzero seconds value uses float string conversion rather than nf3, so it shows as
            // many decimals as the float needs.
            sStr = s + "s";
        }
        if (m > 0) {
            mStr = m + "m ";
        }
        if (h > 0) {
            hStr = h + "h ";
        }
        return (hStr + mStr + sStr);
    }

    /**
     * Example: 180001 ms gives h=0, m=3 and s=0.001, so the result is "00:03:00.001" in a locale
     * that uses a dot as the decimal separator.
     */
    public static String getHMSSSDoubleDot(Long time) {
        String hStr = "00:";
        String mStr = "00:";
        String sStr = nf1.format(0.0);

        long h = (int) (time / 3600000);
        long m = 0;
        float s = 0;
        long diff = time - (3600000 * h);

        if (diff > 0) {
            m = (int) (diff / 60000);
            diff -= 60000 * m;
            if (diff > 0) {
                s = diff / 1000f;
            }
        }
        if (s > 0) {
            sStr = "" + nf1.format(s);
        }
        if (m > 0) {
            mStr = nf2.format(m) + ":";
        }
        if (h > 0) {
            hStr = nf2.format(h) + ":";
        }
        return hStr + mStr + sStr;
    }

    /**
     * Integer division drops the sub-second part, so 1999 becomes 1000 and -1500 becomes -1000.
     */
    public static long truncateToWholeSeconds(long time){
        return (time / 1000) * 1000;
    }
    
    /**
     * Prints sample outputs of both formatters and of two DecimalFormat patterns that carry a unit
     * suffix.
     */
    public static void main(String[] args) {
        System.out.println("\t\tUnit TIME: " + getHMSSSUnits(3600000L));
        System.out.println("\t\tDot TIME: " + getHMSSSDoubleDot(180001L));
        
        NumberFormat nf1 = new DecimalFormat("0.000cm");
        NumberFormat nf2 = new DecimalFormat("0\u00ba");
        System.out.println("\t\tMEDIDAS: " + nf1.format(13.4));
        System.out.println("\t\tMEDIDAS: " + nf2.format(13.4));
    }
}
