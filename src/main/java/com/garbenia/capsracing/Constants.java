/*
 * Collects the game's fixed configuration in one class of static members: server addresses and
 * REST endpoints, asset paths and file-name prefixes, dialog and fragment tags, request and
 * response codes, the game-state numbers, bundle and JSON keys, and leaderboard IDs. Most URL
 * constants are built from one host string, so changing IP re-targets every endpoint derived from
 * it. A static block fills the leaderboard list when the class is first initialised. The class
 * also holds two shared number formats used to render values with fixed suffixes.
 */
package com.garbenia.capsracing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Global config
 * 
 * 
 */
public class Constants {

	/**
	 * The backend-server ID and the Android-app ID are two separate values and must not be
	 * swapped.
	 */
	public static final String CLIENT_ID_GOOGLE_BACKEND_SERVER = "YOUR_BACKEND_SERVER_CLIENT_ID";
	public static final String CLIENT_ID_ANDROID_APP = "YOUR_ANDROID_APP_CLIENT_ID";

	public static final boolean DEBUG = false;

	/**
	 * Host name only, with no scheme or port; the scheme and port are added by the constants
	 * below.
	 */
	public static final String IP = "www.gamestudio.example";

	/**
	 * Concatenating with an empty string gives a value equal to IP, so URLs built on it carry no
	 * explicit port.
	 */
	public static final String IP_PORT_DEFAULT = "" + IP;
	
	/**
	 * Used only to build URL_HTTPS_REST, so the port number appears in HTTPS requests only.
	 */
	public static final String IP_PORT_SSL = IP + ":9793";

	
	public static final String URL_GET_TEXTURE_IMG = "http://" + IP_PORT_DEFAULT + "/capsracing/getcaptextureimg";
	
	// url rest
	public static final String URL_REST = "http://" + IP_PORT_DEFAULT + "/capsracing/rest";
	
	/**
	 * Same path as URL_REST but over HTTPS on the port from IP_PORT_SSL; REST_RESOURCE_SHARE is
	 * the only resource built on it.
	 */
	public static final String URL_HTTPS_REST = "https://" + IP_PORT_SSL + "/capsracing/rest";
	
	public static final String REST_RESOURCE_SHARE = URL_HTTPS_REST + "/shareinfo";

	/**
	 * These resources sit on the plain-HTTP base, so changing URL_REST moves all of them together.
	 */
	public static final String REST_RESOURCE_CAP_TEXTURES_INFO = URL_REST + "/config/capTextList";

	public static final String REST_RESOURCE_CIRCUIT_FILES_INFO = URL_REST + "/config/circuitFilesList";

	public static final String REST_RESOURCE_GET_FILE = URL_REST + "/file";
	
	/**
	 * The terms document and the donation document differ only by the numeric id at the end of the
	 * path.
	 */
	public static final String REST_RESOURCE_TOS_AND_PP = URL_REST + "/doc/1";
	
	public static final String REST_RESOURCE_DONATION = URL_REST + "/doc/2";

	public static final String TEST_EMULATOR_1 = "73BD5A093A3FEBC98724988ED2B8CED3";
	public static final String TEST_EMULATOR_2 = "9E6F16C89E8021A9DFE61FAD48EDF2BF";
	public static final String TEST_EMULATOR_3 = "0AD1F406CD48CF25570DBDBDE0E6FC47";

	/**
	 * Three banner ad unit IDs plus one separate interstitial ID below.
	 */
	public static final String AD_ID_1 = "YOUR_AD_UNIT_ID_1";
	public static final String AD_ID_2 = "YOUR_AD_UNIT_ID_2";
	public static final String AD_ID_3 = "YOUR_AD_UNIT_ID_3";
	
	public static final String INT_AD_ID_1 = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";

	public static final String FONT_PATH = "Interface/Fonts/luckiestguy/LuckiestGuy.ttf";

	/**
	 * Asset paths are relative to the asset root; the "_0" file name matches CAP_TEXT_BODY with
	 * index 0 appended.
	 */
	public static final String DEFAULT_CAP_BODY_TEXT_PATH = "Textures/Cap/cap_text_body_0.png";

	public static final String DEFAULT_CAP_PRINT_TEXT_PATH = "Textures/Cap/cap_text_print_0.png";

	public static final String DEFAULT_CAP_BODY_TEXT_GRID_PATH = "Textures/Cap/cap_body_external_grid.png";

	/**
	 * The grid image paths differ from the per-index texture paths: their names carry no index.
	 */
	public static final String DEFAULT_CAP_PRINT_TEXT_GRID_PATH = "Textures/Cap/cap_top_grid.png";

	public static final String APP_DIR_PUBLIC = "CapsRacing";

	public static final String APP_DIR_PUBLIC_SEND = "send";
	
	public static final String IMAGE_CACHE_DIR = "thumbs";

	public static final String APP_WEB_SITE_URL = "http://www.gamestudio.example/capsracing";

	/**
	 * Prefixes ending in "_" expect an index to be appended, e.g. CAP_TEXT_BODY + 3 gives
	 * "cap_text_body_3"; the grid names below have no trailing "_" and are complete names.
	 */
	public static final String CAP_TEXT_BODY = "cap_text_body_";

	public static final String CAP_TEXT_BODY_GRID_SINGLE_PLAYER = "cap_text_body_grid_sp";

	public static final String CAP_TEXT_BODY_GRID_MULTI_PLAYER = "cap_text_body_grid_mp";

	public static final String CAP_ICON_BODY_1 = "cap_icon_body_1_";

	public static final String CAP_ICON_BODY_2 = "cap_icon_body_2_";

	public static final String CAP_TEXT_PRINT = "cap_text_print_";

	public static final String CAP_TEXT_PRINT_GRID_SINGLE_PLAYER = "cap_text_print_grid_sp";

	public static final String CAP_TEXT_PRINT_GRID_MULTI_PLAYER = "cap_text_print_grid_mp";

	public static final String CAP_ICON_PRINT_1 = "cap_icon_print_1_";

	public static final String CAP_ICON_PRINT_2 = "cap_icon_print_2_";
	
	/**
	 * Same pattern: an appended level number completes the pack name, e.g. "pack_level_" + 2 gives
	 * "pack_level_2".
	 */
	public static final String CIRCUIT_PACK = "pack_level_";
	
	public static final String CIRCUIT_ICON_1 = "circuit_icon_1_";

	public static final String CIRCUIT_ICON_2 = "circuit_icon_2_";

	/**
	 * Read buffer size in bytes or characters, depending on the reader that uses it.
	 */
	public static final int FILE_BUFFER_READER_SIZE = 512;

	/**
	 * Dim amounts are fractions between 0 and 1; the in-game value (0.25) dims less than the menu
	 * value (0.4).
	 */
	public static final float DIM_AMOUNT = 0.4f;

	public static final float DIM_AMOUNT_GAME=0.25f;

	/**
	 * A factor of 1.2 enlarges a pressed button by 20 percent.
	 */
	public static final float SCALE_BUTTON_EFFECT = 1.2f;

	public static final long TOAST_DURATION = 1;

	/**
	 * Evaluates to 15000, written as a product so the seconds count (15) stays visible.
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 15 * 1000;

	/**
	 * Each fragment tag here has a distinct string, so looking up a fragment by its tag finds a
	 * single kind of screen; a new tag must not reuse an existing value.
	 */
	public static final String FRAGMENT_NAME_CONFIG_CAP_DLG = "config_cap_dialog";
    
	public static final String FRAGMENT_NAME_CONFIG_CIRCUIT_DLG = "config_circuit_dialog";
	
	public static final String FRAGMENT_NAME_CONFIG_DLG = "config_dialog";

	public static final String FRAGMENT_NAME_EXIT_DLG = "exit_dialog";
	
	public static final String FRAGMENT_NAME_INFO_DLG = "info_dialog";

	public static final String FRAGMENT_NAME_GAME_CONFIG_DLG = "game_config_dialog";
	
	public static final String FRAGMENT_NAME_GAME_EXIT_DLG = "game_exit_dialog";
	
	public static final String FRAGMENT_SCORE_BOARD_DLG = "score_board_dialog";

	public static final String FRAGMENT_NAME_CAP_BODY_COLOR_GRID_CELL = "cap_body_color_grid_cell";
	
	public static final String FRAGMENT_NAME_ITEM_SELECTION_SCREEN_MENU_1 = "item_selection_screen_menu_1";

	public static final String FRAGMENT_NAME_ITEM_SELECTION_SCREEN_MENU_2 = "item_selection_screen_menu_2";
	
	public static final String FRAGMENT_NAME_IMAGE_SELECTION_SCREEN = "image_selection_screen";
	
	public static final String FRAGMENT_NAME_IMAGE_SELECTION_SCREEN_MENU = "image_selection_screen_menu";

	public static final String FRAGMENT_NAME_CAPS_RACING_TOS_AND_PP_DLG = "caps_racing_tos_and_pp_dialog";
	
	public static final String FRAGMENT_NAME_DONATION_DLG = "caps_racing_donation_dialog";
	
	public static final String FRAGMENT_NAME_SHARE_DLG = "caps_racing_share_dialog";

	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_AGREEMENT_DLG = "caps_racing_league_agreement_dialog";

	public static final String FRAGMENT_NAME_PREPARE_TO_SHARE_DLG = "prepare_to_share_dialog";
	
	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_DLG = "caps_racing_league_dialog";
	
	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_MAIN_MENU = "caps_racing_league_main_menu";
	
	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_LIST_MAIN_SCREEN = "caps_racing_league_list_main_screen";

	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_LIST_VIEW = "caps_racing_league_list_view";

	public static final String FRAGMENT_NAME_CAPS_RACING_LEAGUE_UNREGISTER_DLG = "caps_racing_league_unregister_dialog";
	
	public static final String FRAGMENT_NAME_REPLAY_DLG = "replay_dialog";

	public static final String FRAGMENT_NAME_SAVE_AS_DLG = "save_as_dialog";

	public static final String FRAGMENT_NAME_OPEN_DLG = "open_dialog";

	public static final String FRAGMENT_NAME_INTERSTICIAL_AGREEMENT_DLG = "intersticial_agreement_dialog";

	public static final String FRAGMENT_NAME_WAIT_MULTIPLAYER_SESSION_DLG = "wait_multiplayer_session_dialog";

	/**
	 * The request codes 9001, 10000, 10001, 10002, 20000 and 20001 are all different, so a
	 * returned result can be matched to its request; the response codes 30000 to 30003 lie outside
	 * that set.
	 */
	public static final int REQ_CODE_CAPS_RACING_LEAGUE = 20000;

	public static final int RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND = 30000;

	public static final int RESP_CODE_CAPS_RACING_LEAGUE_ACESS_DENIED = 30001;

	public static final int RESP_CODE_CAPS_RACING_LEAGUE_GOOGLE_SIGN_IN_FAILURE = 30002;

	public static final int RESP_CODE_CAPS_RACING_LEAGUE_ACESS_REVOKED = 30003;

	public static final int REQ_CODE_SIGN_IN = 9001;

	public static final int REQ_CODE_SELECT_PLAYERS = 10000;
	
	public static final int REQ_CODE_INVITATION_INBOX = 10001;
	
	public static final int REQ_CODE_SHARE = 20001;

	public static final int REQ_CODE_WAITING_ROOM = 10002;
	
	public static final int DEFAULT_LEVEL = 1;

	public static final int ACTIVITY_CODE_EXIT_DLG = 0;

	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * The states run without gaps from -1 (none) to 14 (close app); a new state needs an unused
	 * number.
	 */
	public static final int GAME_STATE_NONE = -1;	

	public static final int GAME_STATE_INIT_LOAD = 0;	

	public static final int GAME_STATE_SHOW_MAIN_MENU = 1;	

	public static final int GAME_STATE_STANDBY = 2;	

	public static final int GAME_STATE_PRE_INIT_RUNNING = 3;	

	public static final int GAME_STATE_INIT_RUNNING = 4;	

	public static final int GAME_STATE_RUNNING = 5;

	public static final int GAME_STATE_PRE_STOP_RUNNING = 6;

	public static final int GAME_STATE_STOP_RUNNING = 7;

	public static final int GAME_STATE_PAUSE_RUNNING = 8;	

	public static final int GAME_STATE_LOST_FOCUS = 9;	

	public static final int GAME_STATE_PAUSED = 10;
	
	public static final int GAME_STATE_FOCUS_LOSTED = 11;	

	public static final int GAME_STATE_UNPAUSE_RUNNING = 12;
	
	public static final int GAME_STATE_WAIT_LEVEL_INFO = 13;
	
	public static final int GAME_STATE_CLOSE_APP = 14;

	/**
	 * Both values are 0: the first is the protocol type, the second is the offset at which
	 * broadcast data begins.
	 */
	public static final int PROTOCOL_TYPE_DATA_BROADCAST = 0;	

	public static final int BROADCAST_MSG_DATA_OFFSET = 0;	

	/**
	 * Bundle keys for a file transfer: an index range plus four numbered groups of size, prefix
	 * and extension, and one repository URL.
	 */
	public static final String ARG_FILE_IDX_INIT = "file_idx_init";	

	public static final String ARG_FILE_IDX_END = "file_idx_end";	

	public static final String ARG_FILE_SIZE_1 = "file_size_1";	

	public static final String ARG_FILE_SIZE_2 = "file_size_2";

	public static final String ARG_FILE_SIZE_3 = "file_size_3";

	public static final String ARG_FILE_SIZE_4 = "file_size_4";

	public static final String ARG_FILE_PREFIX_1 = "file_prefix_1";	
	
	public static final String ARG_FILE_PREFIX_2 = "file_prefix_2";
	
	public static final String ARG_FILE_PREFIX_3 = "file_prefix_3";
	
	public static final String ARG_FILE_PREFIX_4 = "file_prefix_4";

	public static final String ARG_FILE_EXT_1 = "file_ext_1";
	
	public static final String ARG_FILE_EXT_2 = "file_ext_2";
	
	public static final String ARG_FILE_EXT_3 = "file_ext_3";
	
	public static final String ARG_FILE_EXT_4 = "file_ext_4";
	
	public static final String ARG_FILE_URL_REP = "file_url_repository";
	
	public static final int MAX_COUNT_TO_SHOW = 3;
	
	public static final String DOMINIO = "gamestudio";
	
	private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
	
	/**
	 * The key field is private, so this getter is the only way other classes can read it.
	 */
	public static String getEncryptionKey() {
		return ENCRYPTION_KEY;
	}
	
	/**
	 * MIME type strings; the second is a custom "video/" subtype, not a registered one.
	 */
	public static final String CAPS_RACING_POSTER = "image/jpeg";

	public static final String PETOGOL_MIME = "video/capsracing";
	
	public static final String GOOGLE_PLAY_LINK_CAPS_RACING = "https://play.google.com/store/apps/details?id=com.garbenia.capsracing";
	
	public static final String GOOGLE_PLAY_SERVICE_SCORE = "YOUR_PLAY_GAMES_APP_ID";

	/**
	 * Keystore and truststore paths pair with the client and server passphrases below; changing
	 * one side of a pair requires changing the other.
	 */
	public static final String CERT_KEYSTORE_PATH = "certs/keystore/garbenia_client.p12";
	
	public static final String CERT_TRUSTSTORE_PATH = "certs/truststore/garbenia_server.truststore";

	public static final String CERT_PASSPHRASE_CLIENT = "YOUR_CLIENT_KEYSTORE_PASSPHRASE";
	
	public static final String CERT_PASSPHRASE_SERVER = "YOUR_SERVER_TRUSTSTORE_PASSPHRASE";

	public static final String PMPR_PROTOCOL_VERSION = "1.2.0";
	
	public static final String CAPS_LEAGUE_LIST_VIEW_OVERALL_RATING = "view_overall_rating";
	
	public static final String CAPS_LEAGUE_LIST_VIEW_OVERALL_BEST_TIME = "view_overall_best_time";
	
	public static final String CAPS_LEAGUE_LIST_VIEW_OVERALL_BEST_DIST = "view_overall_best_dist";

	public static final int CAPS_RACING_LEAGUE_START_YEAR = 2016;

	/**
	 * The same path text appears inside URL_REST and URL_HTTPS_REST but is written out separately
	 * here, so editing one does not change the others.
	 */
	public static final String REST_PATH = "/capsracing/rest";
	
	public static final String KEY_CLIENT_ID = "clientID";
	
	public static final String KEY_NUM_TICKET = "ticketsNum";
	
	public static final String KEY_TICKET = "ticket";
	
	/**
	 * The key value is spelled "sucess"; the spelling is part of the key, and changing it changes
	 * which key is read or written.
	 */
	public static final String KEY_MSG_SUCESS = "sucess";
	
	public static final String KEY_MSG_ERROR = "error";

	public static final String KEY_PARAM_FILE_ID = "fileID";
	
	public static final String KEY_PARAM_NEW_FILE_ID = "newFileID";
	
	public static final String KEY_PARAM_ERROR_MSG = "errorMSG";
	
	public static final String KEY_FILE_TEMP = "temp";

	/**
	 * Keys naming the three file categories (body, circuit, print) in the files-info data.
	 */
	public static final String KEY_FILES_INFO_BODY = "body";
	
	public static final String KEY_FILES_INFO_CIRCUIT = "circuit";
	
	public static final String KEY_FILES_INFO_PRINT = "print";

	public static final String KEY_LOAD_URL = "load_url";
	
	public static final String KEY_PLAY_FILE = "play_file";

	/**
	 * The value stored under "origem" is one of the four choices below: file, http, content or
	 * none.
	 */
	public static final String KEY_PLAY_FILE_ORIGEM = "origem";
	
	public static final String KEY_PLAY_FILE_ORIGEM_FILE = "file";
	
	public static final String KEY_PLAY_FILE_ORIGEM_HTTP = "http";

	public static final String KEY_PLAY_FILE_ORIGEM_CONTENT = "content";
	
	public static final String KEY_PLAY_FILE_ORIGEM_NONE = "none";
	
	public static final String KEY_RACE_RESULTS = "race_results";

	
	// ----------------------------------------------------------------------
	//
	//                   google play services ID's
	//
	// ----------------------------------------------------------------------

	private static final String LEADERBOARD_ID_1 = "YOUR_LEADERBOARD_ID_1";
	/**
	 * The IDs are private, so other classes can reach them only through leaderBoardId.
	 */
	private static final String LEADERBOARD_ID_2 = "YOUR_LEADERBOARD_ID_2";
	private static final String LEADERBOARD_ID_3 = "YOUR_LEADERBOARD_ID_3";
	private static final String LEADERBOARD_ID_4 = "YOUR_LEADERBOARD_ID_4";
	private static final String LEADERBOARD_ID_5 = "YOUR_LEADERBOARD_ID_5";
	private static final String LEADERBOARD_ID_6 = "YOUR_LEADERBOARD_ID_6";
	private static final String LEADERBOARD_ID_7 = "YOUR_LEADERBOARD_ID_7";
	private static final String LEADERBOARD_ID_8 = "YOUR_LEADERBOARD_ID_8";

	public static final int REQUEST_LEADERBOARD = 0;
	
	/**
	 * The list index is the ID number minus one, e.g. index 0 holds LEADERBOARD_ID_1 and index 7
	 * holds LEADERBOARD_ID_8.
	 */
	public static final  List<String> leaderBoardId;
	static{
		// An ArrayList is created and filled once, when the class is initialised; the final
		// modifier fixes the reference, not the contents.
		leaderBoardId = new ArrayList<String>();
		leaderBoardId.add(LEADERBOARD_ID_1);
		leaderBoardId.add(LEADERBOARD_ID_2);
		leaderBoardId.add(LEADERBOARD_ID_3);
		leaderBoardId.add(LEADERBOARD_ID_4);
		leaderBoardId.add(LEADERBOARD_ID_5);
		leaderBoardId.add(LEADERBOARD_ID_6);
		leaderBoardId.add(LEADERBOARD_ID_7);
		leaderBoardId.add(LEADERBOARD_ID_8);
	}

	/**
	 * These are boxed Boolean values rather than primitives; the ENABLE pair is protected and the
	 * DISABLE pair is public.
	 */
	protected static final Boolean KEY_PLAY_SINGLEPLAYER_BUTTON_ENABLE = true;

	protected static final Boolean KEY_PLAY_MULTIPLAYER_BUTTON_ENABLE = true;

	public static final Boolean KEY_PLAY_SINGLEPLAYER_BUTTON_DISABLE = false;

	public static final Boolean KEY_PLAY_MULTIPLAYER_BUTTON_DISABLE = false;

	/**
	 * The three main-menu tags are not final, unlike the fragment tags above, so code can reassign
	 * them at runtime.
	 */
	public static String FRAGMENT_NAME_MAIN_MENU = "main_menu";

	public static String FRAGMENT_NAME_MAIN_MENU_RESULTS = "main_menu_results";

	public static String FRAGMENT_NAME_MAIN_MENU_MULTI_PLAYER = "main_menu_multi_player";

	/////////////////////////////////////////////////////////////////////////
	//                                                                     //
	//                             CONFIG KEYS                             //
	//                                                                     //
	/////////////////////////////////////////////////////////////////////////

	public static String CONFIG_KEY_SOUND_ENABLE = "sound_enabled";

	/**
	 * The config keys are also non-final; every read and write of one setting must use the same
	 * key string.
	 */
	public static String CONFIG_LAST_LEVEL_SELECTED = "last_level_selected";

	public static String CONFIG_LAST_REPLAY_DIR_SELECTED = "last_replay_dir_selected";

	public static String CONFIG_ISCONNECTED = "is_connected";

	public static String CONFIG_PLAYERS_NUM = "players_num";
	
	public static String CONFIG_LAUNCHES_NUM = "launches_num";
	
	public static String CONFIG_LAPS_NUM = "laps_num";
	
	public static String CONFIG_KEY_CAPS_LEAGUE_PLAYER = "caps_league_player";

	/**
	 * Shared number formats; static so they are not reallocated repeatedly.
	 */
	public static final NumberFormat nf1 = new DecimalFormat("0º");
	/**
	 * The pattern "0.000cm" gives exactly three decimals and then "cm", e.g. 12.3456 becomes
	 * "12.346cm"; nf1's "0º" rounds to a whole number and adds "º", e.g. 3.6 becomes "4º".
	 */
	public static final NumberFormat nf2 = new DecimalFormat("0.000cm");

	/**
	 * A boxed Integer with value 10, used as the base page size.
	 */
	public static final Integer PAGE_SIZE_BASE = 10;

}
