/*
 * Null-object NodeData: each getter returns one shared zero-capacity buffer, and each save or load
 * call ignores its argument.
 */
package com.garbenia.protocolo.pmpr.common;

import java.nio.ByteBuffer;

public class DummyNodeData implements NodeData {

	private ByteBuffer dummy = ByteBuffer.allocate(0);
	
	@Override
	public ByteBuffer getLocalConfigData() {
		return dummy;
	}

	@Override
	public ByteBuffer getStaticConfigData() {
		return dummy;
	}

	@Override
	public ByteBuffer getDynamicData() {
		return dummy;
	}

	@Override
	public void saveLocalConfigData(ByteBuffer data) {
	}

	@Override
	public void saveStaticConfigData(ByteBuffer data) {
	}

	@Override
	public void saveDynamicData(ByteBuffer data) {
	}

	@Override
	public ByteBuffer getDynamicConfigData(Boolean complete) {
		return dummy;
	}

	@Override
	public void saveDynamicConfigData(ByteBuffer data) {
	}

	@Override
	public void loadDynamicConfigData() {
	}

	@Override
	public void dispose() {
		// After this, the getters return null instead of the empty buffer.
		dummy = null;
	}
}
