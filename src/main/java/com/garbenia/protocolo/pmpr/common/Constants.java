/*
 * Shared protocol settings: timing intervals in milliseconds, integer codes for protocol types,
 * message kinds and scheduler steps, buffer sizes and header offsets. The final primitive codes
 * are compile-time constants, so they are inlined into the classes that use them. The non-final
 * statics (frames per second, dummy tpf and the two buffer sizes) are mutable process-wide state
 * that any code can change at run time.
 */
package com.garbenia.protocolo.pmpr.common;

public class Constants {
	public static final boolean debug = false;
	/**
	 * 1000 * 10 = 10000 ms, that is 10 seconds.
	 */
	public static final long IS_ALIVE_TIMEOUT = 1000 * 10;
	public static final long THREADS_CONTROL_LOOP_INTERVAL = 500;
	/**
	 * Integer division: 1000 / 30 gives 33 ms, not 33.33, so about 30 loops per second; the
	 * scheduler interval below gets the same 33.
	 */
	public static final long THREADS_BROADCAST_LOOP_INTERVAL = 1000 / 30;
	public static final long THREADS_SCHEDULER_LOOP_INTERVAL = 1000 / 30;
	/**
	 * Protocol type codes are 1 to 4, and the message codes start at 5, so the two groups never
	 * share a value.
	 */
	public static final int PROTOCOL_TYPE_CONTROL = 1;
	public static final int PROTOCOL_TYPE_CONTROL_CHECKER = 2;
	public static final int PROTOCOL_TYPE_CONTROL_SCHEDULER = 3;
	public static final int PROTOCOL_TYPE_DATA_BROADCAST = 4;
	/**
	 * Message codes 5 to 23 are all distinct; 21 is taken by the broadcast business-data message,
	 * so the scheduler codes skip from 20 to 22.
	 */
	public static final int CONTROL_PROTOCOL_MSG_MONITOR_ALIVE = 5;
	public static final int CONTROL_PROTOCOL_MSG_NODE_ALIVE = 6;
	public static final int CONTROL_PROTOCOL_MSG_NODE_OFFLINE = 7;
	public static final int BROADCAST_PROTOCOL_MSG_BUSINESS_DATA = 21;
	public static final int SCHEDULER_PROTOCOL_MSG_NOTIFY_PACK_TO_SERVER = 8;
	public static final int SCHEDULER_PROTOCOL_MSG_ACK_TO_NOTIFY_PACK = 9;
	public static final int SCHEDULER_PROTOCOL_MSG_CLIENT_SYNCH = 10;
	public static final int SCHEDULER_PROTOCOL_MSG_CLIENT_SYNCH_ACK = 11;
	public static final int SCHEDULER_PROTOCOL_MSG_INIT_CONFIG_DATA = 12;
	public static final int SCHEDULER_PROTOCOL_MSG_NODE_CONFIG_DATA = 13;
	public static final int SCHEDULER_PROTOCOL_MSG_SAVE_ALL_INIT_CONFIG_DATA = 14;
	public static final int SCHEDULER_PROTOCOL_MSG_NOTIFY_PACKS_UPDATED_CHECK = 15;
	public static final int SCHEDULER_PROTOCOL_MSG_SEND_PACKS = 16;
	public static final int SCHEDULER_PROTOCOL_MSG_ALL_NODES_DATA = 17;
	public static final int SCHEDULER_PROTOCOL_MSG_CHANGE_ACTIVE_NODE = 18;
	public static final int SCHEDULER_PROTOCOL_MSG_SCHEDULE_NEW_ACTIVE_NODE = 19;
	public static final int SCHEDULER_PROTOCOL_MSG_CHANGE_TO_ACTIVE_MODE = 20;
	public static final int SCHEDULER_PROTOCOL_MSG_UPDATE_DYNAMIC_CONFIG_DATA = 22;
	public static final int SCHEDULER_PROTOCOL_MSG_LARGE = 23;
	/**
	 * Not final: these four values can be reassigned at run time, and every reader in the process
	 * sees the change.
	 */
	public static long FRAMES_PER_SEC = 10;
	/**
	 * The f suffix forces float division, giving 0.01f; plain 1 / 100 would be integer division
	 * and give 0.
	 */
	public static float DUMMY_TPF = 1 / 100f;
	public static int BUFFER_READ_SIZE = 1024;
	public static int MAX_SIZE_BUFFER_RELIABLE_MSG = 1300;
	
	/**
	 * Equals the 12-byte header skip that LargePacksManager.receiveChunk hard-codes.
	 */
	public static final int CONTROL_MSG_DATA_OFFSET		= 12;
	public static final int BROADCAST_MSG_DATA_OFFSET	= 8 ;

	/**
	 * Scheduler step codes 1 to 23: server and client steps share one numbering with no repeats,
	 * and 23 is a server step placed after the client ones.
	 */
	public static final int	SCHEDULER_SERVER_STEP_WAIT_INIT_CONFIG_DATA				= 1;
	public static final int	SCHEDULER_SERVER_STEP_WAIT_NODES_DATA					= 2;
	public static final int	SCHEDULER_SERVER_STEP_BROADCAST_INIT_CONFIG_DATA		= 3;
	public static final int	SCHEDULER_SERVER_STEP_BROADCAST_NODES_DATA				= 4;
	public static final int	SCHEDULER_SERVER_STEP_NOTIFY_PACKS_UPDATED_CHECK_RESULTS= 5;
	public static final int	SCHEDULER_SERVER_STEP_SEND_PACKS						= 6;
	public static final int	SCHEDULER_SERVER_STEP_NEXT_SERVER						= 7;
	public static final int	SCHEDULER_SERVER_STEP_RESTART_PROCESS					= 8;
	public static final int	SCHEDULER_SERVER_STEP_GET_CONTROL						= 9;
	public static final int	SCHEDULER_SERVER_STEP_TRANSFER_CONTROL					= 10;
	public static final int	SCHEDULER_SERVER_STEP_BROADCAST_DYNAMIC_CONFIG_DATA		= 11;
	public static final int	SCHEDULER_SERVER_STEP_WAIT								= 12;
	public static final int	SCHEDULER_CLIENT_STEP_WAIT								= 13;
	public static final int	SCHEDULER_CLIENT_STEP_SEND_SYNCH						= 14;
	public static final int	SCHEDULER_CLIENT_STEP_NOTIFY_PACK_TO_SERVER				= 15;
	public static final int	SCHEDULER_CLIENT_STEP_SEND_INIT_DATA					= 16;
	public static final int	SCHEDULER_CLIENT_STEP_WAIT_PROCESS_ALL_INIT_DATA		= 17;
	public static final int	SCHEDULER_CLIENT_STEP_SEND_NODE_DATA					= 18;
	public static final int	SCHEDULER_CLIENT_STEP_WAIT_PACK_CHECK					= 19;
	public static final int	SCHEDULER_CLIENT_CHANGE_TO_ACTIVE_NODE					= 20;
	public static final int	SCHEDULER_CLIENT_STEP_NEXT_SERVER						= 21;
	public static final int	SCHEDULER_CLIENT_STEP_RESTART_PROCESS					= 22;
	public static final int	SCHEDULER_SERVER_STEP_WAIT_GET_CONTROL					= 23;
	
	/**
	 * Shared zero-length array; with no elements it cannot be changed, so one instance serves
	 * every caller.
	 */
	public static final FileDataVO[]	emptyPacksList	= new FileDataVO[0];

}
