/*
 * Stand-in for jME's Android system delegate (jme3-android is not served by any registry here).
 * It hands out the Android context (OGLESContext: the app loop on a thread, jme3-core's NullRenderer
 * in place of GL), a silent audio renderer, and an asset configuration that reads from the classpath
 * and from the app's assets. Only what CapsRacingCoreActivity uses.
 */
package com.jme3.system.android;

import android.view.View;

import com.jme3.audio.AudioRenderer;
import com.jme3.audio.android.AndroidAudioRenderer;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeSystemDelegate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class JmeAndroidSystem extends JmeSystemDelegate {

    /** The loaders of the desktop configuration (png through AWT, ogg), plus the app's assets. */
    private static final String ASSET_CONFIG = "INCLUDE com/jme3/asset/Desktop.cfg\n"
            + "LOCATOR / com.jme3.asset.plugins.AndroidLocator\n";

    private static View view;

    public static void setView(View v) {
        view = v;
    }

    public static View getView() {
        return view;
    }

    @Override
    public void writeImageFile(OutputStream outStream, String format, ByteBuffer imageData, int width, int height)
            throws IOException {
        throw new IOException("Screenshots are not written on this host");
    }

    @Override
    public URL getPlatformAssetConfigURL() {
        try {
            return new URL(null, "jme3-android:Android.cfg", new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(ASSET_CONFIG.getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JmeContext newContext(AppSettings settings, JmeContext.Type contextType) {
        initialize(settings);
        OGLESContext ctx = new OGLESContext();
        ctx.setSettings(settings);
        return ctx;
    }

    @Override
    public AudioRenderer newAudioRenderer(AppSettings settings) {
        return new AndroidAudioRenderer();
    }

    @Override
    public void initialize(AppSettings settings) {
        initialized = true;
    }

    @Override
    public void showSoftKeyboard(boolean show) {
    }
}
