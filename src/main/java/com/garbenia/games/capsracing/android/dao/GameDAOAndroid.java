/*
 * Android implementation of GameDAO that maps the game's storage needs onto the activity's private
 * directories. It hands out paths for config, video, image, model and pack folders, creating each
 * folder on demand, and opens output streams for files in them. It also rebuilds a grid texture by
 * drawing each node's image onto it and saving the result over the original file.
 */
package com.garbenia.games.capsracing.android.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.garbenia.games.capsracing.android.ConstantsCore;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.protocolo.pmpr.common.Node;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class GameDAOAndroid implements GameDAO
{

   private Activity activity;

   public GameDAOAndroid(Activity activity)
   {
      this.activity = activity;
   }

   @Override
   public String getConfigPath()
   {
      // getDir creates the named app directory if absent; a "1.0" folder is then made inside it,
      // and mkdir simply returns false when it already exists.
      File dir = makeAppDir("capsracing");
      File versionDir = new File(dir.getAbsolutePath() + File.separator + "1.0");
      versionDir.mkdir();
      return versionDir.getAbsolutePath();
   }

   @Override
   public String getVideoPath()
   {
      File dir = makeFileDir(Constants.VIDEO_DIR);
      return dir.getPath();
   }

   @Override
   public String getImagePath()
   {
      File dir = makeFileDir(Constants.IMG_DIR);
      return dir.getPath();
   }

   @Override
   public String getModelsPath()
   {
      File dir = makeFileDir(Constants.MOD_DIR);
      return dir.getPath();
   }

   @Override
   public String getPacksPath()
   {
      File dir = makeFileDir(Constants.PCK_DIR);
      return dir.getPath();
   }

   @Override
   public OutputStream getConfigFileOutPutStream() throws IOException
   {
      File f = new File(getConfigPath() + File.separator + Constants.CONFIG_FILE_NAME);
      return getFileOutPutStream(f);
   }

   @Override
   public OutputStream getConfigFileAIOutPutStream() throws IOException
   {
      File f = new File(getConfigPath() + File.separator + Constants.CONFIG_FILE_NAME_AI);
      return getFileOutPutStream(f);
   }

   @Override
   public OutputStream getFileOutPutStream(String filePath) throws IOException
   {
      File f = new File(filePath);
      return getFileOutPutStream(f);
   }

   @Override
   public OutputStream getFileOutPutStream(File file) throws IOException
   {
      // createNewFile returns false for an existing file, and FileOutputStream then truncates it,
      // so each call starts the file empty.
      file.createNewFile();
      return new FileOutputStream(file);
   }

   @Override
   public File makeDir(String dirName)
   {
      return makeFileDir(dirName);
   }

   public File makeFileDir(String dirName)
   {
      // Only one folder level is created under the internal files directory, and the File is
      // returned whether or not mkdir succeeded.
      File fileDir = activity.getFilesDir();
      File dir = new File(fileDir.getPath() + File.separator + dirName);
      dir.mkdir();
      return dir;
   }

   public File makeAppDir(String dirName)
   {
      return activity.getDir(dirName, Context.MODE_APPEND);
   }

   private File resolveImageFile(String fileName) throws IOException
   {
      // Canonical paths collapse ".." segments and symlinks, so the prefix check compares real
      // locations.
      File baseDir = new File(getImagePath()).getCanonicalFile();
      File file = new File(baseDir, String.valueOf(fileName)).getCanonicalFile();
      // Appending the separator keeps a sibling such as "img2" from passing as "img"; a null name
      // becomes "null" through String.valueOf.
      if (!file.getPath().startsWith(baseDir.getPath() + File.separator))
      {
         throw new IOException("Image file outside image directory: " + fileName);
      }
      return file;
   }

   // Tiles each node's texture onto the grid image in scheduler order, then overwrites the grid file.
   @Override
   public void changeGridTexture(MultiplayerControl mpc, Map<String, String> textureList, String gridTexturePath) throws IOException
   {
      // Tiles are placed in the scheduler's node order, so that order decides which cell each
      // node's texture lands in.
      List<Node> orderedList = mpc.getNodeLocal().getControlManager().getScheduler().getNodeOrderedList();
      int row = 0;
      int col = 0;

      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inDither = true;
      opts.inScaled = false;
      // inMutable is required because the grid bitmap is drawn on through a Canvas, and inScaled
      // false keeps images at their file pixel size regardless of screen density.
      opts.inMutable = true;

      InputStream bmpInputStream;
      try
      {
         bmpInputStream = new BufferedInputStream(new FileInputStream(
            new File(
               gridTexturePath)));
         Bitmap bitmapImage;
         try
         {
            bitmapImage = BitmapFactory.decodeStream(bmpInputStream,
               null, opts);
         }
         finally
         {
            bmpInputStream.close();
         }
         Canvas canvas = new Canvas(bitmapImage);

         for (Node node : orderedList)
         {
            // A node missing from the map yields null, which resolveImageFile turns into a file
            // named "null" inside the image directory.
            String fp = textureList.get(node.getId());

            InputStream bmpInputStream1 = new BufferedInputStream(new FileInputStream(
               resolveImageFile(fp)));
            Bitmap bitmapImageToCopy;
            try
            {
               bitmapImageToCopy = BitmapFactory.decodeStream(
                  bmpInputStream1, null, opts);

               canvas.drawBitmap(bitmapImageToCopy, col, row, null);
            }
            finally
            {
               bmpInputStream1.close();
            }
            // Example: a 256x256 grid with 64x64 tiles fills four tiles per row, and col reaches
            // 256 after the fourth, so the next tile starts at col 0, row 64.
            col += bitmapImageToCopy.getWidth();

            if (col >= bitmapImage.getWidth())
            {
               col = 0;
               // The row advances by the height of the tile that wrapped, so tiles are assumed to
               // share one size; drawing stops once row reaches the grid height.
               row += bitmapImageToCopy.getHeight();

               if (row >= bitmapImage.getHeight())
               {
                  break;
               }
            }
         }

         File f = new File(gridTexturePath);
         FileOutputStream out = null;

         try
         {
            if (f.exists())
            {
               f.delete();
            }

            out = new FileOutputStream(f);
            // Quality 70 applies to lossy formats; the whole composed grid replaces the file that
            // was just read.
            bitmapImage.compress(ConstantsCore.DEFAULT_COMPRESS_FORMAT, 70, out);
            out.close();
            f.getPath();
         }
         catch (FileNotFoundException e)
         {
            e.printStackTrace();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         finally
         {
            try
            {
               if (out != null)
               {
                  // Closing an already closed FileOutputStream again has no effect, so this only
                  // matters when an exception skipped the earlier close.
                  out.close();
               }
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }

      }
      catch (IOException e)
      {
         // Every IOException here, including an image path outside the image directory, is printed
         // and not rethrown, so callers see no failure.
         e.printStackTrace();
      }
   }
}
