/*
 * Learns a launch rate for one AI cap. A shot is scored in two calls: checkRatePerformance records
 * the rate, start position and target distance, then computeRatePerformance takes the end position
 * and scores the distance covered as a fraction of the target. A better score makes that rate the
 * best, keeps the old best as the previous one and writes all four values into the level's AI
 * configuration node, keyed by circuit and cap spatial name; loadCfg reads them back once setLevel
 * and setCap have been called. computeRateFail rolls back to the previous best after a failed
 * shot, and the two factor getters step through scaling factors that share one reset.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AIData {

    /**
     * Rate of the pending shot; -1 means no shot is pending, and resetCompute restores it after
     * every scoring attempt.
     */
    private float newRate = -1f;
    private CapHandler cap;
    private float targetDist = 0f;
    /**
     * Under 1 if don't reach target distance. Avoid the use of negative values
     */
    private float prevBestRatePerformance = 0f;
    /**
     * Under 1 if don't reach target distance. Avoid the use of negative values
     */
    private float bestRatePerformance = 0f;
    /**
     * -1 while no rate was recorded
     */
    private float prevBestRate = -1f;
    /**
     * -1 while no rate was recorded
     */
    private float bestRate = -1f;
    /**
     * Set by getBestRate, so computeRateFail rolls back only when the best rate was the one
     * fetched for the shot.
     */
    private boolean bestRateUsed = false;
    private Vector3f oriPosToRate = new Vector3f();
    private Vector3f finalPosToRate = new Vector3f();
    /**
     * Both start at 1 and move in steps of 0.1; passing either bound resets both together.
     */
    private float lowerFactor, highFactor;
    private BaseLevel level;
    /**
     * Counts shots that did not improve; it is not cleared on an improvement, so every second such
     * shot triggers the adjustment check.
     */
    private int countWorstPerformance;

    public AIData() {
        lowerFactor = 1f;
        highFactor = 1f;
    }

    public void checkRatePerformance(float rate, Vector3f prevCapPos, float targetDist) {
        this.newRate = rate;
        VectorHelper.copy(prevCapPos, this.oriPosToRate);
        this.targetDist = targetDist;
    }

    public void computeRatePerformance(Vector3f finalPos) {
        // With no pending rate or a non-positive target nothing is scored, which also keeps the
        // division below from using a zero target.
        if (newRate <= 0f || targetDist <= 0f) {
            resetCompute();
            return;//leave the best performance values untouched
        }
        VectorHelper.copy(finalPos, this.finalPosToRate);
        // subtractLocal overwrites finalPosToRate with the displacement, whose length is the
        // straight-line distance covered; for example, moving 8 toward a target of 10 gives
        // performance 0.8.
        float dist = this.finalPosToRate.subtractLocal(this.oriPosToRate).length();
        float performance = dist / this.targetDist;
        //Only save the best
        if (performance > this.bestRatePerformance) {
            saveBestRate(performance);
        } else {
            countWorstPerformance++;
            if (countWorstPerformance > 1) {
                countWorstPerformance = 0;
                // A weak shot with any other rate only advances the counter.
                if (newRate == this.bestRate) {//Only adjust when the best rate was the one tested
                    // Example: best rate 2 with stored score 0.9 retested at 0.1 becomes rate 3
                    // with stored score 1.35.
                    if (performance < 0.2f) {//need to increase "a lot"
                        this.bestRate *= 1.5f;
                        this.bestRatePerformance *= 1.5f;
                    } else if (this.bestRatePerformance >= 1f){
                        this.bestRate *= 0.5f;
                        this.bestRatePerformance *= 0.5f;
                    }
                }
            }
        }

        resetCompute();
    }

    public float getRate() {
        return this.bestRate;
    }

    /**
     * Unlike getRate, this marks the best rate as the one being used for the coming shot.
     */
    public float getBestRate() {
        this.bestRateUsed = true;
        return this.bestRate;
    }

    /**
     * Compute the rate when the shoot don't reach the target distance
     *
     */
    void computeRateFail() {
        // Rolls back only when the best rate was used, exists and scored above 0.95. The previous
        // slot is then emptied to -1 and 0, so a second rollback right after would restore those
        // empty values.
        if (this.bestRateUsed) {
            if (this.bestRate > -1f) {
                if (this.bestRatePerformance > 0.95f) {
                    this.bestRate = prevBestRate;
                    this.prevBestRate = -1f;
                    this.bestRatePerformance = prevBestRatePerformance;
                    this.prevBestRatePerformance = 0f;
                }
            }
        }
        resetCompute();
    }

    public float getBestRatePerformance() {
        return this.bestRatePerformance;
    }

    private void resetCompute() {
        this.newRate = -1f;
        this.targetDist = 0f;
        this.bestRateUsed = false;
    }

    public void setLevel(BaseLevel level) {
        this.level = level;
    }

    /**
     * Does nothing without a level. It creates missing circuit and cap nodes on the way, and it
     * needs the cap to be set, because the cap spatial's name is the key.
     */
    private void save() {
        if (this.level != null) {
            Node cfg = this.level.getCfgAI();
            String circuit = "terreno_" + this.level.getLevelID();
            Node cfgCircuit = (Node) cfg.getUserData(circuit);
            if (cfgCircuit == null) {
                cfgCircuit = new Node();
                cfg.setUserData(circuit, cfgCircuit);
            }
            Node cfgCap = (Node) cfgCircuit.getUserData(this.cap.getCapSpatial().getName());
            if (cfgCap == null) {
                cfgCap = new Node();
                cfgCircuit.setUserData(this.cap.getCapSpatial().getName(), cfgCap);
            }
            cfgCap.setUserData("BEST_RATE", this.bestRate);
            cfgCap.setUserData("PREV_BEST_RATE", this.prevBestRate);
            cfgCap.setUserData("RATE_PERFORMANCE", this.bestRatePerformance);
            cfgCap.setUserData("PREV_RATE_PERFORMANCE", this.prevBestRatePerformance);
        }
    }

    void setCap(CapHandler cap) {
        this.cap = cap;
    }

    /**
     * After this, the position vectors are null, so the check and compute methods must not be
     * called again.
     */
    public void dispose() {
        this.oriPosToRate = null;
        this.finalPosToRate = null;
        this.level = null;
        this.cap = null;
    }

    /**
     * Load saved inteligence when another level is set for the cap: setLevel(cfg)
     */
    public void loadCfg() {
        if (this.level != null) {
            Node cfg = this.level.getCfgAI();
            String circuit = "terreno_" + this.level.getLevelID();
            Node cfgCircuit = (Node) cfg.getUserData(circuit);
            if (cfgCircuit == null) {
                cfgCircuit = new Node();
                cfg.setUserData(circuit, cfgCircuit);
            }
            // With no saved node the current values stay. If a cast fails, the failure is logged,
            // and the fields read before it keep their loaded values.
            Node cfgCap = (Node) cfgCircuit.getUserData(this.cap.getCapSpatial().getName());
            if (cfgCap != null) {
                try {
                    this.bestRate = (Float) cfgCap.getUserData("BEST_RATE");
                    this.prevBestRate = (Float) cfgCap.getUserData("PREV_BEST_RATE");
                    this.bestRatePerformance = (Float) cfgCap.getUserData("RATE_PERFORMANCE");
                    this.prevBestRatePerformance = (Float) cfgCap.getUserData("PREV_RATE_PERFORMANCE");
                } catch (Exception e) {
                    Logger.getLogger(AIData.class.getName()).log(Level.WARNING, "Error: Failed to get AI data!", e);
                }
            }
        }
    }

    private void saveBestRate(float newBestPerformance) {
        // The current best moves into the previous slot before being replaced, so computeRateFail
        // can step back one level.
        this.prevBestRate = this.bestRate;
        this.bestRate = this.newRate;
        this.prevBestRatePerformance = this.bestRatePerformance;
        this.bestRatePerformance = newBestPerformance;
        save();
    }

    /**
     * Each call lowers the factor by 0.1 from 1 (0.9, 0.8, and so on). Once it is at or below 0.7,
     * the next call first resets both factors to 1, which also restarts highFactor.
     */
    public float getLowerFactor() {
        if (lowerFactor <= 0.7f) {
            lowerFactor = 1f;
            highFactor = 1f;
        }
        lowerFactor -= 0.1f;
        return lowerFactor;
    }

    public float getHighFactor() {
        // Each call raises the factor by 0.1 from 1. Once it is at or above 1.5, the next call
        // first resets both factors to 1, which also restarts lowerFactor.
        if (highFactor >= 1.5f) {
            highFactor = 1f;
            lowerFactor = 1f;
        }
        highFactor += 0.1f;
        return highFactor;
    }
}
