/*
 * Shows the current circuit icon with a change button and an exit button, starting in a loading
 * state with both buttons disabled until the configuration file lists are available. onCreate
 * builds touch listeners that send presses through the host Level's screen transition control. A
 * press scales the button, and the finishing animation either dismisses the dialog and restores
 * the main menu widgets, or opens the image selection view for the "circuit" list. onCreateView
 * asks the Level for the file lists when none are held, and enableConfigDlg later hides the
 * loading panel and enables the buttons.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.capsracing.interfaces.ConfigItemDlg;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.managers.bitmaps.loader.HttpContent;
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;
import com.garbenia.games.capsracing.vo.FilesListInfo;
import com.garbenia.games.core.util.Callback;

public class ConfigCircuitDialogFragment extends DialogFragment implements
		ConfigDlg, ConfigItemDlg {
	
	/**
	 * Log tag used only when dismiss throws in the exit handler.
	 */
	private String TAG = "ConfigCircuitDialogFragment";

	private ImageView imgCircuit;
	private ImageView imgBtnExit;
	
	private OnTouchListener btnExitTouchListener;
	private OnTouchListener btnChangeTouchListener;
	
	private ConfigFilesLists configFilesLists;
	/**
	 * Reset to false in onCreate, onBackToOrigem and onDestroy; only setIntersticialAdShow turns
	 * it on.
	 */
	private boolean intersticialAdShow = false;

	public ConfigCircuitDialogFragment() {
		// Empty constructor required for DialogFragment
	}

	/**
	 * Create a new instance of ConfigCircuitDialogFragment with the given
	 * style and theme.
	 */
	public static ConfigCircuitDialogFragment newInstance(int style, int theme) {
		ConfigCircuitDialogFragment f = new ConfigCircuitDialogFragment();
		
		// Style and theme must be set before the dialog is created, so they are applied here
		// rather than after showing.
		f.setStyle(style, theme);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The host activity must be a Level; any other host makes this cast throw
	    // ClassCastException.
	    final Level level = (Level) getActivity();
	    intersticialAdShow = false;
	    
	    Callback<View> btnExitTouchCallback = new Callback<View>(){
	    	@Override
	    	public void execute(View target) {
	    		ScreenAnimations.animScaleBotton(ConfigCircuitDialogFragment.this, target.getId());
	    	}
	    };
	    
	    Callback<View> btnExitUnTouchCallback = new Callback<View>(){
	    	@Override
	    	public void execute(View v) {
	    		// When the touch animation ends, the dialog is dismissed. If dismiss throws, the
	    		// error is logged and onBackToOrigem is skipped. The finally block still unblocks
	    		// the transition control, so later touches are not left blocked.
	    		ScreenAnimations.animTouchBotton(ConfigCircuitDialogFragment.this, v.getId()).addListener(new AnimatorEndListener<Level>(level){
						@Override
						public void onAnimationEnd(Animator animation) {
							try{
								dismiss();
							}catch(Throwable t){
								Log.i(TAG, t.getMessage(), t);
								return;
							}finally{
								target.getScreenTransitionControl().unBlocked();
							}
							onBackToOrigem();
						}
	    		});
	    	}
	    };
	    
	    btnExitTouchListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		    	if (v.isClickable()){
		    		// Only clickable views forward events to touchBtn, which receives the scale
		    		// callback and the closing callback. Returning true consumes every event
		    		// either way.
		    		level.getScreenTransitionControl().touchBtn(v, event, btnExitTouchCallback, btnExitUnTouchCallback);
		    	}
		    	return true;
			}
	    };
	    
	    Callback<View> btnChangeTouchCallback = new Callback<View>(){
	    	@Override
	    	public void execute(View target) {
	    		ScreenAnimations.animScaleBotton(ConfigCircuitDialogFragment.this, target.getId());
	    	}
	    };

	    Callback<View> btnChangeUnTouchCallback = new Callback<View>(){
	    	@Override
	    	public void execute(View v) {
	    		ScreenAnimations.animTouchBotton(ConfigCircuitDialogFragment.this, v.getId()).addListener(new AnimatorEndListener<Level>(level){
						@Override
						public void onAnimationEnd(Animator arg0) {
							// The dialog is fetched from the Level instead of using this instance.
							// When the Level holds none, the transition control is only unblocked.
							// Otherwise the selection URL is Constants.URL_REST followed by the
							// repository of the loaded lists.
							ConfigCircuitDialogFragment dlg = level.getConfigCircuitDialog();
							
							if (dlg != null){
								
							    level.getScreenTransitionControl().showImageSelectionView("config_circuit_dialog", Constants.URL_REST+dlg.getRESTRepository(), dlg.getFilesListInfo("circuit"));

							}else {
								target.getScreenTransitionControl().unBlocked();								
							}
						}
	    		});
	    		
	    	}
	    };
	    
	    btnChangeTouchListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		    	if (v.isClickable()){
		    		level.getScreenTransitionControl().touchBtn(v, event, btnChangeTouchCallback, btnChangeUnTouchCallback);
		    	}

		    	return true;
			}
	    };
	    
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    final Level level = (Level) getActivity();

	    // Main menu widgets are animated away while the dialog is open; onBackToOrigem animates
	    // them back.
	    ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());
	    
        View v = inflater.inflate(R.layout.dialog_config_circuit_main, container, false);
	    
	    View layout = v.findViewById(R.id.loadingPanel);
	    RelativeLayout loadingPnl = (RelativeLayout)layout;
	    // The loading panel stays visible and both buttons stay disabled until enableConfigDlg
	    // runs.
	    loadingPnl.setVisibility(View.VISIBLE);

	    ImageView imgBtn = (ImageView)v.findViewById(R.id.imgBtnExit);
	    imgBtn.setEnabled(false);
	    
	    imgBtn.setOnTouchListener(btnExitTouchListener); 
		imgBtn.setClickable(true);
		imgBtnExit = imgBtn;

	    // Icon
	    imgCircuit = (ImageView)v.findViewById(R.id.imgCircuit);
	    // A null path leaves the layout's default image in place.
	    String fp = level.getCircuitIcon2Path();
	    if (fp != null){
	        Bitmap bmp=BitmapFactory.decodeFile(fp);
	        imgCircuit.setImageDrawable(new BitmapDrawable (getResources(),bmp)); 
	    }
		
	    // Texts
	    
	    Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
	    
	    TextView tv1 = (TextView)v.findViewById(R.id.configurationCircuitTitle);
	    tv1.setTypeface(tf);
	    
	    TextView tv2 = (TextView)v.findViewById(R.id.configCircutiChangeBtn);
	    tv2.setTypeface(tf);
		tv2.setClickable(true);
	    tv2.setOnTouchListener(btnChangeTouchListener);
	    tv2.setEnabled(false);
	    
	    TextView tvLoadindMsg = (TextView)v.findViewById(R.id.loadingMsg);
	    tvLoadindMsg.setTypeface(tf);
	    
	    // File lists are requested only when none are held. The resource is the circuit files-info
	    // path plus "/" and the locale. On a re-created view with lists already set, onViewCreated
	    // enables the dialog directly.
	    if (configFilesLists == null)
	    level.loadConfigFiles(null, Constants.REST_RESOURCE_CIRCUIT_FILES_INFO+"/"+level.getLoacale(), "config_circuit_dialog");

	    return v;
	}
	
	public ImageView getImgCircuit() {
		return imgCircuit;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	    
		// Enables immediately only when lists exist and contain at least one configuration;
		// otherwise the loading state remains.
		if ((configFilesLists != null) && (configFilesLists.getConfigurationsList().size() > 0)){
			enableConfigDlg();
		}
	}

	@Override
	public void enableConfigDlg() {
		// getView is null before onCreateView or after the view is destroyed, and in that case
		// nothing changes.
		View v = getView();
	    if (v != null){
	        View layout = v.findViewById(R.id.loadingPanel);
		    RelativeLayout loadingPnl = (RelativeLayout)layout;
		    loadingPnl.setVisibility(View.GONE);
		    
		    ImageView imgBtn = (ImageView)v.findViewById(R.id.imgBtnExit);
		    imgBtn.setEnabled(true);

	        TextView tv2 = (TextView)v.findViewById(R.id.configCircutiChangeBtn);
	        tv2.setEnabled(true);
			
	    }
	}

	@Override
	public void disableConfigDlg() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);

	    // request a window without the title
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    // Dimming is set in onStart because getDialog() has a window by then; the bit is OR-ed so
	    // the existing flags are kept.
	    Window window = getDialog().getWindow();
	    WindowManager.LayoutParams windowParams = window.getAttributes();
	    windowParams.dimAmount = Constants.DIM_AMOUNT_GAME;
	    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(windowParams);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	    // Releases the file lists and touch listeners so a new instance must request them again.
	    if (configFilesLists != null){
	    	configFilesLists.dispose();
	    	configFilesLists = null;
	    }
	    
		btnExitTouchListener = null;
		imgBtnExit = null;
	    
		btnChangeTouchListener = null;
		
		intersticialAdShow = false;
		
	    HttpContent.dispose();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling through back or an outside touch restores the main menu the same way the exit
		// button does.
		onBackToOrigem();
	}

	public void onBackToOrigem() {
		Level level = (Level) getActivity();
		ScreenAnimations.animLoadPanelWidgets(level.getMainMenu());

		intersticialAdShow = false;
	}

	@Override
	public void setConfigFilesLists(ConfigFilesLists configFilesLists) {
		this.configFilesLists = configFilesLists;		
	}

	public FilesListInfo getFilesListInfo(String listName){
		// Requires setConfigFilesLists to have run; with no lists this throws
		// NullPointerException.
		return configFilesLists.getFilesListInfo(listName);
	}

	public String getRESTRepository() {
		return configFilesLists.getRepository();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


@Override
public boolean isIntersticialAdShow() {
	return intersticialAdShow;
}


@Override
public boolean setIntersticialAdShow(boolean adShow) {
	// Returns the value just stored.
	intersticialAdShow = adShow;
	return intersticialAdShow;
}


@Override
public ImageView getIcon1() {
	// Null until onCreateView has found the circuit image view.
	return getImgCircuit();
}
}
