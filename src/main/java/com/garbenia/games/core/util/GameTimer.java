/*
 * Stopwatch driven by the wall clock that shows elapsed play time on one or two BitmapText HUD
 * labels. update() is called every frame and adds time to totalTime in steps of at least a second.
 * setPause and blockTimer fold pending time in or skip paused spans. Elapsed time is split into
 * digits and written into a shared StringBuilder as "MM:SS" below one hour and "HH:MM:SS" from one
 * hour on. setHUDDisplay must run before reset() or setPause(true), because setHudTimerText reads
 * hudTimer without a null check.
 */
package com.garbenia.games.core.util;

import com.jme3.font.BitmapText;

import java.text.SimpleDateFormat;

public class GameTimer {

    /**
     * This static array is shared by all instances, and getElapsedTime returns it directly, so a
     * later call from any timer overwrites an earlier result.
     */
    private static int[] getElapsedTimeAux = new int[6];
    private BitmapText hudTimer;
    private BitmapText hudTimerBlur;
    /**
     * t0 marks the start of the interval not yet added to totalTime, and t1 is the latest clock
     * sample.
     */
    private long t0 = 0;
    private long t1 = 0;
    private long totalTime = 0;
    private boolean stop;
    private int[] elapsedTime = {0, 0, 0, 0, 0, 0};
    private StringBuilder timerString;
    private String zeroTimerString = "00:00";
    private StringBuilder nullTimerString = new StringBuilder(zeroTimerString);
    /**
     * This builder becomes timerString on reset, and it is refilled in place so the HUD labels
     * never need a new object.
     */
    private StringBuilder resetTimerAux = new StringBuilder();
    private boolean blocked = false;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    public GameTimer() {
    }

    public void reset() {
        elapsedTime[0] = 0;
        elapsedTime[1] = 0;
        elapsedTime[2] = 0;
        elapsedTime[3] = 0;
        elapsedTime[4] = 0;
        elapsedTime[5] = 0;

        // The interval restarts at the current time. The stop flag is left as it is, so a paused
        // timer stays paused after a reset.
        t0 = System.currentTimeMillis();

        totalTime=0;
        t1 = 0;

        // This replaces any builder passed to setTimerString with the internal buffer.
        timerString = resetTimerAux;
        timerString.delete(0, timerString.length());
        timerString.append(nullTimerString);
        setHudTimerText();
    }

    public long getInitTime() {
        return t0;
    }

    public void update() {
        if (!stop) {
            t1 = System.currentTimeMillis();

            // Example: with t0=0 a sample at 999 changes nothing, while a sample at 1016 adds all
            // 1016 ms and sets t0 to 1016, so no fraction of a second is lost.
            if ((t1 - t0) >= 1000) {
                totalTime += (t1 - t0);
                updateHUD();
                t0 = t1;
            }
        }
    }

    /**
     * Retorna um array int com o tempo formatado
     * @return int[0] hora dezena.
     * @return int[1] hora unidade.
     * @return int[2] minuto dezena.
     * @return int[3] minuto unidade.
     * @return int[4] segundo dezena.
     * @return int[5] segundo unidade.
     */
    public int[] getElapsedTime(long totalTime) {
        // Example: 3725000 ms gives h=1, m=2 (the hour remainder 125000 / 60000) and s=5 (the
        // minute remainder 5000 / 1000), so the digits are [0,1,0,2,0,5]. At 100 hours or more,
        // slot 0 holds more than one digit.
        long t = totalTime;

        int h = (int) (t / 3600000);

        int m = 0;
        int s = 0;

        long diff = t % 3600000;
        if (diff > 0) {
            m = (int) (diff / 60000);
        }

        diff = t % 60000;
        if (diff > 0) {
            s = (int) (diff / 1000);
        }

        // seta os valores do tempo separadamente, por algarismos
        int[] elapsedTime = getElapsedTimeAux;

        elapsedTime[0] = h / 10;
        elapsedTime[1] = h % 10;

        elapsedTime[2] = m / 10;
        elapsedTime[3] = m % 10;

        elapsedTime[4] = s / 10;
        elapsedTime[5] = s % 10;

        return elapsedTime;
    }

    /**
     * Resuming only resets t0, so the paused span is never counted. Pausing adds the pending time
     * and refreshes the HUD, and a second pause returns early so nothing is counted twice. While
     * the timer is blocked, every call is ignored.
     */
    public void setPause(boolean stop) {
        if (!blocked) {
            if (!stop) {
                t0 = System.currentTimeMillis();
            } else {
                if (this.stop) {
                    return;
                }
                t1 = System.currentTimeMillis();
                totalTime += (t1 - t0);
                t0 = t1;
                updateHUD();
            }
            this.stop = stop;
        }
    }

    public void blockTimer(boolean block) {
        // The order matters: when blocking, the pause runs before the flag is set, or it would be
        // ignored. When unblocking, the flag is cleared first so that the resume goes through.
        if (block) {
            setPause(block);
            blocked = block;
        } else {            
            blocked = block;
            setPause(block);
        }
    }

    public void setHUDDisplay(BitmapText hudTimer) {
        this.hudTimer = hudTimer;
    }

    public void setHUDDisplay(BitmapText hudTimer, BitmapText hudTimerBlur) {
        this.hudTimer = hudTimer;
        this.hudTimerBlur = hudTimerBlur;
    }

    public void setTimerString(StringBuilder timerString) {
        this.timerString = timerString;
    }

    /**
     * Writes digits at fixed positions, so timerString must hold 5 or 8 characters. An 8-character
     * buffer is cut back to "00:00" below one hour, and ":00" is appended once the hour is
     * reached. Example: 3725000 ms shows "01:02:05".
     */
    private void updateHUD() {
        if (hudTimer == null) {
            return;
        }

        int[] et = getElapsedTime(totalTime);

        if ((et[0] == 0) && (et[1] == 0)) {
            if (timerString.length() == 8) {
                timerString.replace(0, timerString.length(), "00:00");
            }
            timerString.replace(0, 1, String.valueOf(et[2]));
            timerString.replace(1, 2, String.valueOf(et[3]));

            timerString.replace(3, 4, String.valueOf(et[4]));
            timerString.replace(4, 5, String.valueOf(et[5]));
        } else {
            if (timerString.length() == 5) {
                timerString.append(":00");
            }
            timerString.replace(0, 1, String.valueOf(et[0]));
            timerString.replace(1, 2, String.valueOf(et[1]));

            timerString.replace(3, 4, String.valueOf(et[2]));
            timerString.replace(4, 5, String.valueOf(et[3]));

            timerString.replace(6, 7, String.valueOf(et[4]));
            timerString.replace(7, 8, String.valueOf(et[5]));
        }
        setHudTimerText();
    }

    /**
     * Replaces the time text with the percentage of the current heap that is free, cut to five
     * characters, and shows it on the labels.
     */
    private void updateMemStats() {
        float m = ((float) Runtime.getRuntime().freeMemory() / (float) Runtime.getRuntime().totalMemory()) * 100;
        timerString.replace(0, 5, String.valueOf(m));
        timerString.delete(5, timerString.length());
        if (hudTimerBlur != null) {
            hudTimerBlur.setText(timerString);
        }
        hudTimer.setText(timerString);
    }

    /**
     * Retorna o tempo decorrido em Milisegundos
     * @return
     */
    public long getElapsedTimeMilli() {
        return totalTime;
    }

    /**
     * Sets the total directly and restarts the interval, so time that passed before the call is
     * not added on the next update.
     */
    public void setElapsedTimeMilli(long totalTime) {
        t0 = t1 = System.currentTimeMillis();
        this.totalTime = totalTime;
        updateHUD();
    }

    /**
     * The blur label is optional, but the main label must be set.
     */
    private void setHudTimerText() {
        if (hudTimerBlur != null) {
            hudTimerBlur.setText(timerString);
        }
        hudTimer.setText(timerString);
    }

    public boolean isPaused() {
        return stop;
    }
        
}
