package com.garbenia.protocolo.pmpr.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Reassembles one message from chunks into a buffer of msgSize bytes. Completion is counted by
 * distinct chunk ids, not by bytes received.
 */
class PackHandler {

	private String origem;
	private Long msgId;
	private int chunkQtd = -1;
	private ByteBuffer buffer = null;
	private Set<Long> chunkSet = new HashSet<Long>();

	private int countToDiscard = 0;

	public PackHandler(String origem, Long msgId, int msgSize, int chunkQtd) {
		this.origem = origem;
		this.msgId = msgId;
		buffer = ByteBuffer.allocate(msgSize);
		this.chunkQtd = chunkQtd;
	}

	/**
	 * Adiciona o chunk ao buffer global. Chunks repetidos sao descartados.
	 * 
	 * @param buffer
	 * @param chunkId
	 * @param offset
	 * @param qtd
	 * @return <code>PackHandler</code> este handler quando todos os chunks
	 *         foram recebidos, senao <code>null</code>.
	 */
	public PackHandler addChunk(ByteBuffer buffer, long chunkId, int offset,
			int qtd) {
		Long chkIdObj = Long.valueOf(chunkId);
		// A chunk that is out of range or has no backing array is dropped like a duplicate, with a
		// null return.
		if (!isChunkInBounds(buffer, offset, qtd)) {
			return null;
		}
		// A repeated id is ignored, so a resent chunk never raises the count twice.
		if (!chunkSet.contains(chkIdObj)) {
			((Buffer) this.buffer).rewind();
			((Buffer) this.buffer).position(offset);

			// Copies from the source's backing array at its position, leaving the source's
			// position unchanged.
			this.buffer.put(buffer.array(), buffer.position(), qtd);
			chunkSet.add(chkIdObj);
			// Only the call that brings the count exactly to chunkQtd returns this handler. Any
			// later call returns null.
			if (chunkSet.size() == chunkQtd) {
				return this;
			}
		}
		return null;
	}

	private boolean isChunkInBounds(ByteBuffer source, int offset, int qtd) {
		if (source == null || !source.hasArray() || offset < 0 || qtd < 0) {
			return false;
		}
		// The long casts keep offset + qtd from wrapping. For example, 2000000000 + 500000000
		// would go negative as an int and pass the check.
		return (long) offset + qtd <= this.buffer.capacity()
				&& (long) source.position() + qtd <= source.array().length;
	}

	/**
	 * @return the origem
	 */
	public String getOrigem() {
		return origem;
	}

	/**
	 * @return the msgId
	 */
	public Long getMsgId() {
		return msgId;
	}

	/**
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		return buffer.array();
	}

	public int getCountToDiscard() {
		// Returns the value before incrementing, so the first call gives 0 and the second gives 1.
		return countToDiscard++;
	}

	public void dispose() {
		origem = null;
		msgId = null;
		buffer = null;
		chunkSet.clear();
		chunkSet = null;
	}
}
