/*
 * Round-trips a float through bytes: it is written into a 4-byte buffer, copied byte by byte
 * twice, then loaded into a new buffer that is flipped so it can be read.
 */
package com.garbenia.games.capsracing.testes;

import java.nio.ByteBuffer;

public class ConvertToByteTeste {

	public static void main(String[] args) {
		Float f = new Float(1233.55f);
		
		ByteBuffer fbOut = ByteBuffer.allocate(4);
		fbOut.putFloat(f);
		
		
		byte[] bEnvio = new byte[4];
		int idx = 0;
		for (byte b : fbOut.array()) {
			bEnvio[idx] = b;
			idx++;
		}
		
		byte[] bReceb = new byte[4];
		idx = 0;
		for (byte b : bEnvio) {
			bReceb[idx] = bEnvio[idx];
			idx++;
		}
		
		ByteBuffer fbInt = ByteBuffer.allocate(4);
		fbInt.put(bReceb);
		fbInt.flip();
	}
}
