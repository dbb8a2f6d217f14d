/*
 * Stand-in for jME's Android asset locator (jme3-android is not served here): finds an asset in the
 * app's assets (src/main/assets) through the Android AssetManager of the game view's context.
 */
package com.jme3.asset.plugins;

import android.content.res.AssetManager;
import android.view.View;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetLoadException;
import com.jme3.asset.AssetLocator;
import com.jme3.system.android.JmeAndroidSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds an asset by opening and closing it through the view's Android AssetManager under the root
 * path ("/" counts as empty), returning null without a view or on failure.
 */
public class AndroidLocator implements AssetLocator {

    private String rootPath = "";

    @Override
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath.equals("/") ? "" : rootPath;
    }

    @Override
    public AssetInfo locate(com.jme3.asset.AssetManager manager, AssetKey key) {
        View view = JmeAndroidSystem.getView();
        if (view == null) {
            return null;
        }
        final AssetManager assets = view.getContext().getAssets();
        final String path = rootPath + key.getName();
        try {
            assets.open(path).close();
        } catch (IOException e) {
            return null;
        }
        return new AssetInfo(manager, key) {
            @Override
            public InputStream openStream() {
                try {
                    return assets.open(path);
                } catch (IOException e) {
                    throw new AssetLoadException("Failed to open asset " + path, e);
                }
            }
        };
    }
}
