package com.garbenia.protocolo.pmpr.common;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Buffer global do protocolo usado nas transferencias de pacotes.
 */
public class ProtocolBuffer
		implements
			Serializable {

	private ByteBuffer bufferHandler;

	/**
	 * @return the bufferHandler
	 */
	public ByteBuffer getBufferHandler() {
		return bufferHandler;
	}

	/**
	 * @param buffer
	 *            the bufferHandler to set
	 */
	public void setBufferHandler(ByteBuffer buffer) {
		this.bufferHandler = buffer;
	}

	/**
	 * Only drops the reference. getBufferHandler returns null until a new buffer is set.
	 */
	public void dispose() {
		bufferHandler = null;
	}

}
