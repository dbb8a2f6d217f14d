/*
 * Asset loader that reads the asset's stream into a java.util.Properties and closes the stream
 * even if parsing fails; it returns null when the asset provides no stream.
 */
package com.garbenia.games.core.jmonkey.extents.loader;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader implements AssetLoader {
	
	@Override
	public Properties load(AssetInfo ai) throws IOException {
		Properties ret=null;
		InputStream in = ai.openStream();
		if(in!=null){
			try{
				ret=new Properties();
				ret.load(in);
			}finally{
				in.close();
			}
		}
		return ret;
	}
}
