/*
 * Helpers that move strings and file bytes into and out of ByteBuffers. Strings travel as two-byte
 * chars and are cut to what fits between position and limit. readFile appends a whole file at the
 * buffer's position in chunks of Constants.BUFFER_READ_SIZE and only logs I/O errors. saveToFile
 * writes a given byte count from the buffer's position to a file and rethrows I/O errors as
 * RuntimeException.
 */
package com.garbenia.protocolo.pmpr.util;

import com.garbenia.protocolo.pmpr.common.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ByteBufferUtil {

	private static String dummyStr = "";

	public static void put(String str, ByteBuffer bb) {
		if (str != null) {
			// each char takes two bytes in the buffer
			int count = Math
					.min(str.length(), (bb.limit() - bb.position()) / 2);
			// Extra chars are dropped without notice; with 10 bytes left, a 7-char string writes
			// only 5 chars.
			for (int i = 0; i < count; i++) {
				bb.putChar(str.charAt(i));
			}
		}
	}

	public static String get(ByteBuffer bb, int count) {
		// The shared empty string is returned when count is zero or negative or fewer than two
		// bytes remain.
		String ret = dummyStr;
		count = Math.min((bb.limit() - bb.position()) / 2, count);
		if (count > 0) {
			char []cc = new char[count];
			for (int i = 0; i < count; i++) {
				cc[i] = bb.getChar();
			}
			ret = new String(cc);
		}
		return ret;
	}

	public static void readFile(File f, ByteBuffer bb) {
		BufferedInputStream bis = null;
		try {
			// An empty file returns at once, leaving the buffer unchanged.
			if (f.length() == 0) {
				return;
			} else {
				bis = new BufferedInputStream(new FileInputStream(f));
				byte dados[] = new byte[Constants.BUFFER_READ_SIZE];
				int p = bis.read(dados);
				while (p != -1) {
					// The buffer needs room for the whole file, or put throws
					// BufferOverflowException, which is not caught here.
					bb.put(dados, 0, p);
					p = bis.read(dados);
				}
			}
		} catch (FileNotFoundException ex) {
			Logger.getLogger(ByteBufferUtil.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(ByteBufferUtil.class.getName()).log(
					Level.SEVERE, null, ex);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
					Logger.getLogger(ByteBufferUtil.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		}
	}

	public static void saveToFile(ByteBuffer bb, int length, File f) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f));
			byte[] arquivo = new byte[Constants.BUFFER_READ_SIZE];
			int aux = length;
			int s;
			do {
				// Full chunks are taken while at least BUFFER_READ_SIZE bytes remain, then the
				// rest; with a size of 4 and a length of 10 the chunks are 4, 4, 2. A length of 0
				// still creates an empty file.
				s = (aux - Constants.BUFFER_READ_SIZE) > -1 ? Constants.BUFFER_READ_SIZE : aux;
				bb.get(arquivo, 0, s);
				bos.write(arquivo, 0, s);
				aux = aux - Constants.BUFFER_READ_SIZE;
			} while (aux > 0);
			bos.flush();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(ByteBufferUtil.class.getName()).log(
					Level.SEVERE, null, ex);
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			Logger.getLogger(ByteBufferUtil.class.getName()).log(
					Level.SEVERE, null, ex);
			throw new RuntimeException(ex);
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException ex) {
					Logger.getLogger(ByteBufferUtil.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		}
	}
}
