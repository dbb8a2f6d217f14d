/*
 * A jME3 demo of a star-particle burst near the lower centre of the screen. simpleInitApp builds
 * the emitter through efeitoExplosaoEstrelas, which must run before anything else uses emit.
 * simpleUpdate then runs a timer that fires and clears the burst, while raw mouse events move the
 * emitter to the cursor and start or stop emission. The fields emit, time and state are shared
 * between these callbacks.
 */
package com.garbenia.games.capsracing.testes;

import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.SimpleApplication;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.system.AppSettings;

public class TestMovingParticle extends SimpleApplication implements RawInputListener {

    /**
     * Current emitter; each efeito method replaces it, and the update loop and mouse handlers act
     * on whichever one was built last.
     */
    private ParticleEmitter emit;
    private Material mat;
    /**
     * Phase of the timed cycle: 0 waits to fire, 1 has just fired, 2 waits to clear.
     */
    private int state;
    /**
     * Time in the current cycle; each frame adds tpf divided by the application's speed factor.
     */
    private float time;
    private float angle = 0f;
    /**
     * Multiplier for the spark pool size; the float copy divides the start alpha, so more sparks
     * start fainter.
     */
    private int COUNT_FACTOR = 1;
    private float COUNT_FACTOR_F = 1f;

    public static void main(String[] args) {
        TestMovingParticle app = new TestMovingParticle();
        AppSettings settings = new AppSettings(true);
        settings.setResolution(1020, 600);
        settings.setSamples(Constants.ANTIALISING_SAMPLES);
        app.setShowSettings(false);
        app.setSettings(settings);
        app.start();
    }

    @Override
    public void simpleInitApp() {
        viewPort.setBackgroundColor(ColorRGBA.Cyan);

        efeitoExplosaoEstrelas();
        // Applied after the emitter is built, so it halves the whole emitter node, including the
        // sparks' start size of 1.
        emit.setLocalScale(0.5f);
        cam.setLocation(new Vector3f(0.0f, 3.5135868f, 10.0f));
        cam.setRotation(new Quaternion(0.00015714673f, 0.98696727f, -0.16091813f, 0.00096381607f));
        rootNode.attachChild(emit);
        // Preloads the emitter's render data so that the first burst does not pay that cost.
        renderManager.preloadScene(emit);
        // Registers this object for raw input, so the mouse callbacks below receive events.
        inputManager.addRawInputListener(this);
    }

    @Override
    public void simpleUpdate(float tpf) {
        // With speed 1 the burst fires once time passes 1, state becomes 2 after 1.05, and past 5
        // the particles are killed and the cycle restarts from zero.
        time += tpf / speed;
        if (time > 1 && state == 0) {
            if (emit != null) {
                emit.setEnabled(true);
                emit.emitAllParticles();
            }
            state++;
        }
        if (time > 0.05f / speed + 1 && state == 1) {
            state++;
        }

        if (time > 5f / speed && state == 2) {
            state = 0;
            time = 0;
            if (emit != null) {
                emit.killAllParticles();
            }
        }
    }

    public void onAction(String name, boolean isPressed, float tpf) {
        System.out.println("onAction" + name +" " +isPressed);
    }

    public void onAnalog(String name, float value, float tpf) {
    }

    @Override
    public void beginInput() {
    }

    @Override
    public void endInput() {
    }

    @Override
    public void onJoyAxisEvent(JoyAxisEvent evt) {
    }

    @Override
    public void onJoyButtonEvent(JoyButtonEvent evt) {
    }

    @Override
    public void onMouseMotionEvent(MouseMotionEvent evt) {
    	// Saves the last cursor point before cursor3D is overwritten, so the subtraction below
    	// gives the direction of motion.
    	VectorHelper.copy(cursor3D, cursor3DPrev);

		// Unprojects the cursor at depth 0.85 into cursor3D; loc refers to that same vector.
		Vector3f loc = cam.getWorldCoordinates(inputManager.getCursorPosition(), 0.85f,
				cursor3D);
		VectorHelper.copy(cursor3D, cursor3DNew);
		// subtractLocal and normalizeLocal change cursor3DNew in place, so from here on it holds
		// the unit direction of motion, not the position.
		emit.getParticleInfluencer().setInitialVelocity(cursor3DNew.subtractLocal(cursor3DPrev).normalizeLocal());
		
		System.out.println(cursor3DNew);
        emit.setLocalTranslation(loc);
    }
    /**
     * Scratch vectors reused on every mouse move, so no new vectors are allocated per event.
     */
    public Vector3f cursor3DPrev = new Vector3f(), cursor3DNew = new Vector3f(), cursor3D = new Vector3f();

    @Override
    public void onMouseButtonEvent(MouseButtonEvent evt) {
        // A press releases the whole pool at once; a release disables the emitter and removes live
        // particles.
        if (evt.isPressed()) {
            emit.setEnabled(true);
            emit.emitAllParticles();
        } else {
            emit.setEnabled(false);
            emit.killAllParticles();
        }
    }

    @Override
    public void onKeyEvent(KeyInputEvent evt) {
    }

    @Override
    public void onTouchEvent(TouchEvent evt) {
    }

    private void efeitoRisco() {
        // Builds a continuous trail: 1000 particles per second, moving up with no variation,
        // living up to 0.8 seconds and shrinking to nothing.
        emit = new ParticleEmitter("Emitter", ParticleMesh.Type.Triangle, 100);
        emit.setEnabled(false);
        emit.setGravity(0, 0, 0);

        emit.getParticleInfluencer().setVelocityVariation(0f);
        emit.setFacingVelocity(true);
        emit.setParticlesPerSec(1000);
        emit.setLowLife(0f);
        emit.setHighLife(0.8f);
        emit.setStartSize(0.5f);
        emit.setEndSize(0.0f);
        emit.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 1, 0));
        emit.setImagesX(15);
        emit.setImagesY(1); // 1x15 serie of animation for texture
        // Raises the pool from the 100 given to the constructor to 1000.
        emit.setNumParticles(1000);

        mat = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
        mat.setTexture("Texture", assetManager.loadTexture(
                "Effects/Smoke/smoke_mod.png"));
        emit.setMaterial(mat);
    }

    private void efeitoExplosaoEstrelas() {
        // With particlesPerSec 0, nothing is emitted until emitAllParticles is called, so these 30
        // times COUNT_FACTOR sparks come out together.
        emit = new ParticleEmitter("Spark", ParticleMesh.Type.Triangle, COUNT_FACTOR * 30);
        emit.setSelectRandomImage(true);
        emit.setStartColor(new ColorRGBA(1f, 1f, 1f, (1f / COUNT_FACTOR_F)));
        emit.setEndColor(new ColorRGBA(1f, 1f, 1f, 1f));
        emit.setStartSize(1f);
        emit.setEndSize(0f);
        emit.setFacingVelocity(false);
        emit.setParticlesPerSec(0);
        emit.setGravity(0, 5f, 0);
        emit.setLowLife(1.5f);
        emit.setHighLife(1.5f);
        // Upward speed of 20, spread by a variation of 0.5.
        emit.getParticleInfluencer().setInitialVelocity(new Vector3f(0, 20f, 0));
        emit.getParticleInfluencer().setVelocityVariation(0.5f);
        emit.setImagesX(1);
        emit.setImagesY(1);

        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
        mat.setTexture("Texture", assetManager.loadTexture(
                "Effects/Explosion/star.png"));
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        emit.setMaterial(mat);
        rootNode.attachChild(emit);
        // Uses the camera's size, so the camera must already exist when this runs.
        emit.setLocalTranslation(getEffectPos());
    }

    /**
     * Scratch storage; getEffectPos returns this same instance on every call.
     */
    private Vector3f getEffectPosAux = new Vector3f();
    private Vector2f getEffectPos2DAux = new Vector2f();

    /**
     * Finds a world point on the screen's vertical centre line, one fifth of the height up from
     * the bottom edge.
     */
    private Vector3f getEffectPos() {
        Vector3f ret = getEffectPosAux;
        //obtém o ponto 3D a partir do ponto 2D
        Camera cam = getCamera();
        //centraliza X
        getEffectPos2DAux.setX(cam.getWidth() / 2f);
        //1/5 altura a partir da base
        getEffectPos2DAux.setY(cam.getHeight() * 1 / 5f);
        // On a 1020x600 screen the 2D point is (510, 120), unprojected at depth 0.95 on the scale
        // where 0 is the near plane and 1 the far plane.
        cam.getWorldCoordinates(getEffectPos2DAux, 0.95f, ret);
        return ret;
    }
}
