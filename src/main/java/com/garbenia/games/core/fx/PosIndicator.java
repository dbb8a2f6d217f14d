/*
 * Runs as an app state that floats an indicator model over a target spatial and alternates between
 * two animations. The timer in updateControls hides the indicator 5 s after startTime, which also
 * flips changeAnim, and calls show after 6 s, which resets the timer and posts a HUD message for
 * the new mode. In the first animation the indicator bobs above the target as shiftPos bounces
 * between 0 and 2 * shiftFactor. In the second it drops onto the target, fires a shockwave and a
 * trailing smoke emitter at the impact point, then slides away opposite to launchDir. initialize
 * must run before any other call, and nothing appears until setTarget has given a target.
 */
package com.garbenia.games.core.fx;

import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameAppState;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class PosIndicator extends GameAppState {

    private Spatial indicator;
    private Material mat;
    /**
     * Offset shared by both animations: height above the target in anim1, distance along the
     * negated launch direction in anim2.
     */
    private float shiftPos;
    /**
     * Per-second step applied to shiftPos; its sign only sets the direction, and updateControls
     * flips it at the bounds.
     */
    private float speed;
    private boolean exe;
    private GameApp app;
    private Spatial target = null;
    private Camera targetViewer;
    private Node rootNode;
    /**
     * Must be set through setLaunchDir before anim2 reaches impact, because animDirShift copies it
     * every frame after that.
     */
    private Vector3f launchDir;
    private ParticleEmitter emitFlashEffect;
    private ParticleEmitter emitTouchEffect;
    private ParticleEmitter explosionEffect;
    boolean flag = true;
    private long startTime = 0;
    /**
     * false selects anim1 and true selects anim2; only hide(true) flips it.
     */
    private boolean changeAnim = true;
    /**
     * Upper bound factor for shiftPos: 1 in anim1 and 1.3 in anim2, so anim2 swings up to 2.6
     * instead of 2.
     */
    private float shiftFactor = 1;
    /**
     * Becomes true once the anim2 drop has crossed below zero, and is reset by hide when switching
     * into anim2.
     */
    private boolean anim2ChangeAnimAux = false;

    /**
     * Scratch vectors reused each frame so the per-frame methods allocate nothing.
     */
    private Vector3f anim2InitVelAux = new Vector3f();
    private Vector3f animVerticalShiftPosAux = new Vector3f();
    private Vector3f animDirShiftPosAux = new Vector3f();
    private Vector3f animDirShiftNewPosAux = new Vector3f();
    private Vector3f showTouchEffectPosPrevAux = new Vector3f();
    private Vector3f reposFlashEffectPosPrev = new Vector3f();
    private Vector3f reposFlashEffectPosNew = new Vector3f();

    public PosIndicator(Camera cam, Node rootNode) {
        targetViewer = cam;
        this.rootNode = rootNode;
    }

    /**
     * The effect initializers read this.app, so they must stay after the cast below.
     */
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = (GameApp) app;
        indicator = this.app.getAssetManager().loadModel("Models/indicators/indicator.mesh.j3o");
        mat = this.app.getAssetManager().loadMaterial("Models/indicators/indicator.j3m");
        indicator.setMaterial(mat);
        indicator.scale(0.7f);
        // The translucent bucket sorts the indicator back to front with other blended geometry.
        indicator.setQueueBucket(RenderQueue.Bucket.Translucent);
        speed = 4f;
        // Disabling here already calls hide, which is why the effect hide methods check for null
        // emitters.
        setEnabled(false);
        rootNode.attachChild(indicator);

        // Preloading uploads the mesh and material ahead of time so the first show does not stall
        // a frame.
        this.app.getRenderManager().preloadScene(indicator);

        hide(false);
        initTouchEffect();
        initFlashEffect();
    }

    /**
     * Detaches the indicator and both emitters from the scene before dropping every reference, so
     * the state cannot be reused without a new initialize.
     */
    public void cleanup() {
        if (indicator != null) {
            indicator.removeFromParent();
        }
        indicator = null;
        mat = null;
        target = null;
        app = null;
        targetViewer = null;
        rootNode = null;
        launchDir = null;

        if (emitFlashEffect != null) {
            emitFlashEffect.killAllParticles();
            emitFlashEffect.removeFromParent();
        }
        emitFlashEffect = null;

        if (emitTouchEffect != null) {
            emitTouchEffect.killAllParticles();
            emitTouchEffect.removeFromParent();
        }
        emitTouchEffect = null;
        explosionEffect = null;

        anim2InitVelAux = null;
        animVerticalShiftPosAux = null;
        animDirShiftPosAux = null;
        animDirShiftNewPosAux = null;
        showTouchEffectPosPrevAux = null;
        reposFlashEffectPosPrev = null;
        reposFlashEffectPosNew = null;
    }

    public void setPause(boolean pause) {
        super.setPause(pause);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Resetting startTime makes the 5 s and 6 s timers count from the moment of enabling or
        // disabling.
        super.setEnabled(enabled);
        startTime = System.currentTimeMillis();
        if (!isEnabled()) {
            // Disabling hides without flipping changeAnim, so the current animation mode is kept.
            hide(false);
            hideFlashEffect();
            hideTouchEffect();
        }
    }

    public void setTarget(Spatial target) {
        this.target = target;
    }

    /**
     *
     * @return 0 = no exibe indicador, 1 = exibe indicador e está em movimento
     * (anim1), 2 = exibe indicador e está em no impacto (anim2)
     */
    public short isShowIndicator() {
        byte ret = 0;
        Spatial aux = this.indicator;
        // A CullHint of Always is how hide marks the indicator as invisible, so any other hint
        // counts as shown.
        if ((aux != null) && (aux.getCullHint() != Spatial.CullHint.Always)) {
            if (!changeAnim) {
                ret = 1;
            } else {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Restarts a cycle: the timer is reset and shiftPos starts at 2, the top of the anim1 range.
     */
    public void show() {
        startTime = System.currentTimeMillis();
        if (target != null) {
            shiftPos = 2f;
            indicator.setCullHint(Spatial.CullHint.Never);

            // Places the indicator right away so the first visible frame is not drawn at its last
            // position.
            animVerticalShift();

            HUDHandler hud = app.getLevel().getHudHandler();

            // The message sits a quarter of the screen height away, for example 180 pixels on a
            // 720 pixel screen.
            float shiftY = (app.getCamera().getHeight() / 4f);

            if (changeAnim == false) {
                hud.showMsgHUD(46, ColorRGBA.White, ColorRGBA.Black, shiftY);
            } else {
                hud.showMsgHUD(47, ColorRGBA.White, ColorRGBA.Black, shiftY);
            }
        }
    }

    /**
     * When change is true the animation mode flips, and the child rotation is set to match the new
     * mode.
     */
    private void hide(boolean change) {
        if (indicator != null) {
            indicator.setCullHint(Spatial.CullHint.Always);
            if (change) {
                changeAnim = !changeAnim;
            }

            // Entering anim2 clears the impact flag so the next cycle starts with the drop.
            if (changeAnim) {
                //Se mudou para anim2:
                anim2ChangeAnimAux = false;
                ((Node) indicator).getChild(0).setLocalRotation(Constants.QUATERNION_MAIS45Z);
            } else {
                ((Node) indicator).getChild(0).setLocalRotation(Constants.QUATERNION_MAIS0Z);
            }
        }
    }

    /**
     * Only runs while the state is enabled, and dispatches on the current animation mode.
     */
    public void update(float tpf) {
        super.update(tpf);
        if (!changeAnim) {
            anim1(tpf);
        } else {
            anim2(tpf);
        }
    }

    public void anim1(float tpf) {
        shiftFactor = 1;
        updateControls(tpf);

        animVerticalShift();
    }

    /**
     * Before impact this runs anim1, which resets shiftFactor to 1, so the drop starts from the
     * same height as the bobbing; only after impact does the 1.3 factor apply.
     */
    public void anim2(float tpf) {
        shiftFactor = 1.3f;

        if (anim2ChangeAnimAux) {
            updateControls(tpf);

            animDirShift();
            reposFlashEffect();

            // The shockwave is removed at four fifths of the slide range, for example 2.08 when
            // shiftFactor is 1.3.
            if (shiftPos > ((shiftFactor * 2) * 4f / 5f)) {
                hideTouchEffect();
            }
            if (shiftPos > shiftFactor * 2) {
                // Backdating startTime by 5 s makes updateControls see a hidden indicator and wait
                // only one more second before show.
                startTime = System.currentTimeMillis() - 5000;
                hide(true);
                hideFlashEffect();
            }
        } else {
            if (shiftPos > 0) {
                anim1(tpf);
                // shiftPos going negative inside anim1 marks the moment the indicator reaches the
                // target, so both effects start at its current position.
                if (shiftPos < 0) {
                    anim2ChangeAnimAux = true;
                    showTouchEffect();
                    showFlashEffect();
                }
            } else {
                // With shiftPos already at or below zero and no impact yet, only the timer and the
                // bounce run, so shiftPos turns back upward.
                updateControls(tpf);
            }
        }
    }

    public void updateControls(float tpf) {

        // Past 5 s a visible indicator is hidden and the mode flipped; later frames return early
        // while hidden, until past 6 s when show restarts the cycle.
        long delay = System.currentTimeMillis() - startTime;
        if (delay > 6000) {
            show();
        } else if (delay > 5000) {
            if (this.indicator.getCullHint() == Spatial.CullHint.Always) {
                return;
            } else {
                hide(true);
            }
        }

        // The step is capped at 0.2 per frame, for example speed 4 with tpf 0.1 gives 0.4, which
        // is clamped to 0.2, so a long frame cannot jump far past a bound.
        float realSpeed = speed * tpf;
        if (FastMath.abs(realSpeed) > 0.2f) {
            realSpeed = 0.2f * FastMath.sign(realSpeed);
        }
        shiftPos -= realSpeed;
        // Bounce rule: below 0 the speed turns negative so shiftPos grows, and above 2 *
        // shiftFactor it turns positive so shiftPos shrinks.
        if (shiftPos < 0) {
            speed = -FastMath.abs(speed);
        } else if (shiftPos > 2 * shiftFactor) {
            speed = FastMath.abs(speed);
        }
    }

    /**
     * Keeps the indicator facing the camera and sets its height to the target's Y plus the
     * bounding-box Y extent, 0.5 and shiftPos. For example, y 1, extent 0.5 and shiftPos 2 give 4.
     */
    private void animVerticalShift() {
        indicator.lookAt(targetViewer.getLocation(), Vector3f.UNIT_Y);
        VectorHelper.copy(target.getLocalTranslation(), animVerticalShiftPosAux);

        // The cast requires the target's world bound to be a BoundingBox.
        float extentY = ((BoundingBox) target.getWorldBound()).getYExtent();

        animVerticalShiftPosAux.setY(animVerticalShiftPosAux.getY() + extentY + 0.5f + shiftPos);

        indicator.setLocalTranslation(animVerticalShiftPosAux);
    }

    private void animDirShift() {
        indicator.lookAt(targetViewer.getLocation(), Vector3f.UNIT_Y);
        VectorHelper.copy(launchDir, animDirShiftNewPosAux);
        // For example, a launchDir of (1,0,0) with shiftPos 1 gives an offset of (-5,0,0).
        animDirShiftNewPosAux.negateLocal().multLocal(5 * shiftPos);

        float extentY = ((BoundingBox) target.getWorldBound()).getYExtent();

        animDirShiftNewPosAux.addLocal(target.getLocalTranslation());
        // The height is fixed just above the bounding box, so only the horizontal offset changes
        // as shiftPos grows.
        animDirShiftNewPosAux.setY(animDirShiftNewPosAux.getY() + extentY + 0.5f);

        indicator.setLocalTranslation(animDirShiftNewPosAux);
    }

    public void setLaunchDir(Vector3f launchDirection) {
        launchDir = launchDirection;
    }

    private void initTouchEffect() {
        // The shockwave grows from size 0 to 3 over up to 1 s and lies flat facing up, and it
        // stays disabled until impact.
        emitTouchEffect = new ParticleEmitter("Emitter Touch Effect", ParticleMesh.Type.Triangle, 1);
        emitTouchEffect.setEnabled(false);
        emitTouchEffect.setGravity(0, 0, 0);
        emitTouchEffect.setStartSize(0.0f);
        emitTouchEffect.setEndSize(3.0f);
        emitTouchEffect.setLowLife(0);
        emitTouchEffect.setHighLife(1);

        emitTouchEffect.getParticleInfluencer().setVelocityVariation(0f);

        emitTouchEffect.setImagesX(1);
        emitTouchEffect.setImagesY(1);
        Material mat = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Particle.j3md");
        mat.setTexture("Texture", app.getAssetManager().loadTexture("Effects/Explosion/shockwave.png"));
        emitTouchEffect.setMaterial(mat);
        emitTouchEffect.setNumParticles(2);

        emitTouchEffect.setFaceNormal(Vector3f.UNIT_Y);

        rootNode.attachChild(emitTouchEffect);
        app.getRenderManager().preloadScene(emitTouchEffect);
    }

    private void initFlashEffect() {
        emitFlashEffect = new ParticleEmitter("Emitter Touch Effect", ParticleMesh.Type.Triangle, 1);
        emitFlashEffect.setGravity(0, 0, 0);
        emitFlashEffect.setEnabled(false);
        // 700 particles per second and a 700 particle pool, each living up to 0.8 s and shrinking
        // to nothing, drawn from a sheet of 15 frames and oriented along their velocity.
        emitFlashEffect.setParticlesPerSec(700);

        emitFlashEffect.getParticleInfluencer().setVelocityVariation(0.0f);
        emitFlashEffect.setFacingVelocity(true);

        emitFlashEffect.setLowLife(0.0f);
        emitFlashEffect.setHighLife(0.8f);

        emitFlashEffect.setStartSize(1.0f);
        emitFlashEffect.setEndSize(0.0f);

        //Velocity Shift
        emitFlashEffect.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 0, 0));

        emitFlashEffect.setImagesX(15);
        emitFlashEffect.setImagesY(1);
        emitFlashEffect.setNumParticles(700);

        emitFlashEffect.setFaceNormal(Vector3f.UNIT_Y);

        Material mat = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Particle.j3md");
        mat.setTexture("Texture", app.getAssetManager().loadTexture("Effects/Smoke/smoke_mod.png"));
        emitFlashEffect.setMaterial(mat);

        rootNode.attachChild(emitFlashEffect);
        app.getRenderManager().preloadScene(emitFlashEffect);
    }

    private void hideTouchEffect() {
        if (emitTouchEffect != null) {
            emitTouchEffect.killAllParticles();
            emitTouchEffect.setEnabled(false);
        }
    }

    private void hideFlashEffect() {
        if (emitFlashEffect != null) {
            emitFlashEffect.killAllParticles();
            emitFlashEffect.setEnabled(false);
        }
    }

    /**
     * Mostra o efeito no ponto de impacto.
     */
    private void showTouchEffect() {
        // Stores the impact point; reposFlashEffect measures the slide distance from it.
        VectorHelper.copy(indicator.getLocalTranslation(), showTouchEffectPosPrevAux);
        emitTouchEffect.setLocalTranslation(showTouchEffectPosPrevAux);
        emitTouchEffect.killAllParticles();
        emitTouchEffect.emitAllParticles();
        emitTouchEffect.setEnabled(true);
    }

    /**
     * Mostra o efeito no ponto de impacto.
     */
    private void showFlashEffect() {

        emitFlashEffect.setLocalTranslation(indicator.getLocalTranslation());
        emitFlashEffect.killAllParticles();
        Vector3f initVel = emitFlashEffect.getParticleInfluencer().getInitialVelocity();
        // Clears any velocity left over from the last slide so the burst starts still.
        initVel.set(0, 0, 0);
        emitFlashEffect.getParticleInfluencer().setInitialVelocity(initVel);

        emitFlashEffect.emitAllParticles();
        emitFlashEffect.setEnabled(true);
    }

    /**
     * Moves the smoke emitter to trail behind the indicator by one fifth of the distance slid from
     * the impact point, and points the particle velocity along the direction from the emitter
     * toward the indicator.
     */
    private void reposFlashEffect() {
        Vector3f startDiff = VectorHelper.copy(indicator.getLocalTranslation(), reposFlashEffectPosNew);
        // startDiff is reposFlashEffectPosNew itself, which is why that vector is copied again
        // before use below.
        float shift = startDiff.subtractLocal(showTouchEffectPosPrevAux).length();

        VectorHelper.copy(emitFlashEffect.getLocalTranslation(), reposFlashEffectPosPrev);
        VectorHelper.copy(indicator.getLocalTranslation(), reposFlashEffectPosNew);


        Vector3f dir = reposFlashEffectPosNew.subtractLocal(reposFlashEffectPosPrev).normalizeLocal();

        Vector3f flashPos = emitFlashEffect.getLocalTranslation();
        // flashPos is the emitter's own translation vector, overwritten in place with the
        // indicator position.
        VectorHelper.copy(indicator.getLocalTranslation(), flashPos);

        // multLocal scales dir in place, so for a shift of 5 the emitter sits 1 unit back and the
        // velocity set below has length 1.
        emitFlashEffect.setLocalTranslation(flashPos.subtractLocal(dir.multLocal(shift / 5.0f)));

        emitFlashEffect.getParticleInfluencer().setInitialVelocity(dir);
    }
}
