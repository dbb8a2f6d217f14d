/*
 * Holds one downloaded image for an ActInfo owner. setImageDrawable stores the drawable and,
 * unless it is an ImageWorker.AsyncDrawable placeholder, writes its bitmap into the DAO's image
 * directory, then notifies the HandlerDownloadsResults callback. The constructor splits the size
 * string into width and height. Each getWidth or getHeight call converts its part to pixels from
 * dp, px or a dimension resource id. While a placeholder is held, getBitmapWorkerTask exposes its
 * worker task.
 */
package com.garbenia.games.android.managers.bitmaps.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garbenia.games.capsracing.android.ActInfo;
import com.garbenia.games.capsracing.android.ConstantsCore;
import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HandlerDrawableDownloads implements HandlerDrawableDownloadsInterface {

    private ActInfo mm;
    private HandlerDownloadsResults handlerResults;
    private String fileIcon;
    private int imgIdx;
    private String ext;
    private String imgWidth;
    private String imgHeight;
    /**
     * Path of the cache file; stays null until a write succeeds or the file is found already
     * present.
     */
    public String filePath;
    private BitmapDrawable imageDrawable;

    public HandlerDrawableDownloads(ActInfo level, String fileIcon, int imgIdx, String ext, HandlerDownloadsResults h, String imageSize) {
        this.mm = level;
        this.fileIcon = fileIcon;
        this.imgIdx = imgIdx;
        this.ext = ext;
        this.handlerResults = h;
        // Splits only on an x followed by a digit, so '48dpx32dp' gives '48dp' and '32dp', while
        // '64px' has no split point and serves as both sides.
        String[] params = imageSize.split("x(?=\\d)");
        if (params.length > 1) {
            this.imgWidth = params[0];
            this.imgHeight = params[1];
        } else {
            this.imgWidth = imageSize;
            this.imgHeight = imageSize;
        }
    }

    @Override
    public void setImageDrawable(BitmapDrawable imageDrawable) {
        try {
            this.imageDrawable = imageDrawable;

            //write in file cache
            if (imageDrawable instanceof ImageWorker.AsyncDrawable) {
                // A placeholder is kept but not cached; this return still passes through the outer
                // finally, so the callback fires.
                return;
            }

            GameDAOAndroid imageCache = mm.getDao();
            File cacheFile;
            // With fileIcon 'car', imgIdx 3 and ext '.png' the name is 'car3.png'; a negative
            // index leaves the number out.
            if (imgIdx > -1) {
                cacheFile = new File(imageCache.getImagePath() + File.separator + fileIcon + imgIdx + ext);
            } else {
                cacheFile = new File(imageCache.getImagePath() + File.separator + fileIcon + ext);
            }

            FileOutputStream out = null;
            try {
                // An existing file is not rewritten, yet its path is still recorded below.
                if (!cacheFile.exists()) {
                    out = new FileOutputStream(cacheFile);
                    // Quality 70 in the project's default format; a false result becomes an
                    // IOException so the partial file is deleted.
                    boolean written = imageDrawable.getBitmap().compress(ConstantsCore.DEFAULT_COMPRESS_FORMAT, 70, out);
                    out.close();
                    if (!written) {
                        throw new IOException("Bitmap compression failed");
                    }

                }
                filePath = cacheFile.getPath();
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before the IOException branch, so a file that
                // could not be opened is not deleted; filePath is not set in either case.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                cacheFile.delete();
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs on every path, including the placeholder return and any exception that escapes
            // the inner catches.
            if (handlerResults != null) {
                this.handlerResults.handleLoadConfig();
            }
        }
    }

    @Override
    public Drawable getDrawable() {
        return imageDrawable;
    }


    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        // Non-null only while the held drawable is a placeholder.
        ImageWorker.BitmapWorkerTask b = null;
        if (imageDrawable != null && imageDrawable instanceof ImageWorker.AsyncDrawable) {
            ImageWorker.AsyncDrawable asyncDrawable = (ImageWorker.AsyncDrawable) imageDrawable;
            b = asyncDrawable.getBitmapWorkerTask();
        }
        return b;
    }

    @Override
    public int getHeight() {
        Resources r = mm.getResources();
        int height;
        // '48dp' at density 320 gives scale 2.0 and height 96; '48px' gives 48; any other value
        // must parse as an integer dimension resource id, read in pixels via getDimension.
        if (imgHeight.contains("dp")) {
            float scale = mm.getDensity() / 160.0F;
            String valueToConvert = imgHeight.replace("dp", "");
            height = (int) (scale * Integer.valueOf(valueToConvert));
        } else if (imgHeight.contains("px")) {
            String valueToConvert = imgHeight.replace("px", "");
            height = (int) (Integer.valueOf(valueToConvert));
        } else {
            height = (int) (r.getDimension(Integer.valueOf(imgHeight)));
        }


        return height;
    }

    @Override
    public int getWidth() {
        int width;
        if (imgWidth.contains("dp")) {
            float scale = mm.getDensity() / 160.0F;
            String valueToConvert = imgWidth.replace("dp", "");
            width = (int) (scale * Integer.valueOf(valueToConvert));
        } else if (imgWidth.contains("px")) {
            String valueToConvert = imgWidth.replace("px", "");
            width = (int) (Integer.valueOf(valueToConvert));
        } else {
            width = (int) (mm.getResources().getDimension(Integer.valueOf(imgWidth)));
        }
        return width;
    }

    @Override
    public boolean isLoaded() {
        // True only for a non-placeholder drawable with a recorded cache path.
        return imageDrawable != null && !(imageDrawable instanceof ImageWorker.AsyncDrawable) && filePath != null;

    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public String getFileIcon() {
        return fileIcon;
    }

    @Override
    public int getImgIdx() {
        return imgIdx;
    }

    @Override
    public void dispose() {
        filePath = null;
        imageDrawable = null;
        mm = null;
        handlerResults = null;
        fileIcon = null;
    }
}
