/*
 * Manages a zip pack whose raw bytes arrive through createFile, keeping the zip at dir/fileName
 * and extracting one entry, named by packContent, into dir. A zip counts as valid only when that
 * entry's CRC equals the hexadecimal value stored in its CRC.txt entry, and a valid zip's
 * last-modified time is recorded in datePackCRC, first by the constructor through existsFile.
 * createFile validates a temporary copy before writing the real zip. getFile re-validates and
 * extracts again when the zip is newer than the recorded time or the extracted file is missing,
 * otherwise it returns the file already extracted. setLoaded stores a flag and notifies the
 * results handler.
 */
package com.garbenia.games.capsracing.android.util;

import com.garbenia.games.android.managers.bitmaps.util.HandlerDownloadsResults;
import com.garbenia.games.android.volley.RawFileHandler;
import com.garbenia.games.core.util.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackFileHandler implements RawFileHandler {
	
	private File file;
	private File dir;
	private String packContent;
	private HandlerDownloadsResults handlerResutls;
	private Boolean loaded = false;
	private String dirModel;
	private Long datePack = null;
	private Long datePackCRC = null;
	
	public PackFileHandler(String dir, String fileName, String packContent, HandlerDownloadsResults handlerResutls, String dirModel){
		this.dir = new File(dir);
		this.file = new File(dir + File.separator + fileName);
		this.packContent = packContent;
		this.handlerResutls = handlerResutls;
		this.dirModel = dirModel;
		// Seeds datePackCRC and datePack so getFile can tell whether a later zip is newer.
		existsFile();
	}

	@Override
	public boolean existsFile() {
		// Null unless the zip exists and passes the CRC check, so the result is true only for a
		// valid zip.
		datePackCRC = existsPackFileCRC(packContent, file);
		datePack = existPackFile(packContent);
		return datePackCRC == null ? false : true;
	}
	
	private Long existPackFile(String packName) {
		// The extracted entry lives directly in dir under its entry name.
		File fileLocal = new File(dir.getPath() + File.separator + packName);
		return fileLocal.exists() ? fileLocal.lastModified(): null;
	}

	/**
	 * Returns the pack file's last-modified time when the CRC of the entry matches
	 * the hexadecimal value stored in CRC.txt inside the zip, otherwise null.
	 */
	private Long existsPackFileCRC(String packName, File packFile) {
		Long retLastModifieldTime = null;
		File file = packFile;
		ZipFile zipFile = null;
		InputStream in = null;
		if(file.exists() == true){
			long csv1 = 0;
			long csv2 = 1;
			try {
				zipFile = new ZipFile(file);
				ZipEntry ze = zipFile.getEntry(packName);
				if(ze == null) throw new IOException("Missing entry " + packName);
				csv1 = ze.getCrc();
				ze = zipFile.getEntry("CRC.txt");
				if(ze == null) throw new IOException("Missing entry CRC.txt");
				byte[] value = new byte[(int)ze.getSize()];
				in = zipFile.getInputStream(ze);
				in.read(value);
				String hexa = new String(value);
				// The "0x" prefix makes Long.decode read the text as hexadecimal, e.g. "1a2b\n"
				// trims to "1a2b" and gives 6699. Text that is not hexadecimal throws
				// NumberFormatException, which the IOException handler below does not catch.
				csv2 = Long.decode("0x"+hexa.trim());
				System.out.println("hexa " + hexa + " => dec " + csv2 + " é csv1 e csv2,"+(csv1 == csv2));
				if (csv1 == csv2) {
					// Uses the zip file's own modification time, not the entry's.
					retLastModifieldTime = file.lastModified();
				}
			} catch (IOException ex) {
				Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
			} finally{
				if(zipFile != null){
					try {
						zipFile.close();
					} catch (IOException ex) {
						Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				if(in != null){
					try {
						in.close();
					} catch (IOException ex) {
						Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			}
		}
		return retLastModifieldTime;
	}
	
	
	@Override
	public synchronized boolean createFile(Long dateTime, byte[] by) {
		boolean ret = false;

		// The directory must exist before FileOutputStream can create the zip inside it.
		if(!dir.exists()){
			dir.mkdirs();
		} 
		// An empty array returns false without touching the disk.
		if(by.length > 0){
			BufferedOutputStream os = null;
			File fileIn = null;
			try{
				// Write to a temporary file first and only keep the data if its CRC checks out
				fileIn = new File(file.getPath() + ".temp");
				os = new BufferedOutputStream(new FileOutputStream(fileIn));
				os.write(by);
				os.flush();
				os.close();

				// Validating the temporary copy first means bytes that fail the CRC check never
				// overwrite an existing valid zip.
				if(existsPackFileCRC(packContent, fileIn) != null){
					os = new BufferedOutputStream(new FileOutputStream(file));
					os.write(by);
					os.flush();
					os.close();
					if(dateTime != null){
						// The caller's time becomes the zip's modification time, which getFile
						// compares against datePackCRC.
						file.setLastModified(dateTime);
					}
					ret = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(fileIn != null){
					// The temporary copy is removed whether or not validation passed.
					fileIn.delete();
				}		
				if (os != null) {
					try {
						// Closes the stream when a write threw before its own close ran.
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	
	
	@Override
	public synchronized void delete() {
		if(file != null){
		  file.delete();
		}
	}

	
	@Override
	public File getFile() {
		File retFile = null;
		File fileLocal = new File(dir.getPath() + File.separator + packContent);
		// Re-validates the zip on every call, so a zip replaced by createFile is seen here.
		Long datePackLocalCRC = existsPackFileCRC(packContent, file);
		if(datePackLocalCRC != null){
			// Extraction runs when no valid time was recorded, the zip is newer, or the extracted
			// file is gone; e.g. recorded 1000 and zip now 2000 means extracting again.
			if ((datePackCRC == null) 
				|| (datePackLocalCRC > datePackCRC)
				|| (fileLocal.exists() == false)) {
				retFile = extracFile(file, dir, packContent);
				if((retFile != null) && (retFile.exists() == true) && (datePackCRC != null) && (datePackLocalCRC > datePackCRC)){
				}
				if(retFile != null){
					// Recorded times advance only after a successful extraction, so a failed one
					// is tried again on the next call.
					datePackCRC = datePackLocalCRC;
					datePack = existPackFile(packContent);
				}
			}
		}
		// Falls back to a previously extracted file even when the zip is currently invalid.
		if((retFile == null) && (fileLocal.exists() == true)){
			retFile = fileLocal;
		}

		return retFile;
	}

	private File extracFile(File zipFileIn, File outOutput, String packName) {
		File retFile = null;
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File file = new File(outOutput.getPath() + File.separator + packName);
			zipFile = new ZipFile(zipFileIn);
			ZipEntry ze = zipFile.getEntry(packName);
			in = zipFile.getInputStream(ze);
			out = null;
			byte[] buffer = new byte[Constants.BUFFER_READ_SIZE*50];
			int len = 0;
			// The output file is opened only once at least one byte is read, so an empty entry
			// returns null and leaves any existing extracted file untouched.
			if((len = in.read(buffer)) != -1){
				out = new FileOutputStream(file);
				out.write(buffer, 0, len);
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				retFile = file;
			}
		}
		catch (Exception ex) {
			Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
			if(out != null){
				// Deletes a partly written output so getFile does not fall back to it.
				new File(outOutput.getPath() + File.separator + packName).delete();
			}
		} finally{
			if(zipFile != null){
				try {
					zipFile.close();
				} catch (IOException ex) {
					Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException ex) {
					Logger.getLogger(PackFileHandler.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retFile;
	}

	public void setLoaded(Boolean loaded) {
		this.loaded = loaded;
		handlerResutls.handleLoadConfig();
	}

	public Boolean isLoaded() {
		return loaded;
	}

	@Override
	public Long getFileDate() {
		// Reports the validated zip's time, not the extracted file's.
		return datePackCRC;
	}
	
	/**
	 * The handler cannot be used after this, since dir, file and packContent are null.
	 */
	public void dispose(){
		dir = null;
		file = null;
		packContent = null;
		loaded = null;
	}

}
