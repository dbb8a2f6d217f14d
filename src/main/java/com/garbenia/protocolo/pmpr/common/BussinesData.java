/*
 * Saves business data of a given subtype and fills a buffer with it, per tpf.
 */
package com.garbenia.protocolo.pmpr.common;

import java.nio.ByteBuffer;

public interface BussinesData {
	public void saveBusinessData(float tpf, int dataSubType, ByteBuffer buffer);
	public ByteBuffer getBusinessData(float tpf, int bufferSize, ByteBuffer buffer);
}
