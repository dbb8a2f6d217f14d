/*
 * A cinematic that can be stepped by hand as well as played: forward and backward nudge the time
 * by incTime while it is not playing, clamped to zero and the initial duration, and canPlay
 * records whether the time sits before INIT_POS. On initialize the time jumps to starPos, which is
 * INIT_POS when starPos is zero. Every frame, tpf is adjusted before the base update, and the ease
 * is run on this cinematic ahead of the base onUpdate. internalUpdate advances the time itself and
 * handles the end of the timeline for each loop mode.
 */
package com.garbenia.games.core.jmonkey.extents.cinematic;

import com.garbenia.games.core.petelequeira.EaseShootPeletequeira;
import com.garbenia.games.core.util.Ease;
import com.garbenia.games.core.util.TpfHelper;
import com.jme3.animation.LoopMode;
import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.cinematic.Cinematic;
import com.jme3.cinematic.PlayState;
import com.jme3.math.FastMath;
import com.jme3.scene.Node;

import java.util.LinkedList;
import java.util.List;

public class CinematicPlayControl extends Cinematic {
    private final Float LIMIT_POS = 1.8821466f;
    private final Float INIT_POS = 1.399999f;

    private Float starPos = 0.0f;
    /**
     * Step size in cinematic time for one forward or backward call; only its magnitude matters,
     * because each caller sets the sign. At 0.005, two hundred calls move one second.
     */
    private Float incTime = 0.005f;
    /**
     * Indica se pode ou nao da play nesse convertime
     */
    private boolean canPlay = false;

    List<Ease> easeList = new LinkedList<Ease>();
    /**
     * The only ease that exeEaseFunction runs each frame; entries added through addEaseListener go
     * into easeList instead.
     */
    Ease<CinematicPlayControl> ease = new EaseShootPeletequeira();

    public CinematicPlayControl(Node rootNode, Float duration) {
        super(rootNode, duration);

    }

    /**
     * Never passes INIT_POS from below in more than one step: if the time has already reached it,
     * nothing moves and canPlay is cleared. Example: at 1.397, one step gives 1.402, which is at
     * or past INIT_POS, so canPlay becomes false. While playing, shift does nothing and the time
     * stays put.
     */
    public void forward() {
        float t = getTime();
        if (t >= INIT_POS) {
            this.canPlay = false;
        } else {
            this.incTime = Math.abs(incTime);
            shift();
            t = getTime();
            if (t >= INIT_POS) {
                this.canPlay = false;
            }
        }
    }

    /**
     * Sets canPlay to true even when shift did not move the time, for example while playing or
     * when already at zero.
     */
    public void backward() {
        this.incTime = -Math.abs(incTime);
        shift();
        this.canPlay = true;
    }

    public Boolean canPlay() {
        return this.canPlay;
    }

    public void setCanPlay(Boolean p) {
        this.canPlay = p;
    }

    private void shift() {
        // Manual steps only apply when not Playing, so they never fight the clock advanced in
        // internalUpdate.
        if (getPlayState() != PlayState.Playing) {
            float timIDX = getTime();
            timIDX += incTime;
            float maxTime = getInitialDuration();
            if (timIDX > maxTime) {
                timIDX = maxTime;
            } else if (timIDX < 0) {
                timIDX = 0;
            }
            setTime(timIDX);
        }
    }

    @Override
    public void update(float tpf) {
        // The adjusted tpf is what the base update, onUpdate and the ease function below all
        // receive.
        tpf = TpfHelper.validateTpf(tpf);
        super.update(tpf);
    }

    @Override
    public void onUpdate(float tpf) {
        exeEaseFunction(tpf);
        super.onUpdate(tpf);
    }

    private void exeEaseFunction(float tpf) {
        if (ease != null) {
            ease.easeFunction(this, tpf);
        }
    }

    /**
     * Advances time by speed times tpf, then applies the loop mode: DontLoop stops at or past the
     * duration, Loop wraps to zero, and Cycle flips the speed's sign and clamps to the bound it
     * crossed. Example: duration 2, speed 1, time 1.99, tpf 0.02 gives 2.01; with Cycle, speed
     * becomes -1 and time is set to 2.
     */
    @Override
    public void internalUpdate(float tpf) {
        if (playState == PlayState.Playing) {
            time = time + speed * tpf;
            onUpdate(tpf);

            if (time >= initialDuration && loopMode == LoopMode.DontLoop) {
                stop();
            } else if (time >= initialDuration && loopMode == LoopMode.Loop) {
                setTime(0);
            } else if (time > initialDuration && loopMode == LoopMode.Cycle) {
                setSpeed(-FastMath.abs(speed));
                setTime(initialDuration);
            } else if (time < 0 && loopMode == LoopMode.Cycle) {
                setSpeed(FastMath.abs(speed));
                setTime(0);
            }
        }
    }

    /**
     * Coloca o convertime para ir a uma certa posiçao estipulada
     */
    public void goStartPos() {
        this.canPlay = false;
        // A starPos of zero counts as unset and is replaced by INIT_POS, so zero itself can never
        // serve as a start position; canPlay ends up true only for a nonzero starPos below
        // INIT_POS.
        if (starPos == 0f) {
            starPos = INIT_POS;
        } else if (starPos < INIT_POS) {
            this.canPlay = true;
        }
        setTime(starPos);
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        // Positions the time once the base class has set up the cinematic.
        goStartPos();
    }

    public void addEaseListener(Ease e) {
        easeList.add(e);
    }

    public List<Ease> getEaseListener() {
        return easeList;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        easeList.clear();
    }

    public float getInitPos() {
        return INIT_POS;
    }

}
