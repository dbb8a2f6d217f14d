package com.garbenia.games.capsracing.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;
import com.garbenia.games.capsracing.android.helper.AndroidHelper;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.jme3.input.TouchInput;
import com.jme3.input.controls.TouchListener;
import com.jme3.input.controls.TouchTrigger;
import com.jme3.input.event.TouchEvent;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;
import com.jme3.system.SystemListener;
import com.jme3.system.android.JmeAndroidSystem;
import com.jme3.system.android.OGLESContext;

/**
 * Hosts the CapsRacing jME app in a support FragmentActivity, as jME's Android harness does: the app
 * gets the Android DAO before it starts, its GL view is laid out by the overridable layoutDisplay(),
 * and each engine frame runs preUpdate(), the app's update and posUpdate(). The splash is removed
 * after the first frame. An engine error is shown to the user, and the app stops.
 */
public class CapsRacingCoreActivity extends FragmentActivity implements ActInfo, TouchListener {

    public static String TAG = "CapsRacingCoreActivity";
    private static final String ESCAPE_EVENT = "TouchEscape";

    private CapsRacing app;
    private GameDAOAndroid dao;
    private GLSurfaceView view;
    private FrameLayout frameLayout;
    private AndroidHelper.ScreenControl screenControl;
    private boolean firstDrawFrame = true;
    private boolean stopped = false;
    private int densityDpi = -1;
    private String densityType;

    /**
     * Stands between the engine context and the app: the app's own steps run inside the hooks of
     * this activity.
     */
    private final SystemListener harness = new SystemListener() {
        @Override
        public void initialize() {
            app.initialize();
            app.getInputManager().addMapping(ESCAPE_EVENT, new TouchTrigger(TouchInput.KEYCODE_BACK));
            app.getInputManager().addListener(CapsRacingCoreActivity.this, ESCAPE_EVENT);
            CapsRacingCoreActivity.this.initialize();
        }

        @Override
        public void reshape(int width, int height) {
            app.reshape(width, height);
        }

        @Override
        public void update() {
            preUpdate();
            app.update();
            posUpdate();
            if (firstDrawFrame) {
                firstDrawFrame = false;
                removeSplashScreen();
            }
        }

        @Override
        public void requestClose(boolean esc) {
            app.requestClose(esc);
        }

        @Override
        public void gainFocus() {
            app.gainFocus();
        }

        @Override
        public void loseFocus() {
            app.loseFocus();
        }

        @Override
        public void handleError(String errorMsg, Throwable t) {
            reportError(errorMsg, t);
        }

        @Override
        public void destroy() {
            app.destroy();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenControl = AndroidHelper.initScreenControl(this);
        screenControl.keepScreenOn();

        // The desktop delegate is on the same class path; this host is Android.
        JmeSystem.setSystemDelegate(new JmeAndroidSystem());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppSettings settings = new AppSettings(true);
        settings.setResolution(metrics.widthPixels, metrics.heightPixels);

        app = new CapsRacing();
        app.setGameDAO(getDao());
        app.setShowSettings(false);
        app.setSettings(settings);
        app.start();

        OGLESContext ctx = (OGLESContext) app.getContext();
        ctx.setSystemListener(harness);
        view = ctx.createView(this);
        JmeAndroidSystem.setView(view);

        frameLayout = new FrameLayout(this);
        frameLayout.addView(view);
        layoutDisplay();
        setContentView(getFrameLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && !stopped) {
            app.gainFocus();
        }
    }

    @Override
    protected void onPause() {
        if (app != null && !stopped) {
            app.loseFocus();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopApp();
        super.onDestroy();
    }

    private synchronized void stopApp() {
        if (app != null && !stopped) {
            stopped = true;
            app.stop();
        }
    }

    /**
     * Shows the engine's error (its loop has ended); OK closes the activity, which stops the app.
     */
    protected void reportError(final String errorMsg, final Throwable t) {
        Log.e(TAG, errorMsg, t);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = t != null && t.getMessage() != null ? t.getMessage() : errorMsg;
                new AlertDialog.Builder(CapsRacingCoreActivity.this)
                        .setTitle("Error")
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    public void closeApp() {
        stopApp();
        finish();
    }

    public void stopKeepingScreenOn() {
        screenControl.stopKeepingScreenOn();
    }

    public CapsRacing getApp() {
        return app;
    }

    @Override
    public GameDAOAndroid getDao() {
        if (dao == null) {
            dao = new GameDAOAndroid(this);
        }
        return dao;
    }

    public GLSurfaceView getViewJME() {
        return view;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    /** Lays out the game view in the frame layout; the subclass builds its own frame here. */
    public void layoutDisplay() {
    }

    /** Called once, after the first engine frame. */
    public void removeSplashScreen() {
    }

    /** Called on the engine thread once the app is initialized. */
    public void initialize() {
    }

    /** Called on the engine thread before each frame of the app. */
    public void preUpdate() {
    }

    /** Called on the engine thread after each frame of the app. */
    public void posUpdate() {
    }

    @Override
    public void onTouch(String name, TouchEvent evt, float tpf) {
    }

    /**
     * Read once and cached; -1 marks a value not yet read.
     */
    @Override
    public int getDensity() {
        if (densityDpi == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi;
    }

    /**
     * Maps the screen density to a bucket name, upper bounds inclusive, and caches it. 240 dpi
     * gives hdpi, 400 gives xxhdpi and 560 gives xxxhdpi.
     */
    public String getDensityType() {
        if (densityType == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
                densityType = "ldpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                densityType = "mdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM && metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                densityType = "hdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                densityType = "xhdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                densityType = "xxhdpi";
            } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
                densityType = "xxxhdpi";
            }
        }
        return densityType;
    }
}
