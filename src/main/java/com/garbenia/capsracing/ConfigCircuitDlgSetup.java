/*
 * Helps a host fragment put the circuit configuration section into a shared panel and wire its
 * change button. createListeners must run before createView, because createView attaches whatever
 * btnChangeTouchListener holds at that moment. The section view is inflated once; later calls hide
 * the panel's other children and show it again. loadConfig asks the Level to fetch the circuit
 * file lists when none are held, and dispose drops all references.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlgSetup;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;
import com.garbenia.games.core.util.Callback;

public class ConfigCircuitDlgSetup implements ConfigDlgSetup {
	
	private OnTouchListener btnChangeTouchListener;
	private Level level;
	private Fragment frg;
	private ConfigFilesLists configFilesLists;
	private ImageView imgCircuit;
	
	public ConfigCircuitDlgSetup(Level level, Fragment frg){
		this.level = level;
		this.frg = frg;
	}

	@Override
	public void createListeners() {

		Callback<View> btnChangeTouchCallback = new Callback<View>() {
			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(frg,
						target.getId());
			}
		};

		Callback<View> btnChangeUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animTouchBotton(frg,
						v.getId()).addListener(
						new AnimatorEndListener<Level>(level) {
							@Override
							public void onAnimationEnd(Animator arg0) {
								GameConfigDialogFragment dlg = ConfigCircuitDlgSetup.this.level
										.getGameConfigDialog();
								// The dialog is disabled before loadInfo. When loadInfo returns
								// false, pressButton opens the selection view at once; when it
								// returns true, the transition control is only unblocked.
								dlg.disableConfigDlg();

								if (!dlg.loadInfo()) {
									pressButton();
								} else {
									target.getScreenTransitionControl()
											.unBlocked();
								}
							}
						});

			}
		};

		btnChangeTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.isClickable()) {
					level.getScreenTransitionControl().touchBtn(v,
							event, btnChangeTouchCallback,
							btnChangeUnTouchCallback);
				}

				return true;
			}
		};

	}

	@Override
	public void createView(Level level, LayoutInflater inflater, ViewGroup container,
			RelativeLayout painel) {
        // Every child of the panel is hidden so that only the circuit section shows after this
        // call.
        if (painel != null){
        	for (int idx = 0; idx < painel.getChildCount(); idx++)
        		painel.getChildAt(idx).setVisibility(View.GONE);
        }

        View v = painel.findViewById(R.id.dlgConfigCircuit);

	    // On the first call the layout is inflated, added to the panel and filled with icon and
	    // fonts. Later calls only make the existing view visible again, so that setup runs once.
	    if (v == null){
	    	v = inflater.inflate(R.layout.config_circuit, container, false);
	    	painel.addView(v);

	    	// Load Image's bitmap
	    	
	    	imgCircuit = (ImageView) v.findViewById(R.id.imgCircuit);
	    	String fp = level.getCircuitIcon2Path();
	    	if (fp != null) {
	    		Bitmap bmp = BitmapFactory.decodeFile(fp);
	    		imgCircuit.setImageDrawable(new BitmapDrawable(frg.getResources(), bmp));
	    	}
	    	
			Typeface tf = TypeFaceCached.getTypeFace(level,
					"Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

			TextView tv1 = (TextView) v.findViewById(R.id.configurationCircuitTitle);
			tv1.setTypeface(tf);

			TextView tv2 = (TextView) v.findViewById(R.id.configCircutiChangeBtn);
			tv2.setTypeface(tf);
			tv2.setClickable(true);
			tv2.setOnTouchListener(btnChangeTouchListener);
			// The change button starts disabled until enableView is called.
			tv2.setEnabled(false);

			
	    }else{
	    	v.setVisibility(View.VISIBLE);
	    }
	    
	    painel.invalidate();
	}

	@Override
	public boolean loadConfig() {
		// Returns true only when a file-list request was issued, so the caller can wait for the
		// server response.
		boolean redirectTo = false;

	    if (configFilesLists == null) {
	    	// Set the Configuration for server's response
	    	level.loadConfigFiles(this,
	    			Constants.REST_RESOURCE_CIRCUIT_FILES_INFO+"/"+level.getLoacale(),
	    			"game_config_dialog");

			redirectTo = true;
	    }

	    return redirectTo;
	}

	@Override
	public void enableView() {

		// The button is looked up through the fragment's view, so nothing happens when the
		// fragment has no view or the section is not inflated.
		View v = frg.getView();
		if (v != null){
			TextView tv = (TextView) v.findViewById(R.id.configCircutiChangeBtn);
			if (tv != null)
				tv.setEnabled(true);
		}
	}

	@Override
	public void disableView() {
		View v = frg.getView();
		if (v != null){
			TextView tv = (TextView) v.findViewById(R.id.configCircutiChangeBtn);
			if (tv != null)
				tv.setEnabled(false);
		}
	}


	@Override
	public void setConfigFilesLists(ConfigFilesLists configFilesLists) {
		this.configFilesLists = configFilesLists;
	}

	@Override
	public ConfigFilesLists getConfigFilesLists() {
		return configFilesLists;
	}

	@Override
	public void dispose() {
		// The lists are disposed but the field keeps its reference, so getConfigFilesLists still
		// returns them.
		if (configFilesLists != null)
			configFilesLists.dispose();
		level = null;
		frg = null;
		imgCircuit = null;
		btnChangeTouchListener = null;
	}

	@Override
	public void pressButton() {
		GameConfigDialogFragment dlg = level.getGameConfigDialog();

		if (dlg != null){

		    // Uses the game config dialog's repository and its "circuit" list. Without that
		    // dialog, only the transition control is unblocked.
		    level.getScreenTransitionControl().showImageSelectionView("game_config_dialog", Constants.URL_REST+dlg.getRESTRepository(), dlg.getFilesListInfo("circuit"));

		}else {
		    level.getScreenTransitionControl().unBlocked();								
		}
	}

	@Override
	public String getRepository() {
		String ret = null;
		
		// Returns null when no file lists have been set.
		if (configFilesLists != null) {
			ret = configFilesLists.getRepository();
		}
		
		return ret;
	}


	@Override
	public ImageView getIcon() {
		return imgCircuit;
	}
	
	

}
