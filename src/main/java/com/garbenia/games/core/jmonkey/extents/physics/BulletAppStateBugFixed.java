package com.garbenia.games.core.jmonkey.extents.physics;

import com.garbenia.games.core.util.Callback;
import com.jme3.bullet.BulletAppState;

/**
 * BulletAppState that tells its listener once the physics space exists, so the
 * space can be set up (accuracy, gravity) whatever the threading type.
 */
public class BulletAppStateBugFixed extends BulletAppState {

    private Callback<BulletAppStateBugFixed> onPhysicsInitCallbackListener;

    public void regOnPhysicsInitCallbackListener(Callback<BulletAppStateBugFixed> listener) {
        this.onPhysicsInitCallbackListener = listener;
        if (getPhysicsSpace() != null && listener != null) {
            listener.execute(this);
        }
    }

    @Override
    public void startPhysics() {
        boolean started = isRunning;
        super.startPhysics();
        if (!started && onPhysicsInitCallbackListener != null) {
            onPhysicsInitCallbackListener.execute(this);
        }
    }
}
