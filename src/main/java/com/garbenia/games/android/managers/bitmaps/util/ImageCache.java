package com.garbenia.games.android.managers.bitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.garbenia.games.capsracing.android.ConstantsCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decoded images kept twice: in a memory cache of BitmapDrawables and in a folder of compressed
 * files, both bounded by the sizes in ImageCacheParams. One cache per activity: it lives in a
 * retained fragment of the activity's FragmentManager, so every fetcher of the activity that asks
 * for it gets the same one.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    // Fragments added but maybe not yet committed, so a second lookup finds the same one.
    private static final Map<FragmentManager, WeakReference<RetainFragment>> pendingFragments =
            new WeakHashMap<>();

    private final ImageCacheParams params;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final Object diskLock = new Object();

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        // Sizes in kilobytes.
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int kb = value.getBitmap().getByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
    }

    /**
     * The activity's cache, made with these params on the first call.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            WeakReference<RetainFragment> pending = pendingFragments.get(fragmentManager);
            retainFragment = pending != null ? pending.get() : null;
        }
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
            pendingFragments.put(fragmentManager, new WeakReference<>(retainFragment));
        }
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new ImageCache(params);
        }
        return retainFragment.imageCache;
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        memoryCache.put(data, value);
        synchronized (diskLock) {
            File file = new File(params.diskCacheDir, hashKeyForDisk(data));
            if (!file.exists() && (params.diskCacheDir.isDirectory() || params.diskCacheDir.mkdirs())) {
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!value.getBitmap().compress(params.compressFormat, params.compressQuality, out)) {
                        file.delete();
                    }
                } catch (IOException e) {
                    file.delete();
                }
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return memoryCache.get(data);
    }

    /**
     * Reads the file kept for data, or null. Runs on a worker thread.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        synchronized (diskLock) {
            File file = new File(params.diskCacheDir, hashKeyForDisk(data));
            if (!file.exists()) {
                return null;
            }
            // Touched so the trim keeps the files in use.
            file.setLastModified(System.currentTimeMillis());
            return BitmapFactory.decodeFile(file.getPath());
        }
    }

    /**
     * Deletes the least recently used files until the folder fits diskCacheSize.
     */
    public void flush() {
        synchronized (diskLock) {
            File[] files = params.diskCacheDir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length && total > params.diskCacheSize; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }

    /**
     * The files are plain files with nothing held open: closing leaves them within their size.
     */
    public void close() {
        flush();
    }

    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskLock) {
            File[] files = params.diskCacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * MD5 of the key in hex, a safe file name for any URL.
     */
    static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * What a cache keeps and where: memory size in kilobytes (a share of the app's memory), and a
     * folder named uniqueName in the app's cache dir with its size in bytes.
     */
    public static class ImageCacheParams {
        public int memCacheSize = 1024 * 5; // 5MB
        public long diskCacheSize = 1024 * 1024 * 10; // 10MB
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = ConstantsCore.DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = 70;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * percent of the VM's maximum memory, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Headless fragment that survives configuration changes and holds the cache.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
