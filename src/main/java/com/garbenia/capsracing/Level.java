/*
 * Hosts the game's render view, banner ads and menu dialogs, and keeps the user's settings between
 * runs. Creation loads the saved preferences and any "play_file" intent extra into fields, then
 * runs the core activity's setup and measures the display; the settings are written back on stop,
 * on exit and when league access changes. Each dialog is one lazily created instance, shown under
 * a fixed fragment tag and skipped when already visible or registered. Ad show and hide steps are
 * Runnables built once in the constructor and posted to the UI thread. Config lists arrive through
 * a Volley queue, and two texture helpers write grid images from assets, optionally overlaid with
 * a downloaded pack, to PNG files.
 */
package com.garbenia.capsracing;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.capsracing.interfaces.ConfigDlgSetup;
import com.garbenia.capsracing.interfaces.ConfigItemDlg;
import com.garbenia.games.android.managers.bitmaps.loader.HttpContent;
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.android.managers.bitmaps.ui.ImageGridFragment;
import com.garbenia.games.android.managers.bitmaps.ui.ItemSelectViewListFragment;
import com.garbenia.games.android.tasks.TaskExeGameMenuListener;
import com.garbenia.games.android.tasks.TaskHideAdView1Animation;
import com.garbenia.games.android.tasks.TaskHideAdView2Animation;
import com.garbenia.games.android.tasks.TaskHideAdView3Animation;
import com.garbenia.games.android.tasks.TaskHideStandbyPainel;
import com.garbenia.games.android.tasks.TaskInitSignInApp;
import com.garbenia.games.android.tasks.TaskShowAdView1Animation;
import com.garbenia.games.android.tasks.TaskShowAdView2Animation;
import com.garbenia.games.android.tasks.TaskShowAdView3Animation;
import com.garbenia.games.android.volley.VolleyHttpHelper;
import com.garbenia.games.capsracing.android.CapsRacingCoreActivity;
import com.garbenia.games.capsracing.android.ConstantsCore;
import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;
import com.garbenia.games.capsracing.android.managers.GameStateManagerAndroid;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.android.managers.SecurityManagerGame;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;
import com.garbenia.games.capsracing.android.util.PackFileHandler;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;
import com.garbenia.games.capsracing.vo.FileInfo;
import com.garbenia.games.capsracing.vo.FilesCollectionInfo;
import com.garbenia.games.capsracing.vo.FilesListInfo;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.logic.PlayerScore;
import com.garbenia.games.core.util.Callback;
import com.fasterxml.jackson.jr.ob.JSON;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jme3.audio.AudioRenderer;
import com.jme3.input.event.TouchEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main activity. Hosts the game view, the ads and the menu dialogs.
 */
public class Level extends CapsRacingCoreActivity implements
    ItemSelectViewListFragment.Callbacks{

    // TASK ITENS
    private TaskHideStandbyPainel taskHideStandbyPainel;
    /**
     * The six ad task Runnables are built once in the constructor and reused, so every check
     * method posts the same instance each time instead of allocating a new one.
     */
    private TaskHideAdView1Animation adView1CheckHideThreadAux;
    private TaskHideAdView2Animation adView2CheckHideThreadAux;
    private TaskHideAdView3Animation adView3CheckHideThreadAux;
    private TaskShowAdView1Animation adView1CheckVisibilityThreadAux;
    private TaskShowAdView2Animation adView2CheckVisibilityThreadAux;
    private TaskShowAdView3Animation adView3CheckVisibilityThreadAux;
    // END TASK ITENS

    private MultiplayerSessionManager msm;

    /**
     * Tag passed to every Log.i and Log.e call in this class.
     */
    private final String TAG = "Level";
    /**
     * onTouch acts only on events whose mapping name equals this string; events under any other
     * name are ignored.
     */
    private final String ESCAPE_EVENT = "TouchEscape";
    
    /**
     * Filled by getDisplayData, which onCreate calls after super.onCreate; until then both read as
     * 0.
     */
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Set through setFrameLayoutParameter; both getLpFrameLayout and getFrameLayoutParameter
     * return this same object.
     */
    private FrameLayout.LayoutParams lpFrameLayout;
    /**
     * The standby panel and the ad container are injected through setters. deactiveGameView,
     * activeGameView and activeGameViewInBackground use them without a null check, so those
     * setters must run before any of the three.
     */
    private View standByPanel;
    private RelativeLayout rlAdViewGame;
    private TextView gameTitleTex;
    private ImageView gameReplayButton;
    private ImageView gamePlayButton;
    
    private FrameLayout pauseBackground;

    /**
     * Created at the top of onCreate and then used without null checks by onResume, onNewIntent,
     * onBackPressed, layoutDisplay and others.
     */
    private ScreenTransitionControl screenTransitionControl;
    
    //SaveAs Dialog Variables
    private SaveAsDialogFragment saveAsDialog;
    //image Selection Fragment
    private ImagesSelectionFragment imagesSelectionFragment;
    

    /**
     * Each dialog field stays null until its show method first runs. The instance is then kept and
     * reused, so its state carries over between openings.
     */
    private InfoDialogFragment infoDialog;
    private OpenDialogFragment openDialog;
    private ExitGameDialogFragment exitGameDialog;
    private ExitDialogFragment exitDialog;
    private ReplayDialogFragment replayDialog;
    private ConfigCircuitDialogFragment configCircuitDialog;
    private ConfigCapDialogFragment configCapDialog;
    private ConfigDialogFragment configDialog;
    private GameConfigDialogFragment gameConfigDialog;
    private IntersticialAgreementDialogFragment intersticialAgreementDialog;
    private CapsRacingLeagueAgreementDialogFragment capsLeagueAgreementDialog;

    private WebPageViewerDialogFragment webPageViewerDialogFragment;
    private CapsRacingShareDialogFragment shareDialog;
    private CapsRacingDonationDialogFragment donationDialog;

    
    /**
     * Loaded from preferences in getConfig, with defaults of 5 players, 3 launches and 1 lap, and
     * saved back in setConfig.
     */
    private int numberOfPlayers;
    private int numberOfLaps;
    private int numberOfLaunches;
    
    /**
     * Injected through setAdView1/2/3 once the layout exists. pauseAds, resumeAds and clearAds
     * skip any that are null.
     */
    private AdView adView1;
    private AdView adView2;
    private AdView adView3;
    
    private MainMenuFragment mainMenu;

    private GameStateManagerAndroid gameStateManager;
    private SecurityManagerGame securityManager;
    
    /**
     * Boxed, but never null in the shown code: it starts as true and is only assigned from
     * getBoolean or a literal.
     */
    private Boolean soundEnable = true;

    /**
     * Starts at 1 and is only read through getMaxEnableLevelIDX in this class.
     */
    private int maxEnableLevelIDX = 1;
    
    /**
     * Replaced in getConfig by the stored value, or by Constants.DEFAULT_LEVEL when none is
     * stored.
     */
    private int lastLevelSel = 0;
    
    /**
     * Persisted flag. onCreate posts the sign-in task only when this is true and the session
     * manager reports no connection.
     */
    private boolean isConnected;
    
    /**
     * Plain flags set and read through accessors; nothing in this class changes them on its own.
     */
    private boolean adView1Open = false;
    private boolean adView2Open = false;
    private boolean adView3Open = false;
    //control if ads are visible or not
    private int adView1Visible = View.GONE;
    /**
     * Holds an Android View visibility constant and starts as GONE. The check methods compare it
     * with GONE and with 0, which is the value of View.VISIBLE.
     */
    private int adView2Visible = View.GONE;
    private int adView3Visible = View.GONE;
    
    /**
     * Null until a replay directory is chosen. setConfig writes null through putString, which
     * removes the key, so the next getConfig again reads the null default.
     */
    private String lastReplayDirSel = null;
    
    /**
     * Icon and texture paths loaded in getConfig under literal keys. They are null until set or
     * stored, and setConfig writes them back under the same keys.
     */
    private String capIconBody1Path;
    private String capIconBody2Path;
    private String capTextBodyPath;
    private String capTextBodyGridSPPath;
    private String capIconPrint1Path;
    private String capIconPrint2Path;
    private String capTextPrintPath;
    private String capTextPrintGridSPPath;
    private String circuitIcon1Path;
    private String circuitIcon2Path;
    
    /**
     * Taken once from the resource configuration in getConfig and not refreshed afterwards.
     */
    private Locale loacale;
    
    /**
     * playFile stays null unless the launch intent or a later onNewIntent carries a non-empty
     * "play_file" extra. playFileOrigem then takes the "origem" extra, which is null when that
     * extra is absent.
     */
    private String playFile = null;
    private String playFileOrigem = "none";
    
    private InterstitialAd interstitialAdView1;
    
    /**
     * Defaults to false and changes only through setCanShowAds0.
     */
    private boolean canShowAds0 = false;
    
    private Boolean capsLeaguePlayer = false;
    
    private ActivityManager.MemoryInfo mi;
    
    /**
     * Holds the most recent config request so the next loadConfigFiles call can cancel it before
     * queuing a new one.
     */
    private JsonObjectRequest getConfigFilesRequest;
    
    /**
     * Runs before onCreate, so no views or managers exist yet. Each ad task only receives a
     * reference to this activity here.
     */
    public Level() {
        mi = new ActivityManager.MemoryInfo();
        adView1CheckHideThreadAux = new TaskHideAdView1Animation(this);
        adView2CheckHideThreadAux = new TaskHideAdView2Animation(this);
        adView3CheckHideThreadAux = new TaskHideAdView3Animation(this);
        
        adView1CheckVisibilityThreadAux = new TaskShowAdView1Animation(this);
        adView2CheckVisibilityThreadAux = new TaskShowAdView2Animation(this);
        adView3CheckVisibilityThreadAux = new TaskShowAdView3Animation(this);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // The managers and the stored settings are set up before super.onCreate so they already
        // exist for whatever the core activity's creation calls back into.
        gameStateManager = new GameStateManagerAndroid(this);
        this.screenTransitionControl = new ScreenTransitionControl(this);
        taskHideStandbyPainel = new TaskHideStandbyPainel(this);
        
        this.securityManager = new SecurityManagerGame(this);
    	
        // Reads the preferences and the launch intent's play_file extras into fields.
        getConfig();
        
        super.onCreate(savedInstanceState);
        
        // Measured after super.onCreate, once the window manager's default display is available to
        // query.
        getDisplayData();
        
        // get the containers panels
        mainMenu = ScreenFactory.getMainMenu(this);

        // A permit-all thread policy lifts StrictMode checks, so disk and network work on the main
        // thread raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Setting the root java.util.logging logger to OFF silences every JUL logger that inherits
        // its level, including the game engine's.
        java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
        rootLogger.setLevel(java.util.logging.Level.OFF);
        
        // The sign-in task is posted only when the stored connected flag is true but the new
        // manager is not yet connected.
        msm = new MultiplayerSessionManager(this);
        if(isConnected() && !msm.isConnected())
        	runOnUiThread(new TaskInitSignInApp(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new intent delivered to the already running activity. A non-empty "play_file"
        // extra replaces playFile and playFileOrigem and triggers the transition control's
        // existAction. A missing or empty extra leaves all state unchanged. getIntent still
        // returns the launch intent, since setIntent is not called.
        super.onNewIntent(intent);
        if(intent != null) {
            Bundle vBundle = intent.getExtras();
            if(vBundle != null) {
                String hasPlayFile = vBundle.getString("play_file");
                if(null != hasPlayFile && (!hasPlayFile.isEmpty())) {
                	playFile = hasPlayFile;
                	playFileOrigem = vBundle.getString("origem");
                	this.getScreenTransitionControl().existAction();
                }
            }
        }
    }
    
    /**
     * Restores settings from the activity's private preferences, then checks the launch intent for
     * a file to play.
     */
    private void getConfig() {

        // getPreferences uses a file private to this activity, and setConfig writes to the same
        // file, so keys written there are read back here.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        soundEnable = pref.getBoolean(Constants.CONFIG_KEY_SOUND_ENABLE, true);
        lastLevelSel = pref.getInt(Constants.CONFIG_LAST_LEVEL_SELECTED, Constants.DEFAULT_LEVEL);
        lastReplayDirSel = pref.getString(Constants.CONFIG_LAST_REPLAY_DIR_SELECTED, null);
        isConnected = pref.getBoolean(Constants.CONFIG_ISCONNECTED, false);
        
        // Routed through the setters so that any logic later added to them also applies to the
        // loaded values.
        setNumberOfPlayers(pref.getInt(Constants.CONFIG_PLAYERS_NUM, 5));
        setNumberOfLaunches(pref.getInt(Constants.CONFIG_LAUNCHES_NUM, 3));
        setNumberOfLaps(pref.getInt(Constants.CONFIG_LAPS_NUM, 1));
        
    	Intent it = this.getIntent();
        if(it != null) {
            Bundle vBundle = it.getExtras();
            if(vBundle != null) {
                String hasPlayFile = vBundle.getString("play_file");
                if(null != hasPlayFile && (!hasPlayFile.isEmpty())) {
                	playFile = hasPlayFile;
                	// Reads the same extras bundle as vBundle, so origem comes from the intent
                	// that supplied play_file.
                	playFileOrigem = this.getIntent().getExtras().getString("origem");
                }
            }
        }
        
		//language capsules
		loacale = getResources().getConfiguration().locale;
        // These literal keys must stay identical to those in setConfig, or the paths will not
        // survive a restart.
        capIconBody1Path = pref.getString("cap_icon_body_1_", null);
        capIconBody2Path = pref.getString("cap_icon_body_2_", null);
            
        capTextBodyPath = pref.getString("cap_text_body_", null);
        capTextBodyGridSPPath = pref.getString("cap_text_body_grid_sp", null);
        
        capIconPrint1Path = pref.getString("cap_icon_print_1_", null);
        capIconPrint2Path = pref.getString("cap_icon_print_2_", null);
        
        capTextPrintPath = pref.getString("cap_text_print_", null);
        capTextPrintGridSPPath = pref.getString("cap_text_print_grid_sp", null);
        
        circuitIcon1Path = pref.getString("circuit_icon_1_", null);
        circuitIcon2Path = pref.getString("circuit_icon_2_", null);
        
        capsLeaguePlayer = pref.getBoolean(Constants.CONFIG_KEY_CAPS_LEAGUE_PLAYER, false);
    }
    
    /**
     * Writes every persisted field in one editor and commits synchronously. It runs from onStop,
     * exit and the league access toggles, so a value changed through a setter is saved at the next
     * of those.
     */
    public void setConfig() {
    	
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putBoolean(Constants.CONFIG_KEY_SOUND_ENABLE, soundEnable);
        editor.putInt(Constants.CONFIG_LAST_LEVEL_SELECTED, lastLevelSel);
        editor.putString(Constants.CONFIG_LAST_REPLAY_DIR_SELECTED, lastReplayDirSel);
        editor.putBoolean(Constants.CONFIG_ISCONNECTED, isConnected);
        
        editor.putInt(Constants.CONFIG_PLAYERS_NUM, getNumberOfPlayers());
        editor.putInt(Constants.CONFIG_LAUNCHES_NUM, getNumberOfLaunches());
        editor.putInt(Constants.CONFIG_LAPS_NUM, getNumberOfLaps());
        
        editor.putString("cap_icon_body_1_", capIconBody1Path);
        editor.putString("cap_icon_body_2_", capIconBody2Path);
        
        editor.putString("cap_text_body_", capTextBodyPath);
        editor.putString("cap_text_body_grid_sp", capTextBodyGridSPPath);
        
        editor.putString("cap_icon_print_1_", capIconPrint1Path);
        editor.putString("cap_icon_print_2_", capIconPrint2Path);
        
        editor.putString("cap_text_print_", capTextPrintPath);
        editor.putString("cap_text_print_grid_sp", capTextPrintGridSPPath);
        
        editor.putString("circuit_icon_1_", circuitIcon1Path);
        editor.putString("circuit_icon_2_", circuitIcon2Path);
        
        editor.putBoolean(Constants.CONFIG_KEY_CAPS_LEAGUE_PLAYER, capsLeaguePlayer);
        
        // Commit the edits!
        editor.commit();
    }
    
    /**
     * Returns the locale captured when getConfig ran.
     */
    public Locale getLoacale() {
		return loacale;
	}
    
    /**
	 * @return the numberOfLaps
	 */
	public int getNumberOfLaps() {
		return numberOfLaps;
	}

	/**
	 * @param numberOfLaps the numberOfLaps to set
	 */
	public void setNumberOfLaps(int numberOfLaps) {
		this.numberOfLaps = numberOfLaps;
	}

	/**
	 * @return the numberOfLaunches
	 */
	public int getNumberOfLaunches() {
		return numberOfLaunches;
	}

	/**
	 * @param numberOfLaunches the numberOfLaunches to set
	 */
	public void setNumberOfLaunches(int numberOfLaunches) {
		this.numberOfLaunches = numberOfLaunches;
	}
    
    /**
	 * @param numberOfPlayers the numberOfPlayers to set
	 */
	public void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}

	/**
	 * @return the numberOfPlayers
	 */
	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}

	/**
	 * @return the isConnected
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * @param isConnected the isConnected to set
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public String getPlayFile() {
		return playFile;
	}
	
	public String getPlayFileOrigem() {
		return playFileOrigem;
	}
	
	public void setPlayFile(String playFile) {
		this.playFile = playFile;
	}
    
    /**
	 * @return the lastLevelSel
	 */
	public int getLastLevelSel() {
		return lastLevelSel;
	}

	/**
	 * @param lastLevelSel the lastLevelSel to set
	 */
	public void setLastLevelSel(int lastLevelSel) {
		this.lastLevelSel = lastLevelSel;
	}
	
	/**
	 * Returns the boxed flag, which the shown code always keeps non-null.
	 */
	public Boolean isSoundEnable() {
		return soundEnable;
	}
	
	
	public void disableSound() {
		soundEnable = false;
	}

	@Override
	public void onPause() {
		// Ads are paused before super.onPause and resumed after super.onResume, so they run only
		// while the activity itself is active.
		pauseAds();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeAds();
		// When the lost-focus screen is active on resume, the standby panel is shown and a flag is
		// set; posUpdate then hides the panel again after a few frames.
		if(screenTransitionControl.isLostFocusScreenActive()) {
			onResumeHideStandByPanel = true;
			View panel = this.getStandByPanel();
			if(panel != null)
				panel.setVisibility(View.VISIBLE);
		}
		// Reapplies the stored sound preference to the game, if one exists.
		checkSound();
	}
	
	public void checkSound() {
		// Returns without effect while getApp() is null.
		GameApp gameApp = getApp();
        if(gameApp != null) {
			if(this.isSoundEnable())
				gameApp.enableSound();
			else
				gameApp.disableSound();
        }
	}
	
	public void enableSound() {
		soundEnable = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saves the settings every time the activity stops, so changes survive even when exit() is
		// never reached.
		setConfig();
	}
	
	/**
	 * Each ad is checked for null because ads are injected late and clearAds nulls them.
	 */
	private void pauseAds() {
        if(adView1 != null)
        	adView1.pause();
        
        if(adView2 != null)
        	adView2.pause();
        
        if(adView3 != null)
        	adView3.pause();
	}
	
	private void resumeAds() {
        if(adView1 != null) 
        	adView1.resume();
        
        if(adView2 != null)
        	adView2.resume();
        
        if(adView3 != null)
        	adView3.resume();
	}
	
	/**
	 * Saves settings first, then releases the ads and the session manager, and only then closes
	 * the app. onDestroy repeats clearAds and dispose, which skip fields already nulled here.
	 */
	public void exit() {
		setConfig();
		clearAds();
    	dispose();
		this.closeApp();
    }
	
	@Override
	public void onDestroy() {
		// If we have adViews
	    clearAds();
	    dispose();
	    super.onDestroy();
	}
	
	/**
	 * Each ad is detached from its parent before destroy, and the field is then nulled so a second
	 * call, from exit and then onDestroy, finds nothing to release.
	 */
	private void clearAds() 
    {
		if(adView1 != null) {
	        // Call the destroy method on the adView
        	ViewGroup parent = (ViewGroup) adView1.getParent();
	        if(parent != null)
	        	parent.removeView(adView1);
	        adView1.destroy();
	        adView1 = null;
		}
		
		if(adView2 != null) {
	        // Call the destroy method on the adView
			ViewGroup parent = (ViewGroup) adView2.getParent();
			if(parent != null)
				parent.removeView(adView2);
	        adView2.destroy();
	        adView2 = null;
	    }
		
		if(adView3 != null) {
	        // Call the destroy method on the adView
			ViewGroup parent = (ViewGroup) adView3.getParent();
			if(parent != null)
				parent.removeView(adView3);
	        adView3.destroy();
	        adView3 = null;
	    }
    }
	
	public GameStateManagerAndroid getGameStateManager() {
		return gameStateManager;
	}
	

	public SecurityManagerGame getSecurityManagerGame() {
		return securityManager;
	}
	
	public ScreenTransitionControl getScreenTransitionControl() {
		return screenTransitionControl;
	}
    
	@Override
    public void onBackPressed() {
		// Back opens the exit dialog through the transition control instead of finishing the
		// activity directly.
		this.getScreenTransitionControl().showExitDlg();
    }
    
    @Override
    public void onTouch(String name, TouchEvent evt, float tpf) {

        // Only KEY_UP of the escape mapping opens the exit dialog; any other event type falls
        // through the switch.
        if (name.equals(ESCAPE_EVENT)) {
            switch (evt.getType()) {
                case KEY_UP:
                	this.getScreenTransitionControl().showExitDlg();
                    break;
            }

        }
    }

    private void getDisplayData()
    {
    	// Display.getSize reports the area available to the app, which can leave out system
    	// decorations.
    	Display display = getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	
    	screenWidth = size.x;
    	screenHeight = size.y;
    	
    }
    
    public int getScreenWidth() {
    	return screenWidth;
    }
    
    public int getScreenHeight() {
    	return screenHeight;
    }

    /**
     * Shared pattern for every show method. The instance is created on the first call and returned
     * early while it is visible. It is shown only when no fragment is registered under its tag. An
     * IllegalStateException from show, as happens after the activity's state is saved, is logged
     * and answered with onBackToOrigem.
     */
    public void showExitDialog(){
    	if(exitDialog == null){
    		exitDialog = ExitDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(exitDialog.isVisible())
    			return;
    	}
    	// The tag lookup also catches a fragment the manager restored after recreation, which this
    	// field does not reference and whose isVisible was never checked.
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("exit_dialog");
		if (prev == null) {
		    try {
				exitDialog.show(getSupportFragmentManager(), "exit_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				exitDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the replay dialog under "replay_dialog".
     */
    public void showReplayDialog(){
    	if(replayDialog == null){
    		replayDialog = ReplayDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(replayDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("replay_dialog");
		if (prev == null) {
		    try {
				replayDialog.show(getSupportFragmentManager(), "replay_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				replayDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern. The replay file is handed to the dialog through its three-argument show
     * overload.
     */
    public void showSaveAsDialog(File replayFile){
    	if(saveAsDialog == null){
    		saveAsDialog = SaveAsDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(saveAsDialog.isVisible())
    			return;
    	}
    	
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("save_as_dialog");
		if (prev == null) {
		    try {
				saveAsDialog.show(getSupportFragmentManager(), "save_as_dialog", replayFile);
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				saveAsDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the open dialog under "open_dialog".
     */
    public void showOpenDialog(){
    	if(openDialog == null){
    		openDialog = OpenDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(openDialog.isVisible())
    			return;
    	}
    	
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("open_dialog");
		if (prev == null) {
		    try {
				openDialog.show(getSupportFragmentManager(), "open_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				openDialog.onBackToOrigem();
			}
		}
    }

    /**
     * Same show pattern, for the info dialog under "info_dialog".
     */
    public void showInfoDialog(){
    	if(infoDialog == null){
    		infoDialog = InfoDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(infoDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("info_dialog");
		if (prev == null) {
		    try {
				infoDialog.show(getSupportFragmentManager(), "info_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				infoDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the config dialog under "config_dialog".
     */
    public void showConfigDialog(){
    	if(configDialog == null){
    		configDialog = ConfigDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(configDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("config_dialog");
		if (prev == null) {
		    try {
				configDialog.show(getSupportFragmentManager(), "config_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				configDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the cap config dialog under "config_cap_dialog".
     */
    public void showConfigCapDialog(){
    	if(configCapDialog == null){
    		configCapDialog = ConfigCapDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(configCapDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("config_cap_dialog");
		if (prev == null) {
		    try {
				configCapDialog.show(getSupportFragmentManager(), "config_cap_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				configCapDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * When the field is null, for example after recreation, it falls back to the fragment
     * registered under the tag and caches it. It returns null if neither exists.
     */
    public ConfigCapDialogFragment getConfigCapDialog() {
		if(configCapDialog == null){
			configCapDialog = (ConfigCapDialogFragment) this.getSupportFragmentManager().findFragmentByTag("config_cap_dialog");
		}
    	return configCapDialog;
    }

    /**
     * Same show pattern, for the circuit config dialog under "config_circuit_dialog".
     */
    public void showConfigCircuitDialog(){
    	if(configCircuitDialog == null){
    		configCircuitDialog = ConfigCircuitDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(configCircuitDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("config_circuit_dialog");
		if (prev == null) {
		    try {
				configCircuitDialog.show(getSupportFragmentManager(), "config_circuit_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				configCircuitDialog.onBackToOrigem();
			}
		}
    }
    

    /**
     * Same show pattern, for the game config dialog under "game_config_dialog".
     */
    public void showGameConfigDialog(){
    	if(gameConfigDialog == null){
    		gameConfigDialog = GameConfigDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(gameConfigDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("game_config_dialog");
		if (prev == null) {
		    try {
				gameConfigDialog.show(getSupportFragmentManager(), "game_config_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				gameConfigDialog.onBackToOrigem();
			}
		}
    }
    /**
     * Same lookup fallback as getConfigCapDialog, under "config_circuit_dialog".
     */
    public ConfigCircuitDialogFragment getConfigCircuitDialog() {
		if(configCircuitDialog == null){
			configCircuitDialog = (ConfigCircuitDialogFragment) this.getSupportFragmentManager().findFragmentByTag("config_circuit_dialog");
		}
    	return configCircuitDialog;
    }
    
    /**
     * Same lookup fallback as getConfigCapDialog, under "game_config_dialog".
     */
    public GameConfigDialogFragment getGameConfigDialog() {
		if(gameConfigDialog == null){
			gameConfigDialog = (GameConfigDialogFragment) this.getSupportFragmentManager().findFragmentByTag("game_config_dialog");
		}
    	return gameConfigDialog;
    }

    /**
     * Swaps the dialog registered under frgTAG for the image selection screen in one transaction.
     * The back stack entry is named frgTAG, so pressing back restores that dialog. The fragment
     * under frgTAG must exist and implement ConfigDlg, because it is cast and handed to the
     * selection screen as the dialog to report back to.
     */
    public void showImagesSelectionFragment(String frgTAG, String restURL, FilesListInfo filesListInfo){
    	if(imagesSelectionFragment == null){
    		imagesSelectionFragment = ImagesSelectionFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    	}else{
    		if(imagesSelectionFragment.isVisible())
    			return;
    	}
    	
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("image_selection_screen");
		if (prev == null) {
			// The file list is set before the commit so the selection screen already has its data
			// when it is attached.
			imagesSelectionFragment.setFilesListInfo(restURL, filesListInfo);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			DialogFragment dlgRef = (DialogFragment) getSupportFragmentManager().findFragmentByTag(frgTAG);
			imagesSelectionFragment.setConfigDlg((ConfigDlg)dlgRef);
			transaction.
			remove(dlgRef).
			add(imagesSelectionFragment, "image_selection_screen").
            addToBackStack(frgTAG).
            commit();
		}
    }

    /**
     * Same lookup fallback, under "image_selection_screen"; the detail grids in onItemSelected
     * rely on it.
     */
    public ImagesSelectionFragment getImagesSelectionFragment() {
    	if(imagesSelectionFragment == null){
    		imagesSelectionFragment = (ImagesSelectionFragment) this.getSupportFragmentManager().findFragmentByTag("image_selection_screen");
    	}
    	return imagesSelectionFragment;
    }
    
    /**
     * Same show pattern, for the in-game exit dialog under "game_exit_dialog".
     */
    public void showExitGameDialog(){
    	if(exitGameDialog == null){
    		exitGameDialog = ExitGameDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(exitGameDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("game_exit_dialog");
		if (prev == null) {
		    try {
				exitGameDialog.show(getSupportFragmentManager(), "game_exit_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				exitGameDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Replaces the image selection screen with the agreement dialog, under a back stack entry
     * named after the selection screen. It depends on imagesSelectionFragment having been set,
     * because that fragment is removed in the same transaction.
     */
    public void showIntersticialAgreementDialog(){
    	if(intersticialAgreementDialog == null){
    		intersticialAgreementDialog = IntersticialAgreementDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(intersticialAgreementDialog.isVisible())
    			return;
    	}
    	
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("intersticial_agreement_dialog");
		if (prev == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			transaction.
				remove(imagesSelectionFragment).
                add(intersticialAgreementDialog, "intersticial_agreement_dialog").
                addToBackStack("image_selection_screen").commit();
		}
    }
    
    /**
     * synchronized on the activity, so this method, showShareDlg, showDonationDlg, showTOSAndPP
     * and loadConfigFiles never run their lazy creation and checks at the same time.
     */
    synchronized public void showCapsLeagueAgreement(){
    	if(capsLeagueAgreementDialog == null){
    		capsLeagueAgreementDialog = CapsRacingLeagueAgreementDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(capsLeagueAgreementDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("caps_racing_league_agreement_dialog");
		if (prev == null) {
		    try {
		    	capsLeagueAgreementDialog.show(getSupportFragmentManager(), "caps_racing_league_agreement_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				capsLeagueAgreementDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the share dialog under "caps_racing_share_dialog".
     */
    synchronized public void showShareDlg(){
    	if(shareDialog == null){
    		shareDialog = CapsRacingShareDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(shareDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("caps_racing_share_dialog");
		if (prev == null) {
		    try {
				shareDialog.show(getSupportFragmentManager(), "caps_racing_share_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				shareDialog.onBackToOrigem();
			}
		}
    }
    
    /**
     * Same show pattern, for the donation dialog under "caps_racing_donation_dialog".
     */
    synchronized public void showDonationDlg(){
    	if(donationDialog == null){
    		donationDialog = CapsRacingDonationDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeDlg);
    	}else{
    		if(donationDialog.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("caps_racing_donation_dialog");
		if (prev == null) {
		    try {
				donationDialog.show(getSupportFragmentManager(), "caps_racing_donation_dialog");
			} catch (IllegalStateException e) {
				Log.i(TAG, e.getMessage(), e);
				donationDialog.onBackToOrigem();
			}
		}
    }
    
	/**
	 * Points the web viewer at the terms and privacy resource, then swaps it in for the dialog
	 * under dlgPrevTAG, with a back stack entry named dlgPrevTAG so back returns to that dialog.
	 */
	synchronized public void showTOSAndPP(String dlgPrevTAG){
    	if(webPageViewerDialogFragment == null){
    		webPageViewerDialogFragment = WebPageViewerDialogFragment.newInstance(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    	}else{
    		if(webPageViewerDialogFragment.isVisible())
    			return;
    	}
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("caps_racing_tos_and_pp_dialog");
		if (prev == null) {
			webPageViewerDialogFragment.setURL(Constants.REST_RESOURCE_TOS_AND_PP);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			DialogFragment dlgPrev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dlgPrevTAG);
			transaction.
				remove(dlgPrev).
                add(webPageViewerDialogFragment, "caps_racing_tos_and_pp_dialog").
                addToBackStack(dlgPrevTAG).commit();
		}
    }
	

    @Override
    public void layoutDisplay() {
        // Builds the initial screen layout through the transition control.
        screenTransitionControl.getInitLayout(this);
    }

    @Override
    public void removeSplashScreen() {
        screenTransitionControl.removeSplashScreen();
    }
	
	public FrameLayout.LayoutParams getLpFrameLayout() {
		return lpFrameLayout;
	}
	
	public void deactiveGameView() {
		// Alpha 0 keeps the GL surface in the layout but makes it transparent, instead of removing
		// it. Both panels are hidden as well.
		GLSurfaceView glSurfaceView = getViewJME();
		if(glSurfaceView != null)
			glSurfaceView.setAlpha(0);
		rlAdViewGame.setVisibility(View.INVISIBLE);
		standByPanel.setVisibility(View.INVISIBLE);
	}
	
	public void activeGameView() {
		GLSurfaceView glSurfaceView = getViewJME();
		if(glSurfaceView != null)
			glSurfaceView.setAlpha(1);
		rlAdViewGame.setVisibility(View.VISIBLE);
		standByPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the game surface while the ad container stays hidden and the standby panel stays
	 * visible.
	 */
	public void activeGameViewInBackground() {
		GLSurfaceView glSurfaceView = getViewJME();
		if(glSurfaceView != null) {
			glSurfaceView.setVisibility(View.VISIBLE);
			glSurfaceView.setAlpha(1);
		}
		rlAdViewGame.setVisibility(View.INVISIBLE);
		standByPanel.setVisibility(View.VISIBLE);
	}
	
	public boolean isAdView1Open() {
		return adView1Open;
	}

	public boolean isAdView2Open() {
		return adView2Open;
	}
	
	public AdView getAdView1() {
		return adView1;
	}
	
	public AdView getAdView2() {
		return adView2;
	}
	
	public int getAdView1Visible() {
		return adView1Visible;
	}

	public int getAdView2Visible() {
		return adView2Visible;
	}
	
	public boolean isAdView3Open() {
		return adView3Open;
	}
	
	public AdView getAdView3() {
		return adView3;
	}

	public int getAdView3Visible() {
		return adView3Visible;
	}
	
	public View getStandByPanel() {
		return standByPanel;
	}
	
	public View getGameView() {
		return getViewJME();
	}
	
	public int getMaxEnableLevelIDX() {
		return maxEnableLevelIDX;
	}
	
	@Override
	public void initialize() {

		// The game app is dereferenced without a null check, so getApp() must already return an
		// instance when initialize runs.
		GameApp gameApp = getApp();

        // The ready listener is registered before startLevel so the level's ready callback finds
        // it in place.
        setGameMenuListeners();
        
        // The grid texture paths come from preferences or earlier edits and may be null when
        // nothing was stored.
        TexturePathVO textPathVO = new TexturePathVO();
        
        textPathVO.setCapTextBodyGridPath(this.getCapTextBodyGridSPPath());
        textPathVO.setCapTextPrintGridPath(this.getCapTextPrintGridSPPath());
        
        gameApp.startLevel(1, -1, false, textPathVO);

	}
	
	private void setGameMenuListeners() {

		// Built once and posted on every ready callback. The callback can arrive off the UI
		// thread, which is why the task goes through runOnUiThread.
		final TaskExeGameMenuListener taskExeGameMenuListener = new TaskExeGameMenuListener(this);

        GameApp gameApp = getApp();
		if(gameApp != null) {
			BaseLevel levelPrincipal = gameApp.getLevel();
			levelPrincipal.setOnReadyToPlayListener(new Callback<BaseLevel>() {
                @Override
                public void execute(BaseLevel object) {
                	Level.this.runOnUiThread(taskExeGameMenuListener);
                }
            });
		}
	}
	
	/**
	 * Set by onResume and consumed by posUpdate to hide the standby panel a few frames after
	 * resuming.
	 */
	private boolean onResumeHideStandByPanel = false;
	private int countToShowLostFocusScreen = 0;
	@Override
	public void preUpdate() {
		// The result of check() is discarded; the call runs only for its effects inside the state
		// manager.
		if(gameStateManager.check()) {
		}
	}
	
	@Override
	public void posUpdate() {
		// Counts update frames only while both conditions hold. Trace: counts 1, 2 and 3 do
		// nothing; at 4, which is > 3, the flag and counter reset and the hide task is posted, so
		// it waits four frames. If the lost-focus screen turns inactive first, the counter keeps
		// its value.
		if(onResumeHideStandByPanel && screenTransitionControl.isLostFocusScreenActive()) {
			countToShowLostFocusScreen++;
			if(countToShowLostFocusScreen > 3) {
				onResumeHideStandByPanel = false;
				countToShowLostFocusScreen = 0;
				this.runOnUiThread(taskHideStandbyPainel);
			}
		}
	}
	
	public MainMenuFragment getMainMenu() {
		return mainMenu;
	}
	
	public void pauseAllSounds() {
		// Pauses all engine audio when a game app exists, and does nothing otherwise.
		GameApp gameApp = getApp();
        if(gameApp != null) {
        	AudioRenderer ar = gameApp.getAudioRenderer();
        	ar.pauseAll();
		}
	}

	public void setAdView1Visible(int adViewVisible) {
		this.adView1Visible = adViewVisible;
	}

	public void setAdView2Visible(int adViewVisible) {
		this.adView2Visible = adViewVisible;
	}
	
	public void checkAdView1Visibility() {
		// Posts the show task whenever the ad is not VISIBLE (0). When it is already VISIBLE, it
		// still posts on KitKat and later. Example: VISIBLE on API 18 posts nothing, while VISIBLE
		// on API 19 posts again.
		int currentapiVersion = Build.VERSION.SDK_INT;
		if(adView1Visible != 0) {
			this.runOnUiThread(adView1CheckVisibilityThreadAux);
		} else if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			this.runOnUiThread(adView1CheckVisibilityThreadAux);
		}
	}
	
	public void checkAdView2Visibility() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if(adView2Visible != 0) {
			this.runOnUiThread(adView2CheckVisibilityThreadAux);
		} else if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			this.runOnUiThread(adView2CheckVisibilityThreadAux);
		}
	}
	
	public void checkAdView1Hide() {
		// Posts the hide task only when the stored state is not GONE; the task itself decides what
		// to change.
		if(adView1Visible != View.GONE) {
			this.runOnUiThread(adView1CheckHideThreadAux);
		}
	}
	
	public void checkAdView2Hide() {
		if(adView2Visible != View.GONE) {
			this.runOnUiThread(adView2CheckHideThreadAux);
		}
	}

	public void setAdView3Visible(int adViewVisible) {
		this.adView3Visible = adViewVisible;
	}
	
	/**
	 * Same rule as checkAdView1Visibility, for the third ad.
	 */
	public void checkAdView3Visibility() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if(adView3Visible != 0) {
			this.runOnUiThread(adView3CheckVisibilityThreadAux);
		} else if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
			this.runOnUiThread(adView3CheckVisibilityThreadAux);
		}
	}
	
	/**
	 * Same rule as checkAdView1Hide, for the third ad.
	 */
	public void checkAdView3Hide() {
		if(adView3Visible != View.GONE) {
			this.runOnUiThread(adView3CheckHideThreadAux);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// The session manager sees the result first, then the superclass, then the main menu. A
		// share request code additionally reports the share, whatever the response code.
		if(msm != null)
			msm.handleActivityResult(requestCode, responseCode, intent);
		
		super.onActivityResult(requestCode, responseCode, intent);
		
		if(mainMenu != null)
			mainMenu.onActivityResult(requestCode, responseCode, intent);
		
		// result of the share screen
	    if ( requestCode == Constants.REQ_CODE_SHARE)
	        regShare();
	}
	
	/**
	 * Posts a fire-and-forget JSON body such as {"locale":"en_US"} from the default locale. Both
	 * listeners are empty, so success and failure are both ignored.
	 */
	private void regShare() {
		
		String url = Constants.REST_RESOURCE_SHARE;
		RequestQueue queue = getRequestQueue();
		
		JSONObject dataInput;
		try {
			dataInput = new JSONObject();
			dataInput.put("locale", Locale.getDefault().toString());

			JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.POST, url, dataInput, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			
			queue.add(jsObjRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any pending config request, then GETs the lists from url. Volley delivers the
	 * response on the main thread. A non-empty list is stored on the dialog under dialogTAG, the
	 * dialog is re-enabled, and configDlgSetup may press a button. An empty list re-enables the
	 * dialog and shows the failure toast without closing it.
	 */
	public synchronized void loadConfigFiles(final ConfigDlgSetup configDlgSetup, String url, final String dialogTAG) {

		if(getConfigFilesRequest != null)
			getConfigFilesRequest.cancel();
		
		RequestQueue queue = getRequestQueue();
		
		JSONObject request = new JSONObject();
		JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.GET, url, request, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ConfigItemDlg configItemDlg = null;
				try {
					ConfigFilesLists configFilesLists = null;
					
					// Jackson jr binds the response JSON onto ConfigFilesLists. Parse errors, a
					// missing dialog or a null list all end up in the catch below.
					configFilesLists = JSON.std.beanFrom(ConfigFilesLists.class, response.toString());
					
					configItemDlg = ((ConfigItemDlg)getSupportFragmentManager().
						findFragmentByTag(dialogTAG));
					
					if(configFilesLists.getConfigurationsList().size() > 0) {
						configItemDlg.setConfigFilesLists(configFilesLists);
						configItemDlg.enableConfigDlg();
						if(configDlgSetup != null)
							configDlgSetup.pressButton();
					} else {
						configItemDlg.enableConfigDlg();
						handleConfigLoadFailure(false, dialogTAG);
					}
				} catch (Exception e) {
					// configItemDlg is null when the failure happened before or during the tag
					// lookup, so the dialog is re-enabled only if it was found.
					if(configItemDlg != null)
						configItemDlg.enableConfigDlg();
					handleConfigLoadFailure(false, dialogTAG);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ConfigItemDlg configItemDlg = ((ConfigItemDlg)getSupportFragmentManager().
						findFragmentByTag(dialogTAG));
					if(configItemDlg != null)
						configItemDlg.enableConfigDlg();
					handleConfigLoadFailure(false, dialogTAG);
			}
		});
		
		// Kept so the next call can cancel it; Volley does not deliver a response to a cancelled
		// request.
		getConfigFilesRequest = jsObjRequest;
		queue.add(jsObjRequest);
	}
	
	/**
	 * Single-argument form that also closes the dialog.
	 */
	public void handleConfigLoadFailure(String dialogTAG) {
		handleConfigLoadFailure(true, dialogTAG);
	}
	
	/**
	 * With closeDlg true, the dialog under dialogTAG is dismissed and the main menu panel
	 * re-animated. If dismiss throws, it returns before the toast. Otherwise the failure toast is
	 * always shown, and the dialog stays open when closeDlg is false.
	 */
	public void handleConfigLoadFailure(boolean closeDlg, String dialogTAG) {
		DialogFragment frg = ((DialogFragment)getSupportFragmentManager().
				findFragmentByTag(dialogTAG));
		if(closeDlg) {
			if(frg != null)
				try {
					frg.dismiss();
				} catch (Throwable e) {
					return;
				}
			
			MainMenuFragment mm = getMainMenu();
			if(mm != null)
				ScreenAnimations.animLoadPanelWidgets(mm);

		}
	    ScreenFactory.showToast(R.string.msg_0000034, this, Toast.LENGTH_SHORT);
	}
	
	public void login() {
		if(mainMenu != null)
			mainMenu.login();
	}
	
	public void updateLeaderBoard() {
		// Needs both a game app and a main menu; otherwise nothing is submitted.
		GameApp game = this.getApp();
		if(game != null && this.mainMenu != null) {
			BaseLevel level = game.getLevel();
			if(level != null) {
				LogicVO cfg = level.getLogicCfg();
				if(cfg != null) {
					Map<Integer, List<PlayerScore>> sm = cfg.mapScoreList;
					if(null!=sm && sm.size()>0){
						Iterator<Map.Entry<Integer, List<PlayerScore>>> it = sm.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<Integer, List<PlayerScore>> e = it.next();
							// Only the first entry of each list is submitted, so each list must be
							// non-empty and Constants.leaderBoardId must resolve each key.
							// Example: key 2 whose first PlayerScore totals 150 submits 150 to the
							// board looked up with 2.
							int score = e.getValue().get(0).getTotalPoints();
							mainMenu.updateLeaderBoard(Constants.leaderBoardId.get(e.getKey().intValue()), score);
						}
					}
				}
			}
		}
	}

	public void setFrameLayoutParameter(FrameLayout.LayoutParams lpFrameLayout) {
		this.lpFrameLayout = lpFrameLayout;
	}
	
	public FrameLayout.LayoutParams getFrameLayoutParameter() {
		return lpFrameLayout;
	}

	public void setStandByPanel(View standByPanel) {
		this.standByPanel = standByPanel;
	}

	public void setAdView2(AdView adView2) {
		this.adView2 = adView2;
	}

	public void setRLAdViewGame(RelativeLayout rlAdView) {
		this.rlAdViewGame = rlAdView;
		
	}
	
	public RelativeLayout getRLAdViewGame() {
		return this.rlAdViewGame;
		
	}

	public void setAdView1Open(boolean open) {
		this.adView1Open = open;
	}

	public void setAdView2Open(boolean open) {
		this.adView2Open = open;
	}

	public void setAdView1(AdView adView1) {
		this.adView1 = adView1;
	}

	public String getLastReplayDirSel() {
		return lastReplayDirSel;
	}

	public void setLastReplayDirSel(String lastReplayDirSel) {
		this.lastReplayDirSel = lastReplayDirSel;
	}
	
	public void setGameReplayButton(ImageView image) {
		this.gameReplayButton = image;
	}
	
	public void setGamePlayButton(ImageView image) {
		this.gamePlayButton = image;
	}
	
	public ImageView getGamePlayButton() {
		return this.gamePlayButton;
	}
	
	public void setGameTitleText(TextView titleText) {
		this.gameTitleTex = titleText;
	}

	public ImageView getGameReplayButton() {
		return gameReplayButton;
	}

	public TextView getGameTitleText() {
		return gameTitleTex;
	}
	
	/**
	 * The replay button must have been injected through setGameReplayButton before this call.
	 */
	public void hideGameButtons() {
		getGameReplayButton().setVisibility(View.GONE);
		getScreenTransitionControl().hideReplayTitle();
	}
	
	public void setGamePauseBackground(FrameLayout pauseBackground) {
		this.pauseBackground = pauseBackground;
	}

	public FrameLayout getGamePauseBackground() {
		return pauseBackground;
	}

	public void setAdView3(AdView adView3) {
		this.adView3 = adView3;
	}

	public void setAdView3Open(boolean adViewOpen) {
		this.adView3Open = adViewOpen;
	}

	
	public MultiplayerSessionManager getMsm() {
		return msm;
	}
	
	/**
	 * Nulls the manager after dispose, so the second call from exit and then onDestroy does
	 * nothing.
	 */
	private void dispose() {
		if(msm != null) {
			msm.dispose();
			msm = null;
		}
	}

	public void setCanShowAds0(boolean canShow) {
		canShowAds0 = canShow;
	}
	
	public boolean canShowAds0() {
		return this.canShowAds0;
	}

	/**
	 * Puts the item's prefixes, sizes and index range into arguments, then replaces the detail
	 * container inside the image selection screen. If that screen cannot be found, the new grid
	 * fragment is discarded.
	 */
	@Override
	public void onItemSelected(HttpContent.HttpItem httpItem) {
		Bundle arguments = new Bundle();
		arguments.putString("item_id", httpItem.id);
		arguments.putString("file_prefix_1", httpItem.filePrefix1);
		arguments.putString("file_size_1", httpItem.size1);
		arguments.putString("file_prefix_2", httpItem.filePrefix2);
		arguments.putString("file_size_2", httpItem.size2);
		arguments.putString("file_prefix_3", httpItem.filePrefix3);
		arguments.putString("file_size_3", httpItem.size3);
		arguments.putString("file_prefix_4", httpItem.filePrefix4);
		arguments.putString("file_size_4", httpItem.size4);
		arguments.putInt("file_idx_init", httpItem.fileIdxInit);
		arguments.putInt("file_idx_end", httpItem.fileIdxEnd);
	    ImageGridFragment fragment = new ImageGridFragment();
		fragment.setArguments(arguments);
		
		ImagesSelectionFragment imgSel = getImagesSelectionFragment();
		if(imgSel != null) {
			FragmentManager frm = imgSel.getChildFragmentManager();
		    frm.beginTransaction().replace(R.id.itemselectview_detail_container, fragment,
		    		"cap_body_color_grid_cell").commit();
		}
	}

	/**
	 * Same replacement, built from file metadata. fileInfoList must hold at least four entries,
	 * because indices 0 to 3 fill suffixes 1 to 4. item_id is one-based: idx 0 becomes "1".
	 */
	@Override
	public void onItemSelected(Integer idx, String restURL, FilesCollectionInfo filesCollectionInfo,
			List<FileInfo> fileInfoList, ConfigDlg configDlg) {

		Bundle arguments = new Bundle();
		arguments.putString("item_id", String.valueOf(idx + 1));

		FileInfo fileInfo = fileInfoList.get(0);
		arguments.putString("file_url_repository", restURL);
		arguments.putString("file_prefix_1", fileInfo.getFilePrefix());
		arguments.putString("file_size_1", fileInfo.getSize());
		arguments.putString("file_ext_1", fileInfo.getExt());
		
		fileInfo = fileInfoList.get(1);
		arguments.putString("file_prefix_2", fileInfo.getFilePrefix());
		arguments.putString("file_size_2", fileInfo.getSize());
		arguments.putString("file_ext_2", fileInfo.getExt());
		
		fileInfo = fileInfoList.get(2);
		arguments.putString("file_prefix_3", fileInfo.getFilePrefix());
		arguments.putString("file_size_3", fileInfo.getSize());
		arguments.putString("file_ext_3", fileInfo.getExt());
		
		fileInfo = fileInfoList.get(3);
		arguments.putString("file_prefix_4", fileInfo.getFilePrefix());
		arguments.putString("file_size_4", fileInfo.getSize());
		arguments.putString("file_ext_4", fileInfo.getExt());
		
		arguments.putInt("file_idx_init", filesCollectionInfo.getInitIDX());
		arguments.putInt("file_idx_end", filesCollectionInfo.getEndIDX());
		
	    ImageGridFragment fragment = new ImageGridFragment();
	    // The dialog is handed to the grid directly, while the rest travels in the arguments
	    // bundle.
	    fragment.setConfigDlg(configDlg);
		fragment.setArguments(arguments);
		
		ImagesSelectionFragment imgSel = getImagesSelectionFragment();
		if(imgSel != null) {
			FragmentManager frm = imgSel.getChildFragmentManager();
		    // Reuses the same child tag as the other overload, so replace swaps out any grid
		    // already shown from either path.
		    frm.beginTransaction().replace(R.id.itemselectview_detail_container, fragment,
		    		"cap_body_color_grid_cell").commit();
		}
	}
	
	public void setCapIconBody1Path(String capIconBody1Path) {
		this.capIconBody1Path = capIconBody1Path;
	}
	
	public String getCapIconBody1Path() {
		return capIconBody1Path;
	}
	
	public void setCapIconPrint1Path(String capIconPrint1Path) {
		this.capIconPrint1Path = capIconPrint1Path;
	}
	
	public String getCapIconPrint1Path() {
		return capIconPrint1Path;
	}
	
	public void setCircuitIcon1Path(String circuitIcon1Path) {
		this.circuitIcon1Path = circuitIcon1Path;
	}
	
	public String getCircuitIcon1Path() {
		return circuitIcon1Path;
	}
	
	public void setCapIconBody2Path(String capIconBody2Path) {
		this.capIconBody2Path = capIconBody2Path;
	}
	
	public String getCapIconBody2Path() {
		return capIconBody2Path;
	}
	
	public void setCapIconPrint2Path(String capIconPrint2Path) {
		this.capIconPrint2Path = capIconPrint2Path;
	}
	
	public String getCapIconPrint2Path() {
		return capIconPrint2Path;
	}
	
	public void setCircuitIcon2Path(String circuitIcon2Path) {
		this.circuitIcon2Path = circuitIcon2Path;
	}
	
	public String getCircuitIcon2Path() {
		return circuitIcon2Path;
	}

	public String getCapTextBodyPath() {
		return capTextBodyPath;
	}

	public void setCapTextBodyPath(String capTextBodyPath) {
		this.capTextBodyPath = capTextBodyPath;
	}

	public String getCapTextBodyGridSPPath() {
		return capTextBodyGridSPPath;
	}

	public void setCapTextPrintGridSPPath(String capTextPrintGridSPPath) {
		this.capTextPrintGridSPPath = capTextPrintGridSPPath;
	}

	public String getCapTextPrintPath() {
		return capTextPrintPath;
	}

	public void setCapTextPrintPath(String capTextPrintPath) {
		this.capTextPrintPath = capTextPrintPath;
	}
	
	public String getCapTextPrintGridSPPath() {
		return capTextPrintGridSPPath;
	}

	public void setCapTextBodyGridSPPath(String capTextBodyGridSPPath) {
		this.capTextBodyGridSPPath = capTextBodyGridSPPath;
	}
	
    /**
     * Changes a grid texture.
     * 
     * @param newCapTexture Name of the file where the texture will be saved.
     * @param defaulTextGridPath Asset path of the background grid texture
     * @param packFileHandler Handler of the downloaded image to draw over the grid
     * @return Path of the newly created file, or null
     */
    public String changeTextureGrid(String newCapTexture, String defaulTextGridPath,
    		PackFileHandler packFileHandler) {

    	// Stays null unless the PNG is fully written, so any failure, or a missing downloaded
    	// file, returns null.
    	String filePath = null;

    	// inMutable is needed because the Canvas below draws into the decoded grid. inScaled false
    	// keeps the asset's pixel size regardless of screen density.
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inScaled=false;
		opts.inMutable = true;
		
		Bitmap bitmapImage = null;
		try {
			// The asset stream is closed in finally even if decoding throws; an asset that fails
			// to open falls to the outer catch and returns null.
			InputStream gridStream = this.getAssets().open(defaulTextGridPath);
			try {
				bitmapImage = BitmapFactory.decodeStream(gridStream, null, opts);
			} finally {
				gridStream.close();
			}
			// Downloaded image to draw over the grid texture
	    	File fDownloaded = packFileHandler.getFile();

			// Without an existing downloaded file, nothing is drawn or written.
			if(fDownloaded != null && fDownloaded.exists()) {
	    		
	    	    FileInputStream downloadedStream = new FileInputStream(fDownloaded);
	    	    Bitmap imgToCopy;
	    	    try {
	    	    	imgToCopy = BitmapFactory.decodeStream(downloadedStream, null, opts);
	    	    } finally {
	    	    	downloadedStream.close();
	    	    }
	    		
	    		// The overlay is drawn at the top-left corner (0,0) with no Paint, and any part
	    		// beyond the grid bitmap is clipped.
	    		Canvas canvas = new Canvas(bitmapImage);
	    		canvas.drawBitmap(imgToCopy, 0, 0, null);
	    		GameDAOAndroid dao = getDao();
		        // Any existing file of that name is deleted first, so the output replaces it
		        // instead of being mixed with old data.
		        File f = new File(dao.getImagePath() + File.separator + newCapTexture + ".png");
				FileOutputStream out = null;
				try {
					if(f.exists()){
						f.delete();
					}
					out = new FileOutputStream(f);
					// out is closed here and again in finally; the second close is a no-op that
					// only guards the paths where an exception skipped this one.
					bitmapImage.compress(ConstantsCore.DEFAULT_COMPRESS_FORMAT, 70, out);
					out.close();
					filePath = f.getPath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return filePath;
	}
    
    /**
     * Returns the pack file's path when it exists, otherwise null.
     */
    public String checkPack(PackFileHandler packFileHandler) {
    	File fOri = packFileHandler.getFile();
        String strPath = null;
		if(fOri != null && fOri.exists()) {
        	strPath = fOri.getPath();
		}
    	return strPath;
    }
    
    /**
     * Resets a texture to the default grid texture.
     * 
     * @param newCapTexture Name of the file where the texture will be saved.
     * @param defaulTextGridPath Asset path of the default grid texture
     * @return Path of the newly created file, or null
     */
    public String resetTexture(String newCapTexture, String defaulTextGridPath) {
    	// Re-encodes the default grid asset to the named PNG, with no overlay; it returns null on
    	// any read or write failure.
    	String filePath = null;
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		// ARGB_4444 asks for 2 bytes per pixel instead of 4, which halves the memory of the
		// decoded grid at the cost of colour depth. The decoder treats it only as a preference.
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opts.inScaled=false;
		opts.inMutable = true;
		Bitmap bitmapImage = null;
		try {
			InputStream gridStream = this.getAssets().open(defaulTextGridPath);
			try {
				bitmapImage = BitmapFactory.decodeStream(gridStream, null, opts);
			} finally {
				gridStream.close();
			}
			GameDAOAndroid dao = getDao();
			// Same output naming as changeTextureGrid, so a reset overwrites a previously changed
			// texture.
			File f = new File(dao.getImagePath() + File.separator + newCapTexture + ".png");
			FileOutputStream out = null;
			try {
				if(f.exists()){
					f.delete();
				}
				out = new FileOutputStream(f);
				bitmapImage.compress(ConstantsCore.DEFAULT_COMPRESS_FORMAT, 70, out);
				out.close();
				filePath = f.getPath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePath;
	}
    
    public Boolean isCapsLeaguePlayer() {
		return capsLeaguePlayer;
	}
	
	public void setCapsLeaguePlayer(Boolean capsLeaguePlayer) {
		this.capsLeaguePlayer = capsLeaguePlayer;
	}
	
	public InterstitialAd getInterstitialAd1() {
		return interstitialAdView1;
	}
	
	public void setInterstitialAd1(InterstitialAd interstitialAdView1) {
		this.interstitialAdView1 = interstitialAdView1;
	}
	
	public void startCapsRacingLeagueApp() {
		
		// Race results travel as a Serializable extra, so the runtime object must be serializable.
		// The result comes back through onActivityResult with REQ_CODE_CAPS_RACING_LEAGUE. When no
		// game app exists, nothing is started.
		Intent it = new Intent(this, CapsRacingLeagueFragmentActivity.class);
		
		CapsRacing app = this.getApp();
		if(app != null) {
			it.putExtra("race_results",
	        		(Serializable) app.getLevel().getAllRaceMultiplayerResults());
			
			try {
				this.startActivityForResult(it, Constants.REQ_CODE_CAPS_RACING_LEAGUE);
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage(), e);
				// A failed launch is logged and reported to the user with a toast instead of
				// crashing.
				ScreenFactory.showToast(R.string.msg_0000119, this);
			}
		}
	}
	
	/**
	 * Saves at once so the revoked access survives even if onStop never runs.
	 */
	public void disableCapsLeagueAcess() {
		setCapsLeaguePlayer(false);
		this.setConfig();
	}
	
	/**
	 * Saves at once, like disableCapsLeagueAcess.
	 */
	public void enableCapsLeagueAcess() {
		setCapsLeaguePlayer(true);
		this.setConfig();
	}
	
	/**
	 * Asks the helper for its queue on each call, passing the security manager's TLS socket
	 * factory for HTTPS connections.
	 */
	public RequestQueue getRequestQueue() {
				return VolleyHttpHelper.
					getInstance(this, getSecurityManagerGame().getTLSSocketFactory()).
					getRequestQueue();
	}


	/**
	 * Returns the same engine surface as getGameView.
	 */
	public View getView() {
		return getViewJME();
	}

}
