package com.garbenia.protocolo.pmpr.common;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class Node {

	private boolean offLine = false;
	private String id = "";
	private long lastReponse = System.currentTimeMillis();
	private NodeData nodeData = new DummyNodeData();
	private int serverListOrder = -1;
	/** packs to send to this node */
	protected Map<String, FileDataVO> packsToReceive = new TreeMap<String, FileDataVO>();

	/**
	 * Node construtor padrao.
	 */
	public Node() {	}

	/**
	 * Detecta se esta off-line
	 * 
	 * @return boolean
	 */
	public boolean isOffLine() {
		return offLine;
	}

	/**
	 * Define estado de conectado ou nao.<br>
	 * 
	 * @param offLine. <code>true</code> ou <code>false</code>
	 */
	public void setOffLine(boolean offLine) {
		this.offLine = offLine;
	}

	/**
	 * Retorna o id do cliente
	 * @return ClientID
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Define o novo client ID
	 * @param id. O novo id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Devolve o timestamp da ultima resposta do cliente
	 * @return long
	 */
	public long getLastReponse() {
		return lastReponse;
	}

	/**
	 * Define o sistema de last timestamp
	 * @param lastReponse. long
	 */
	public void setLastReponse(long lastReponse) {
		this.lastReponse = lastReponse;
	}

	/**
	 * Compara o id de dois clientes
	 * 
	 * @param c. Cliente a ser comparado
	 * @return boolean
	 */
	public boolean equals(Node c) {
		boolean ret = false;
		if (c != null && id != null) {
			ret = id.equalsIgnoreCase(c.getId());
		}
		return ret;
	}

	public void setNodeData(NodeData nodeData) {
		this.nodeData	= nodeData;
	}

	public NodeData getNodeData() {
		return nodeData;
	}

	public void dispose() {
		id			= null;
		nodeData	= null;
	}

	public void saveLocalConfigData(ByteBuffer data) {
		if ( nodeData != null ) {
			nodeData.saveLocalConfigData(data);
		}
	}

	public void saveInitData(ByteBuffer data) {
		if ( nodeData != null ) {
			nodeData.saveStaticConfigData(data);
		}
	}

	public void setServerListOrder( int serverListOrder ) {
		this.serverListOrder = serverListOrder;
	}

	public int getServerListOrder() {
		return serverListOrder;
	}

	public void setPacksToReceive( Map<String, FileDataVO> list ) {
		packsToReceive.putAll(list);
	}

	public void setPacksToReceive( String pckName, FileDataVO pckData ) {
		packsToReceive.put( pckName, pckData );
	}

	public Map<String, FileDataVO> getPacksToReceive() {
		return packsToReceive;
	}

}
