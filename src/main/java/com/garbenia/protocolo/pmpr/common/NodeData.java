/*
 * Contract for a node's stored data in four kinds (local config, static config, dynamic data and
 * dynamic config), each read and saved as a ByteBuffer; dispose releases it.
 */
package com.garbenia.protocolo.pmpr.common;

import java.nio.ByteBuffer;

public interface NodeData {
	public ByteBuffer getLocalConfigData();
	public void saveLocalConfigData(ByteBuffer data);
	
	public ByteBuffer getStaticConfigData();
	public void saveStaticConfigData(ByteBuffer data);
	
	public ByteBuffer getDynamicData();
	public void saveDynamicData(ByteBuffer data);

	public ByteBuffer getDynamicConfigData(Boolean complete);
	public void saveDynamicConfigData(ByteBuffer data);
	public void loadDynamicConfigData();
	
	public void dispose();

}
