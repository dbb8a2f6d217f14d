/*
 * Stand-in for jME's Android GL context (jme3-android is not served here, and the host has no GPU).
 * It is jme3-core's NullContext (the app loop on its own thread, NullRenderer in place of OpenGL ES)
 * that reports itself as a display, gives a GLSurfaceView without a GL renderer, starts the loop once
 * that view is attached to a window (where a real surface would be created), and hands the view's
 * touches and keys to jME as TouchEvents.
 */
package com.jme3.system.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.jme3.input.TouchInput;
import com.jme3.input.android.AndroidTouchInput;
import com.jme3.system.NullContext;

public class OGLESContext extends NullContext {

    private final AndroidTouchInput touchInput = new AndroidTouchInput();
    private boolean started = false;
    private volatile boolean failed = false;

    @Override
    public Type getType() {
        return Type.Display;
    }

    @Override
    public TouchInput getTouchInput() {
        return touchInput;
    }

    /** An error ends the loop without the app's destroy; destroy(boolean) then calls it. */
    @Override
    public void run() {
        try {
            super.run();
        } catch (RuntimeException | Error e) {
            failed = true;
            throw e;
        }
    }

    /** The loop starts when the view is attached, not here. */
    @Override
    public void create(boolean waitFor) {
    }

    @Override
    public void destroy(boolean waitFor) {
        if (failed) {
            failed = false;
            try {
                listener.destroy();
            } catch (RuntimeException e) {
                logger.log(java.util.logging.Level.WARNING, "Destroy after an engine error failed", e);
            }
        } else if (started) {
            super.destroy(waitFor);
        }
    }

    public GLSurfaceView createView(Context context) {
        GLSurfaceView view = new GLSurfaceView(context);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(touchInput);
        view.setOnKeyListener(touchInput);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                touchInput.setHeight(v.getHeight());
                synchronized (OGLESContext.this) {
                    if (!started) {
                        started = true;
                        OGLESContext.super.create(false);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
