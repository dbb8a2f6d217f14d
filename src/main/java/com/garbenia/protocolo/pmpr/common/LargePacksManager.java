/*
 * Reassembles large messages sent in chunks, keeping partial packs per sender and per message id.
 * receiveChunk parses a chunk header, finds or creates the PackHandler, and hands it the chunk; on
 * a non-null result it may drop one stale older pack from that sender. Callers release finished
 * packs with dispose(PackHandler). dispose() tears everything down and must come last, since it
 * nulls the map.
 */
package com.garbenia.protocolo.pmpr.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class LargePacksManager {

	private Map<String, Map<Long,PackHandler>>	packsMap	= new HashMap<>(4);

	public LargePacksManager() {
	}
	
	public void dispose() {
		for ( Map.Entry<String, Map<Long, PackHandler>> entrySet1 : packsMap.entrySet() ) {
			for ( Map.Entry<Long, PackHandler> entrySet2 : entrySet1.getValue().entrySet() ) {
				entrySet2.getValue().dispose();				
			}
			entrySet1.getValue().clear();
		}		
		packsMap.clear();		
		packsMap	= null;
	}
	
	public PackHandler receiveChunk( String from, ProtocolBuffer receiveReliableBuffer ) {
		ByteBuffer buffer = receiveReliableBuffer.getBufferHandler();
		((Buffer) buffer).rewind();
		// skip the message header
		((Buffer) buffer).position( 12 );
		
		// The chunk fields then take 8+4+4+8+4+4 bytes, so the payload starts at byte 44, where
		// addChunk receives the buffer.
		long msgId		= buffer.getLong();
		int msgSize		= buffer.getInt();
		int chunkQtd	= buffer.getInt();
		long chunkId	= buffer.getLong();
		int chkOffset	= buffer.getInt();
		int chkSize		= buffer.getInt();
		
		Map<Long, PackHandler> packsList = packsMap.get(from);
		if ( packsList == null ) {
			// TreeMap keeps ids ascending, so the first key is the sender's oldest pending
			// message.
			packsList = new TreeMap<Long, PackHandler>();
			packsMap.put(from, packsList);
		}
		Long msgIdObj = Long.valueOf(msgId);
		PackHandler packHandler = packsList.get( msgIdObj );

		if ( packHandler == null ) {
			packHandler = new PackHandler( from, msgIdObj, msgSize, chunkQtd );
			packsList.put( msgIdObj, packHandler );
		}
		
		PackHandler ret = packHandler.addChunk( buffer, chunkId, chkOffset, chkSize);
		if ( ret != null ) {
			Long firstItemId = packsList.keySet().iterator().next();
			if ( firstItemId.longValue() < msgIdObj.longValue() ) {
				PackHandler packHandler1 = packsList.get( firstItemId );
				if ( packHandler1.getCountToDiscard() > 2 ) {
					dispose(packHandler1);
				}
			}
		}
		
		return ret;
	}

	 void dispose(PackHandler msgFinal) {
		Map<Long, PackHandler> packsList = packsMap.get( msgFinal.getOrigem() );
		if ( packsList != null ) {
			packsList.remove( msgFinal.getMsgId() );
			msgFinal.dispose();
		}
	}

}
