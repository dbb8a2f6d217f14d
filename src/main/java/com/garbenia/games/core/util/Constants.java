/*
 * Central store of build switches, tuning numbers, state codes, storage keys and shared jME
 * objects used across the game; every member is static and there are no methods. Final primitive
 * and String fields are compile-time constants that javac copies into each class reading them, so
 * changing one means rebuilding those readers. Non-final fields can be reassigned at runtime.
 * Class loading builds the shared rotations, colors and vectors once, in textual order, and then
 * the static block fills DEFAULT_CONFIG. Fields computed from earlier fields take their value at
 * that moment and do not follow later reassignment.
 */
package com.garbenia.games.core.util;

import com.jme3.font.BitmapFont;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * Holds only static members, so it is used without instances; its static block runs once, when the
 * class is first initialized.
 */
public class Constants {

	/**
	 * Failure code with value 1; comparing against this name keeps callers tied to one definition
	 * instead of a bare literal.
	 */
	public static final int ERROR_CREATE_LEVEL_FAILURE = 1;

	public static final boolean DEBUG_USER_CAP_IS_IA = false;
	

	public static final boolean DEBUG_MULTI_PLAYER_TESTE = false;

	public static final boolean DEBUG_POS_TO_PICTURE = false;
	public static final boolean LIGHT_LOAD = false;

	/**
	 * These load switches are final and true, so an if-guard on one is a constant condition;
	 * setting one to false removes the guarded branch only after the reading classes are
	 * recompiled.
	 */
	public static final boolean DEBUG_LOAD_SKY = true;
	public static final boolean DEBUG_LOAD_PHYSICS = true;
	public static final boolean DEBUG_LOAD_PHYSICS_WORLD = true;
	public static final boolean DEBUG_LOAD_CAP = true;
	public static final boolean DEBUG_LOAD_TERRAIN = true;
	public static final boolean DEBUG_LOAD_PISTA = true;
	public static final boolean DEBUG_LOAD_PATH_TRACK = true;
	public static final boolean DEBUG_LOAD_PETELEQUEIRA = true;

	public static final boolean DEBUG_HIDE_CURSOR_SEL_LINE = false;
	public static final boolean DEBUG_HIDE_TERRAIN = false;
	public static final boolean DEBUG_HIDE_CAPS = false;
	public static final boolean DEBUG_HIDE_CIRCUIT = false;
	public static final boolean DEBUG_HIDE_PETELEQUEIRA = false;

	public static final boolean DEBUG = false;
	public static final boolean DEBUG_TESTE_SKY = false;
	public static final boolean DEBUG_TESTE_CAP = false;
	/**
	 * Unlike its final neighbours, this flag is an ordinary static field, read afresh on each
	 * access, so it can be flipped while the game runs.
	 */
	public static boolean DEBUG_LOAD_INDICATOR = true;

	public static final boolean DEBUG_UNSHEADED_CAP = false;
	public static final boolean DEBUG_UNSHEADED_INDICATOR = false;
	public static final boolean DEBUG_UNSHEADED_CIRCUIT = false;
	public static final boolean DEBUG_UNSHEADED_PETELEQUEIRA = false;

	public static final boolean DEBUG_DEACTIVATE_HUD_TIMER = false;
	public static final boolean DEBUG_ACTIVE_TOUCH_SCREEN = true;
	public static final boolean DEBUG_ACTIVATE_STAT_VIEWS = false;
	public static final boolean DEBUG_RACING_FINALIZATION = false;
	public static final boolean DEBUG_ACTIVE_INPUT_TESTE_KEYS = false;
	public static final boolean DEBUG_GET_MEAN_FRAME_RATE = false;
	public static final boolean DEBUG_VIEW_GUIDES = false;
	public static final boolean DEBUG_VIEW_ANCHORS = false;
	public static final boolean DEBUG_DISABLE_SOUND = false;

	public static final boolean DRAW_ARROWS = false;
	public static final boolean DRAW_ARROWS_DIR_PETELEQUEIRA = false;
	public static final boolean DRAW_ARROWS_PETELEQUEIRA_RELATIVE_POS_INDICATOR = false;

	public static final boolean DRAW_FINISH_LINE = false;
	public static final boolean DRAW_MARK_PATH = false;
	public static final boolean DRAW_PATH_LINE = false;
	public static final boolean DRAW_CAP_TO_PIVOT_POINT_POS = false;
	public static final boolean DRAW_TRACK_PATH = false;
	public static final boolean DRAW_ANCHOR_DIR = false;
	public static final boolean DRAW_PATH_SEG = false;
	public static final boolean DRAW_PATH_SEG_AFTER_OPT1 = false;
	public static final boolean DRAW_PATH_SEG_AFTER_OPT2 = false;
	public static final boolean DRAW_PATH_SEG_AFTER_OPT3 = false;
	public static final boolean DRAW_BEST_DIRECTION_LINES = false;
	public static final boolean DRAW_ZIG_ZAG = false;
	public static final boolean DRAW_TRACK_SIDE_QUADS = false;
	public static final boolean DRAW_TRACK_SIDE_POLYS = false;
	/**
	 * Non-final like DEBUG_LOAD_INDICATOR, so it can be toggled at runtime, unlike the other draw
	 * switches.
	 */
	public static boolean DRAW_CAP_PATH_END_POINTS = false;

	public static final float MAX_SLOW_CHECK_TIME = 0.1f;
	public static final float MAX_BLINK_TIME = 1000;
	public static final float MAX_BLINK_INTERVAL = 100;
	/**
	 * 1f / 60f is evaluated at compile time to about 0.016667, one sixtieth.
	 */
	public static final float MAX_FAST_CHECK_TIME_NAV_GUIDE = 1f / 60f;

	public static final String PATH_TARGET_1 = "alvo1";
	public static final String PATH_TARGET_2 = "alvo2";
	public static final String PATH_FINISH_LINE = "faixa_de_chegada";
	public static final String PATH_GRID = "grid";
	public static final float SCAN_PATH_HEIGHT = 0.2f;

	/**
	 * Non-final, unlike INDICATOR_DELAY below, so the 1500 value can be changed at runtime.
	 */
	public static long MAX_MSG_DELAY = 1500;
	public static final long INDICATOR_DELAY = 5000;

	public static final float MAX_INDICATOR_HEIGHT = 2;

	public static final float MOTION_SENSOR_TRESHOLD = 0.05f;
	public static final float VELOCITY_SENSOR_TRESHOLD = 0.5f;

	/**
	 * These three touch values are non-final; nothing in this class changes them after load.
	 */
	public static float SCREEN_TOUCH_MARGIN_LIMIT_H = 30;
	public static float SCREEN_TOUCH_MARGIN_LIMIT_W = 30;
	public static float SCREEN_TOUCH_MOVE_OFFSET = 2.5f;

	public static final int LEVEL_DEFAULT = 1;

	// Angles in radians
	public static final float MAIS10 = 0.17453294f;
	/**
	 * MAIS05 is half of MAIS10 within float rounding (2 x 0.08726646 = 0.17453292), and MAIS30 is
	 * three times MAIS10 (3 x 0.17453294 = 0.52359882, stored as 0.5235988).
	 */
	public static final float MAIS05 = 0.08726646f;
	/**
	 * Taken from jME's quarter pi and negated, about -0.7853982, rather than written as a literal.
	 */
	public static final float MENOS45 = -FastMath.QUARTER_PI;
	public static final float MAIS30 = 0.5235988f;

	/**
	 * Each quaternion is built once by fromAngleAxis, a rotation by the given radians about a unit
	 * axis. The references are final but the objects are mutable and shared, so an in-place call
	 * such as multLocal on one changes it for every user; clone before modifying.
	 */
	public static final Quaternion QUATERNION_MAIS90X = new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X);
	public static final Quaternion QUATERNION_MENOS90X = new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_X);

	public static final Quaternion QUATERNION_MAIS10Y = new Quaternion().fromAngleAxis(MAIS10, Vector3f.UNIT_Y);
	public static final Quaternion QUATERNION_MAIS5Y = new Quaternion().fromAngleAxis(0.08726647f, Vector3f.UNIT_Y);
	/**
	 * Negated angle about the same axis, so applying QUATERNION_MAIS10Y and then this one returns
	 * to the starting orientation.
	 */
	public static final Quaternion QUATERNION_MENOS10Y = new Quaternion().fromAngleAxis(-MAIS10, Vector3f.UNIT_Y);

	public static final Quaternion QUATERNION_MAIS30Y = new Quaternion().fromAngleAxis(MAIS30, Vector3f.UNIT_Y);
	public static final Quaternion QUATERNION_MENOS30Y = new Quaternion().fromAngleAxis(-MAIS30, Vector3f.UNIT_Y);

	public static final Quaternion QUATERNION_MAIS90Y = new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y);
	public static final Quaternion QUATERNION_MENOS90Y = new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_Y);

	public static final Quaternion QUATERNION_MAIS10Z = new Quaternion().fromAngleAxis(MAIS10, Vector3f.UNIT_Z);
	public static final Quaternion QUATERNION_MAIS45Z = new Quaternion().fromAngleAxis(FastMath.QUARTER_PI, Vector3f.UNIT_Z);
	public static final Quaternion QUATERNION_MAIS90Z = new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Z);
	/**
	 * An angle of 0 gives the identity rotation (0, 0, 0, 1), which leaves any vector unchanged.
	 */
	public static final Quaternion QUATERNION_MAIS0Z = new Quaternion().fromAngleAxis(0, Vector3f.UNIT_Z);
	/**
	 * A half turn about Z: x and y change sign and z stays, so (1, 2, 3) becomes (-1, -2, 3).
	 */
	public static final Quaternion QUATERNION_MAIS180Z = new Quaternion().fromAngleAxis(FastMath.PI, Vector3f.UNIT_Z);

	/**
	 * mult on a color scales all four channels and returns a new object, giving (0.45, 0.45, 0.45,
	 * 0.45) here and (0.8, 0.8, 0.8, 0.8) for the sun, while ColorRGBA.White keeps its value.
	 */
	public static final ColorRGBA LIGHT_AMBIENT_COLOR = ColorRGBA.White.mult(0.45f);
	public static final ColorRGBA LIGHT_SUN_COLOR = ColorRGBA.White.mult(0.8f);
	public static final ColorRGBA LIGHT_BACKGROUND = new ColorRGBA(0.7f, 0.8f, 1f, 1f);

	/**
	 * Multiplying a frame time by 1000 moves it three decimal places, so 0.016 becomes 16.
	 */
	public static final float TPF_FACTOR = 1000;

	public static final float NAV_GUIDE_HEIGHT = 1f;

	/**
	 * The value -1 marks that no level mode is set.
	 */
	public final static int LEVEL_MODE_NONE = -1;

	public static final int GAME_LOGIC_INIT = 1;
	public static final int GAME_LOGIC_SHOW = 2;

	/**
	 * -1 means no step, and 0 is the only step defined.
	 */
	public static final int MULPLAYER_CONTROL_STEP_NONE = -1;
	public static final int MULPLAYER_CONTROL_STEP_NEXT_CAP = 0;

	/**
	 * Each value is the field name without the MULT_PLAYER_DATA_ prefix. CHANGE_TO_NEXT_PLAYER,
	 * READY and SYNCHRONIZATION each have a matching _ACK string, while EXE_LEVEL and
	 * READY_TO_CHANGE_ACK have no partner here.
	 */
	public static final String MULT_PLAYER_DATA_CHANGE_TO_NEXT_PLAYER = "CHANGE_TO_NEXT_PLAYER";
	public static final String MULT_PLAYER_DATA_CHANGE_TO_NEXT_PLAYER_ACK = "CHANGE_TO_NEXT_PLAYER_ACK";
	public static final String MULT_PLAYER_DATA_EXE_LEVEL = "EXE_LEVEL";
	public static final String MULT_PLAYER_DATA_READY = "READY";
	public static final String MULT_PLAYER_DATA_READY_ACK = "READY_ACK";
	public static final String MULT_PLAYER_DATA_READY_TO_CHANGE_ACK = "READY_TO_CHANGE_ACK";
	public static final String MULT_PLAYER_DATA_SYNCHRONIZATION = "SYNCHRONIZATION";
	public static final String MULT_PLAYER_DATA_SYNCHRONIZATION_ACK = "SYNCHRONIZATION_ACK";

	/**
	 * Four consecutive codes, 0 to 3, with 0 meaning nothing pending.
	 */
	public static final int WAIT_MULTIPLAYER_EXIT_MSG_NONE = 0;
	public static final int WAIT_MULTIPLAYER_EXIT_MSG_SHOW = 1;
	public static final int WAIT_MULTIPLAYER_EXIT_MSG_WAIT_TO_HIDE = 2;
	public static final int WAIT_MULTIPLAYER_EXIT_MSG_NEXT_LOGIC = 3;

	/**
	 * Seven distinct codes, 0 to 6, with 0 meaning no classification display.
	 */
	public static final int SHOW_CLASSIFICATION_NONE = 0;
	public static final int SHOW_CLASSIFICATION_INIT = 1;
	public static final int SHOW_CLASSIFICATION_ANIM = 2;
	public static final int SHOW_CLASSIFICATION_INIT_BEST_LAUNCH_DIST = 3;
	public static final int SHOW_CLASSIFICATION_ANIM_BEST_LAUNCH_DIST = 4;
	public static final int SHOW_CLASSIFICATION_ANIM_NEXT_LOGIC = 5;
	public static final int SHOW_CLASSIFICATION_SHOW_FINISH_MSG = 6;

	/**
	 * Thirteen distinct codes, 0 to 12; LOGIC_REPOS_CAMERA_TO_PLAY shares this numbering despite
	 * its shorter prefix, so a new state needs 13 or higher to avoid a clash.
	 */
	public static final int LOGIC_STATE_SELECT_NEXT_CAP = 0;
	public static final int LOGIC_STATE_WAIT_CAP_STOP = 1;
	public static final int LOGIC_STATE_GET_BETTER_LAUNCH_DIRECTION = 2;
	public static final int LOGIC_STATE_GET_LAUNCH = 3;
	public static final int LOGIC_STATE_LAUNCH_CAP = 4;
	public static final int LOGIC_STATE_GET_BACK_CAP_POSITION = 5;
	public static final int LOGIC_STATE_SHOW_RESULTS = 6;
	public static final int LOGIC_STATE_WAIT_PLAYER_LAUNCH = 7;
	public static final int LOGIC_STATE_WAIT_FEEDBACK = 8;
	public static final int LOGIC_STATE_COMPUTE_LAUNCH_RESULTS = 9;
	public static final int LOGIC_STATE_INVALID_CAP_MOVE = 10;
	public static final int LOGIC_STATE_WAIT_INVALID_CAP_MOVE_STOP = 11;
	public static final int LOGIC_REPOS_CAMERA_TO_PLAY = 12;

	/**
	 * Seven distinct codes, 0 to 6, starting at the init step.
	 */
	public static final int GET_CAP_PATH_DIST_INIT = 0;
	public static final int GET_CAP_PATH_DIST_REPOS_CAM = 1;
	public static final int GET_CAP_PATH_DIST_WALKING = 2;
	public static final int GET_CAP_PATH_DIST_GET_NEXT_LOGIC = 3;
	public static final int GET_CAP_PATH_DIST_GET_NEXT_NONE = 4;
	public static final int GET_CAP_PATH_DIST_WAIT_HIDE_MSG = 5;
	public static final int GET_CAP_PATH_DIST_SHOW_RESULT = 6;

	/**
	 * Three codes, 0 to 2.
	 */
	public static final int WAIT_CAP_STOP_GET_CAP_INIT_HEIGHT = 0;
	public static final int WAIT_CAP_STOP_GET_MAX_HEIGHT = 1;
	public static final int WAIT_CAP_STOP_COMPUTE_REPOS_CAM = 2;

	/**
	 * The none value is 7, outside the steps 1 to 6, and no step uses 0.
	 */
	public static final int PLAY_AI_NONE = 7;
	public static final int PLAY_AI_SELECT_CAP = 1;
	public static final int PLAY_AI_GET_ROTATION = 2;
	public static final int PLAY_AI_GET_TILT = 3;
	public static final int PLAY_AI_GET_SHOOT_POWER = 4;
	public static final int PLAY_AI_REPOS_TO_SHOOT = 5;
	public static final int PLAY_AI_SHOOT = 6;

	/**
	 * Two player kinds: 0 and 1.
	 */
	public static final int PLAYER_TYPE_HUMAN = 0;
	public static final int PLAYER_TYPE_IA = 1;

	public static final int FAIL_TO_SHOOT_MAX_TO_RESET = 4;

	/**
	 * Each INFO code equals its numeric suffix minus one, running from INFO0000001 = 0 to
	 * INFO0000056 = 55, 56 consecutive values; a next entry INFO0000057 would be 56.
	 */
	public static final int INFO0000001 = 0;
	public static final int INFO0000002 = 1;
	public static final int INFO0000003 = 2;
	public static final int INFO0000004 = 3;
	public static final int INFO0000005 = 4;
	public static final int INFO0000006 = 5;
	public static final int INFO0000007 = 6;
	public static final int INFO0000008 = 7;
	public static final int INFO0000009 = 8;
	public static final int INFO0000010 = 9;
	public static final int INFO0000011 = 10;
	public static final int INFO0000012 = 11;
	public static final int INFO0000013 = 12;
	public static final int INFO0000014 = 13;
	public static final int INFO0000015 = 14;
	public static final int INFO0000016 = 15;
	public static final int INFO0000017 = 16;
	public static final int INFO0000018 = 17;
	public static final int INFO0000019 = 18;
	public static final int INFO0000020 = 19;
	public static final int INFO0000021 = 20;
	public static final int INFO0000022 = 21;
	public static final int INFO0000023 = 22;
	public static final int INFO0000024 = 23;
	public static final int INFO0000025 = 24;
	public static final int INFO0000026 = 25;
	public static final int INFO0000027 = 26;
	public static final int INFO0000028 = 27;
	public static final int INFO0000029 = 28;
	public static final int INFO0000030 = 29;
	public static final int INFO0000031 = 30;
	public static final int INFO0000032 = 31;
	public static final int INFO0000033 = 32;
	public static final int INFO0000034 = 33;
	public static final int INFO0000035 = 34;
	public static final int INFO0000036 = 35;
	public static final int INFO0000037 = 36;
	public static final int INFO0000038 = 37;
	public static final int INFO0000039 = 38;
	public static final int INFO0000040 = 39;
	public static final int INFO0000041 = 40;
	public static final int INFO0000042 = 41;
	public static final int INFO0000043 = 42;
	public static final int INFO0000044 = 43;
	public static final int INFO0000045 = 44;
	public static final int INFO0000046 = 45;
	public static final int INFO0000047 = 46;
	public static final int INFO0000048 = 47;
	public static final int INFO0000049 = 48;
	public static final int INFO0000050 = 49;
	public static final int INFO0000051 = 50;
	public static final int INFO0000052 = 51;
	public static final int INFO0000053 = 52;
	public static final int INFO0000054 = 53;
	public static final int INFO0000055 = 54;
	public static final int INFO0000056 = 55;

	/**
	 * Lookup keys whose exact text, including case, is what is matched.
	 */
	public static final String KEY_CIRCUIT_MODEL = "circuit_model";
	public static final String KEY_PISTA = "pista";
	public static final String KEY_TERRENO = "terreno";

	public static final String KEY_GRID_MATERIAL = "grid_material";
	public static final String KEY_CIRCUIT_MATERIAL = "circuit_material";

	public static final String KEY_VERSION = "versao";
	public static final String KEY_GRID_TEXTURE = "grid_texture";
	public static final String KEY_GLASS_PANEL = "glass_panel";
	public static final String KEY_TERRAIN_TEXTURE = "terrain_texture";
	public static final String KEY_PATH_TRACK_MODEL = "path_track_model";
	public static final String KEY_PATH_SCAN_ANG = "path_scan_ang";

	public static float NAV_GUID_GROUND_SENDOR_DIM = 10;

	/**
	 * Two samples, set as a non-final value that can be changed at runtime.
	 */
	public static int ANTIALISING_SAMPLES = 2;

	/**
	 * Both fonts start null and nothing in this class assigns them, so they must be set before any
	 * reader uses them.
	 */
	public static BitmapFont defaultFont;
	public static BitmapFont defaultFontBlur;
	/**
	 * Nodes used as key-value stores through jME user data. The static block fills DEFAULT_CONFIG,
	 * and this class puts no entries in DEFAULT_CONFIG_AI.
	 */
	public static final Node DEFAULT_CONFIG = new Node();
	public static final Node DEFAULT_CONFIG_AI = new Node();
	public static final long AMOSTRATION_INTERVAL = 200;
	public static final String CONFIG_AI_KEY_RATE_PERFORMANCE = "RATE_PERFORMANCE";
	public static final String CONFIG_AI_KEY_PREV_RATE_PERFORMANCE = "PREV_RATE_PERFORMANCE";
	public static final String CONFIG_AI_KEY_BEST_RATE = "BEST_RATE";
	public static final String CONFIG_AI_KEY_PREV_BEST_RATE = "PREV_BEST_RATE";

	/**
	 * Default numbers stored under the matching CONFIG_KEY entries by the static block.
	 */
	public static final int CONFIG_VALUE_DEFAULT_MAX_MOVE = 3;
	public static final int CONFIG_VALUE_DEFAULT_OPPONENTS_NUM = 4;
	public static final int CONFIG_VALUE_DEFAULT_LAPS_NUM = 1;

	public static final String CONFIG_KEY_OPPONENTS_NUM = "OPPONENTS_NUM";
	public static final String CONFIG_KEY_MAX_MOVE = "MAX_MOVE";
	public static final String CONFIG_KEY_MAX_CAP_MOVE_DISTANCE = "MAX_CAP_MOVE_DISTANCE";
	public static final String CONFIG_KEY_RACE_RESULTS = "RACE_RESULTS";
	public static final String CONFIG_KEY_MULTIPLAYER_RACE_RESULTS = "MULTIPLAYER_RACE_RESULTS";
	/**
	 * The stored key text is MAX_LAP_NUM, not the field name, so any saved data uses that string.
	 */
	public static final String CONFIG_KEY_TOTAL_LAP = "MAX_LAP_NUM";
	public static final String CONFIG_KEY_USER_CAP_IMG_ID = "USER_CAP_IMG_ID";
	public static final String CONFIG_KEY_CAP_BODY_TEXT_FILE_MP_LAST_MODIFIED = "CAP_BODY_TEXT_MP_LAST_MODIFIED";
	public static final String CONFIG_KEY_CAP_BODY_TEXT_FILE_SP_LAST_MODIFIED = "CAP_BODY_TEXT_SP_LAST_MODIFIED";
	public static final String CONFIG_KEY_CAP_PRINT_TEXT_FILE_MP_LAST_MODIFIED = "CAP_PRINT_TEXT_MP_LAST_MODIFIED";
	public static final String CONFIG_KEY_CAP_PRINT_TEXT_FILE_SP_LAST_MODIFIED = "CAP_PRINT_TEXT_SP_LAST_MODIFIED";

	static {
		// Runs after DEFAULT_CONFIG is built because static initializers run in textual order. It
		// sets six entries: opponents 4, max move 3, two empty child Nodes named after their keys,
		// laps 1 and cap image id 1. RACE_RESULTS and the four last-modified keys get no default,
		// so getUserData returns null for them on this node.
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_OPPONENTS_NUM, CONFIG_VALUE_DEFAULT_OPPONENTS_NUM);
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_MAX_MOVE, CONFIG_VALUE_DEFAULT_MAX_MOVE);
		// A Node works as a value because it is Savable; each one starts empty, named after its
		// own key.
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_MAX_CAP_MOVE_DISTANCE, new Node(CONFIG_KEY_MAX_CAP_MOVE_DISTANCE));
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_MULTIPLAYER_RACE_RESULTS, new Node(CONFIG_KEY_MULTIPLAYER_RACE_RESULTS));
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_TOTAL_LAP, CONFIG_VALUE_DEFAULT_LAPS_NUM);
		DEFAULT_CONFIG.setUserData(CONFIG_KEY_USER_CAP_IMG_ID, 1);
	}

	/**
	 * Starts at 0 and is non-final, so it can be replaced at runtime.
	 */
	public static float CONFIG_DEFAULT_MAX_CAP_MOVE_DISTANCE_VALUE = 0;

	public static float HUD_MARGIN_H = 20;
	public static float HUD_MARGIN_V = 10;

	public static final ColorRGBA FX_COLOR_LINES = new ColorRGBA(1, 1, 1, 1f);
	public static float FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA = 0.7f;
	public static float FX_LINES_WIDTH = 0.15f;

	public static float DUMMY_TPF = 0.00001f;

	public static String TRACK_TARGET_1_CENTER = "alvo1_centre";
	public static String TRACK_TARGET_2_CENTER = "alvo2_centre";
	public static String TRACK_FINISH_LINE_CENTER = "finish_line_center";
	public static String TRACK_GRID_INFO = "grid_info";

	public static String TRACK_TARGET_1_EXTENTS = "alvo1_extents";
	public static String TRACK_TARGET_2_EXTENTS = "alvo2_extents";
	public static String TRACK_FINISH_LINE_EXTENTS = "finish_line_extents";
	public static String TRACK_CIRCUIT_LENGTH = "circuit_length";
	public static String TRACK_SEG_LIST = "track_seg_list";

	public static String TRACK_ROUND_CONTROL = "round_control";
	public static String TRACK_START_CONTROL_VETOR_1 = "start_control_vetor_1";
	public static String TRACK_START_CONTROL_VETOR_2 = "start_control_vetor_2";

	/**
	 * These reference jME's shared White and Black objects directly, not copies, so an in-place
	 * change through them would alter ColorRGBA.White and ColorRGBA.Black themselves.
	 */
	public static ColorRGBA HUD_DEFAULT_TEXT_COLOR = ColorRGBA.White;
	public static ColorRGBA HUD_DEFAULT_TEXT_COLOR_BLUR = ColorRGBA.Black;

	public static float HUD_DEFAULT_FONT_SIZE = 40;
	/**
	 * Computed once at load: HUD_FONT_SIZE is 40, CRON and MSG are 1.44 x 40 = 57.6, and MSG_3D
	 * copies 57.6. Reassigning HUD_FONT_SIZE later leaves the derived sizes at 57.6 unless they
	 * are recomputed.
	 */
	public static float HUD_FONT_SIZE = HUD_DEFAULT_FONT_SIZE;
	public static float HUD_CRON_FONT_SIZE = 1.44f * HUD_FONT_SIZE;
	public static float HUD_MSG_FONT_SIZE = 1.44f * HUD_FONT_SIZE;
	public static float HUD_MSG_3D_FONT_SIZE = HUD_MSG_FONT_SIZE;

	public static int INDICATOR_TYPE_POINTER = 0;
	public static int INDICATOR_TYPE_FLICK = 1;

	public static String CONFIG_MSG_FILE_NAME = "com/garbenia/games/capsracing/niveis/msg";

	// Placeholder substituted in file and directory name templates
	public static String STRING_TOKEN = "<key>";

	public static String LANGUAGE = "";

	public static long MAX_MSG_WAIT_TIME = 5000;

	public static ColorRGBA PATH_CAP_COLOR = new ColorRGBA(22.1f, 20.3f, 0f, 1f);

	public static float PATH_CAP_DEFAULT_WIDTH = 0.5f;

	public static float GET_CAP_PATH_DIST_END_POINTS_HEIGHT = 3;

	public static float CONVERT_TO_CM = 0.840775674f;

	public static float POWER_LAUNCH_FACTOR = 0.8f;

	/**
	 * negate returns a new vector, (0, -1, 0), so Vector3f.UNIT_Y is untouched; this field is
	 * itself non-final and mutable.
	 */
	public static Vector3f UNIT_Y_NEGATE = Vector3f.UNIT_Y.negate();
	public static float CHASECAM_DIST = 25;
	public static float CHASECAM_DEFAULT_VERTICAL_ROTATION = 0.377556616f;
	/**
	 * The sums fold at compile time to 4500 for the maximum and 500 for the minimum, a spread of
	 * 4000.
	 */
	public static float IMPULSE_REF_MAX = 3500 + 1000;
	public static float IMPULSE_REF_MIN = 500 + 0;
	/**
	 * The length of (-25, -50, -25) is sqrt(3750), about 61.24, so normalize gives about (-0.408,
	 * -0.816, -0.408), a unit vector pointing mostly downward.
	 */
	public static final Vector3f LIGHT_DIR = new Vector3f(-25, -50, -25).normalize();

	public static float DEFAULT_POWER_LAUNCH = 0.4f;

	public static float TERRAIN_DIST_LIMIT = 322;
	public static float LINE_CURSOR_LIMIT = 10.45f;

	public static final String PATH_TO_PATHTRACK_MODEL = "Models/pathtrack";

	public static String PACK_LEVEL = "pack_level_";
	public static String PACK_LEVEL_FILE_EXTENSION = ".zip";
	/**
	 * Concatenated at load with STRING_TOKEN "<key>", giving "pack_level_<key>.zip" and, below,
	 * "level_<key>"; replacing the token with 3 yields "pack_level_3.zip". Later reassignment of
	 * STRING_TOKEN or PACK_LEVEL does not rebuild these strings.
	 */
	public static String PACK_LEVEL_FILE_NAME = PACK_LEVEL + STRING_TOKEN + PACK_LEVEL_FILE_EXTENSION;
	public static String CIRCUITS_MODELS_PATH = "Models/circuit";
	public static String DIR_MODEL_LEVEL = "level_" + STRING_TOKEN;

	public static String PACK_TRANSLATION_FILE_NAME = "translation.properties";

	public static String CONFIG_FILE_NAME = "config_1.j3o";
	public static String CONFIG_FILE_NAME_AI = "config_ai_1.j3o";
	public static String CONFIG_DIR_VERSION = "1.0";
	public static String LEVEL_CLASS_NAME = "Level";
	public static String VIDEO_DIR = "videos";
	public static String IMG_DIR = "images";
	public static String PCK_DIR = "packs";
	public static String MOD_DIR = "models";
	public static String PUBLIC_DIR = "public";
	public static String VIDEO_FILE_EXTENSION = ".capsracing";
	public static String VIDEO_FILE_EXTENSION_Z = ".capsracingz";
	public static String VIDEO_FILE_NAME = "replay";
	/**
	 * The pattern is "replay", one or more underscores, one or more word characters (which include
	 * underscores), then any single character, because the extension's dot acts as a regex
	 * wildcard, and then "capsracing". "replay_lap2.capsracing" matches in full, while
	 * "replay_lap2.capsracingz" does not, because of the trailing z.
	 */
	public static String VIDEO_FILE_REPLAY_NAME_REGEX = VIDEO_FILE_NAME + "_+\\w+" + VIDEO_FILE_EXTENSION;

	/**
	 * Buffer length of 1024 bytes.
	 */
	public static int BUFFER_READ_SIZE = 1024;
	public static String KEY_TOTAL_POINTS = "totalPoints";
	public static String KEY_TOTAL_GOALS = "goalNum";
	public static String KEY_TOTAL_TIME = "totalTime";
	public static String KEY_SCORE = "score";
	public static String KEY_SCORE_NAME = "score_name";

	public static float HUD_DEFAULT_SCALE_ELEMENTS = 32;
	/**
	 * Fixed at load: with 32 elements, the panel list scale is 1.6 x 32 = 51.2 and the flag image
	 * scale is 3 x 32 = 96.
	 */
	public static float HUD_SCALE_ELEMENTS = HUD_DEFAULT_SCALE_ELEMENTS;
	public static float HUD_PANEL_LIST_SCALE = 1.6f * HUD_SCALE_ELEMENTS;
	public static float HUD_FLAG_IMG_SCALE = 3 * HUD_SCALE_ELEMENTS;
	public static float HUD_CLASS_LIST_FONT_SIZE = 0.6f;
	public static float CAP_SCALE = 1.3f;

	public static float SOUND_VOLUME = 0.04f;

	/**
	 * Derived from a base of 0.04: blink and counter 0.08, points 0.2, air horn 0.24, sand hit
	 * 0.32, loop 1 0.2, and loop 2 0.15 x 0.2 = 0.03. They are computed once, so changing
	 * SOUND_VOLUME later does not rescale them.
	 */
	public static float SOUND_VOL_LAUNCH_LIMIT_BLINK = 2f * SOUND_VOLUME;
	public static float SOUND_VOLUME_INC_COUNTER = 2f * SOUND_VOLUME;
	public static float SOUND_VOLUME_GET_POINTS = 5f * SOUND_VOLUME;
	public static float SOUND_VOLUME_AIR_HORN = 6f * SOUND_VOLUME;
	public static float SOUND_VOLUME_CAP_HIT_SAND = 8f * SOUND_VOLUME;
	public static float SOUND_VOLUME_LOOP_1 = 5f * SOUND_VOLUME;
	public static float SOUND_VOLUME_LOOP_2 = 0.15f * SOUND_VOLUME_LOOP_1;

	public static int COLOR_NONE_SELECTION = -9999;

	/**
	 * -1 means no emitter color, and 0 and 1 select the two colors.
	 */
	public static int START_EMITTER_COLOR_NONE = -1;
	public static int START_EMITTER_COLOR_YELLOW = 0;
	public static int START_EMITTER_COLOR_BLUE = 1;
	public static float CAP_BODY_GRID_POS = -100;

	public static float TERRAIN_SCALE = 6;
	/**
	 * 10 x 6 = 60, fixed at load even if TERRAIN_SCALE is reassigned.
	 */
	public static float TERRAIN_SCALE_FACTOR = 10 * TERRAIN_SCALE;
	
	
}
