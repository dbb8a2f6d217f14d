/*
 * Shows the game configuration dialog. A three-entry list in a child fragment picks one of three
 * setup helpers (circuit, cap, game), and most public methods forward to whichever helper matches
 * the list's activated position. onCreate builds the helpers and the list before any view exists.
 * onCreateView inflates the layout with the loading panel shown and the exit button disabled;
 * enableConfigDlg then hides the panel and enables the button, and disableConfigDlg restores both.
 * Leaving brings back the main menu's panel widgets, and leaving through the exit button also
 * unblocks the activity's screen transition control.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.capsracing.interfaces.ConfigItemDlg;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.managers.bitmaps.loader.HttpContent;
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.android.managers.bitmaps.ui.ItemSelectViewListSimpleFragment;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;
import com.garbenia.games.capsracing.vo.FilesListInfo;
import com.garbenia.games.core.util.Callback;

import java.util.Arrays;

/**
 * Positions 0, 1 and 2 of listFrg map to the circuit, cap and game helpers. For any other position
 * the dispatching methods do nothing, except createSelectionView, which treats every position
 * below 1 as the circuit.
 */
public class GameConfigDialogFragment extends DialogFragment implements ConfigDlg, ConfigItemDlg, ItemSelectViewListSimpleFragment.Callbacks{
	private String TAG = "GameConfigDialogFragment";
	private ConfigCircuitDlgSetup configCircuitDlgSetup;
	private ConfigCapDlgSetup configCapDlgSetup;
	private ConfigGameDlgSetup configDlgSetup;
	private View.OnTouchListener btnExitTouchListener;
	/**
	 * Reset to false on create, on destroy and on return to the origin screen; otherwise it
	 * changes only through setIntersticialAdShow.
	 */
	private boolean intersticialAdShow = false; 
	private ImageView imgBtnExit;
	/**
	 * When the fragment is recreated, this is found again by tag, so the restored list and its
	 * activated position drive every dispatch.
	 */
	private ItemSelectViewListSimpleFragment listFrg;
	
	public static GameConfigDialogFragment newInstance(int style, int theme) {
		GameConfigDialogFragment f = new GameConfigDialogFragment();
		f.setStyle(style, theme);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The host activity must be a Level, or the cast throws ClassCastException; the listeners
		// below capture this Level.
		final Level level = (Level) getActivity();
		intersticialAdShow = false;
		
		final Callback<View> btnExitTouchCallback = new Callback<View>(){ 
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(GameConfigDialogFragment.this, v.getId());
			}
		};
		
		// Runs when the finger is lifted. The dialog is dismissed only after the touch animation
		// ends. If dismiss throws, the error is logged and onBackToOrigem is skipped, but the
		// finally block still calls unBlocked, so the transition control is released in both
		// cases.
		final Callback<View> btnExitUnTouchCallback = new Callback<View>(){ 
			public void execute(View v) {
				ScreenAnimations .animTouchBotton(GameConfigDialogFragment.this, v.getId())
									.addListener(new AnimatorEndListener<Level>(level) {
										@Override
										public void onAnimationEnd(Animator arg0) {
											try{
												GameConfigDialogFragment.this.dismiss();
											}catch(Throwable e){
												Log.i(TAG, e.getMessage(), e);
												return;
											}finally{
												level.getScreenTransitionControl().unBlocked();
											}
											onBackToOrigem();
										}
								});
			}
		};
		
		btnExitTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed because the listener returns true; a non-clickable view
				// just gets no animation.
				if (v.isClickable())
					level.getScreenTransitionControl().touchBtn(v, event, btnExitTouchCallback, btnExitUnTouchCallback);
				return true;
			}
		};
		// The null checks create each helper only once per instance, and createListeners runs
		// right after each construction.
		if(configCircuitDlgSetup==null){
			configCircuitDlgSetup = new ConfigCircuitDlgSetup(level,this);
			configCircuitDlgSetup.createListeners();
		}
		if(configCapDlgSetup==null){
			configCapDlgSetup = new ConfigCapDlgSetup(level,this);
			configCapDlgSetup.createListeners();
		}
		if(configDlgSetup==null){
			configDlgSetup = new ConfigGameDlgSetup(level,this);
			configDlgSetup.createListeners();
		}
		// Runs in onCreate, so listFrg is set before onCreateView reads it in createSelectionView.
		createList();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Level level = (Level) getActivity();
		// The main menu widgets are animated out while the dialog view is built; onBackToOrigem
		// animates them back in.
		ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());
		View v = inflater.inflate(R.layout.dialog_game_config, container, false);
		
		RelativeLayout painel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
		// The loading panel starts visible and the exit button starts disabled; enableConfigDlg
		// reverses both, first from onViewCreated.
		painel.setVisibility(View.VISIBLE);
		
		ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
		imgBtn.setEnabled(false);
		imgBtn.setOnTouchListener(btnExitTouchListener);
		imgBtn.setClickable(true);
		
		imgBtnExit = imgBtn;
		
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		TextView text = (TextView)v.findViewById(R.id.loadingMsg);
		text.setTypeface(tf);
		RelativeLayout painel1 = (RelativeLayout) v.findViewById(R.id.dlgPainel);;
		
		// Fills the dlgPainel container with the view of the helper that matches the current list
		// position.
		createSelectionView(level, inflater, container, painel1);
		
		return v;
    }
	
	private void createSelectionView(Level level, LayoutInflater inflater, ViewGroup container, RelativeLayout painel1){
		if (listFrg != null) {
			// A position below 1 still builds the circuit view; for example, -1 lands here, while
			// the other dispatchers test for exactly 0 and do nothing for -1.
			if (listFrg.getActivatedPosition() < 1) {
				if (configCircuitDlgSetup != null){
					configCircuitDlgSetup.createView(level, inflater, container, painel1);
				}
			}else if (listFrg.getActivatedPosition() == 1) {
				if (configCapDlgSetup != null) {
					configCapDlgSetup.createView(level, inflater, container, painel1);
				}
			}else if (listFrg.getActivatedPosition() == 2) {
				if (configDlgSetup != null) {
					configDlgSetup.createView(level, inflater, container, painel1);
				}
			}
			// getView() still returns null during onCreateView, so this call has an effect only
			// when reached from onItemSelected.
			enableConfigDlg(); 
		}
	}
	
	/**
	 * Returns true when the current helper reports that loading must be waited for; it also
	 * returns false when there is no list.
	 */
	public boolean loadInfo(){
		boolean waitLoad = false;
		if (listFrg != null) {
			waitLoad = loadInfo(listFrg.getActivatedPosition());
		}
		return waitLoad;
	}
	
	/**
	 * An id of 0, 1 or 2 picks the circuit, cap or game helper; any other id leaves waitLoad
	 * false.
	 */
	private boolean loadInfo(long id){
		boolean waitLoad = false;
		if (id == 0) {
			if (configCircuitDlgSetup != null) {
				waitLoad = configCircuitDlgSetup.loadConfig();
			}
		}else if (id == 1) {
			if (configCapDlgSetup != null) {
				waitLoad = configCapDlgSetup.loadConfig();
			}
		}else if (id == 2) {
			if (configDlgSetup != null) {
				waitLoad = configDlgSetup.loadConfig();
			}
		}
		// With nothing pending, the dialog is enabled at once; while a load is pending, the
		// loading state is left as it is.
		if(!waitLoad)
			enableConfigDlg(); 
		return waitLoad;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the first point where getView() is non-null, so here the loading panel is hidden
        // and the exit button enabled for the initial view.
        enableConfigDlg();
    }
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color value of 0 is fully transparent, so only the inflated layout shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// OR-ing in FLAG_DIM_BEHIND keeps the window's other flags and turns on dimming at the
		// configured amount.
		windowParams.dimAmount = Constants.DIM_AMOUNT_GAME;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		intersticialAdShow = false;
		HttpContent.dispose();
	}
	@Override
	public void onCancel (DialogInterface dialog){
		super.onCancel(dialog);
		// Cancelling skips the exit animation but still restores the main menu widgets; this path
		// does not touch the screen transition control.
		onBackToOrigem();
	}
	
	public void onBackToOrigem(){
		Level level = (Level) getActivity();
		ScreenAnimations.animLoadPanelWidgets(level.getMainMenu());
		intersticialAdShow = false;
	}

	@Override
	public void setConfigFilesLists(ConfigFilesLists configFilesLists) {
		if (listFrg!=null) {
			if (listFrg.getActivatedPosition() == 0) {
				if (configCircuitDlgSetup != null) {
					configCircuitDlgSetup.setConfigFilesLists(configFilesLists);
				}
			}else if (listFrg.getActivatedPosition() == 1) {
				if (configCapDlgSetup != null) {
					configCapDlgSetup.setConfigFilesLists(configFilesLists);
				}
			}else if (listFrg.getActivatedPosition() == 2) {
				if (configDlgSetup != null) {
					configDlgSetup.setConfigFilesLists(configFilesLists);
				}
			}
		}
	}

	@Override
	public void enableConfigDlg() {
		View v = getView();
		if (v != null) {
			RelativeLayout painel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
			painel.setVisibility(View.GONE);
			
			ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
			imgBtn.setEnabled(true);
			if (listFrg != null) {
				if (listFrg.getActivatedPosition() == 0) {
					if (configCircuitDlgSetup != null) {
						configCircuitDlgSetup.enableView();
					}
				}else if (listFrg.getActivatedPosition() == 1) {
					if (configCapDlgSetup != null) {
						configCapDlgSetup.enableView();
					}
				}else if (listFrg.getActivatedPosition() == 2) {
					if (configDlgSetup != null) {
						configDlgSetup.enableView();
					}
				}
			}
			
		}
	}

	@Override
	public void disableConfigDlg() {
		View v = getView();
		if(v!=null){
			RelativeLayout painel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
			painel.setVisibility(View.VISIBLE);
			
			ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
			imgBtn.setEnabled(false);
			if (listFrg != null) {
				if (listFrg.getActivatedPosition() == 0) {
					if (configCircuitDlgSetup != null) {
						configCircuitDlgSetup.disableView();
					}
				}else if (listFrg.getActivatedPosition() == 1) {
					if (configCapDlgSetup != null) {
						configCapDlgSetup.disableView();
					}
				}else if (listFrg.getActivatedPosition() == 2) {
					if (configDlgSetup != null) {
						configDlgSetup.disableView();
					}
				}
			}
		}
	}

	/**
	 * Looks up listName in the current helper's files lists; returns null when the list, the
	 * helper or its files lists are missing.
	 */
	public FilesListInfo getFilesListInfo(String listName) {
		ConfigFilesLists configFilesLists = null;
		if (listFrg != null) {
			if (listFrg.getActivatedPosition() == 0) {
				if (configCircuitDlgSetup != null) {
					configFilesLists = configCircuitDlgSetup.getConfigFilesLists();
				}
			}else if (listFrg.getActivatedPosition() == 1) {
				if (configCapDlgSetup != null) {
					configFilesLists = configCapDlgSetup.getConfigFilesLists();
				}
			}else if (listFrg.getActivatedPosition() == 2) {
				if (configDlgSetup != null) {
					configFilesLists = configDlgSetup.getConfigFilesLists();
				}
			}
		}
		return (configFilesLists!=null)?configFilesLists.getFilesListInfo(listName):null;
	}

	public String getRESTRepository() {
		String ret = null;
		if (listFrg != null) {
			if (listFrg.getActivatedPosition() == 0) {
				if (configCircuitDlgSetup != null) {
					ret = configCircuitDlgSetup.getRepository();
				}
			}else if (listFrg.getActivatedPosition() == 1) {
				if (configCapDlgSetup != null) {
					ret = configCapDlgSetup.getRepository();
				}
			}else if (listFrg.getActivatedPosition() == 2) {
				if (configDlgSetup != null) {
					ret = configDlgSetup.getRepository();
				}
			}
		}
		return ret;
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
	public boolean setIntersticialAdShow(boolean intersticialAdShow) {
		// Returns the value just assigned, so a caller can use the call inline.
		return this.intersticialAdShow = intersticialAdShow;
	}
	
	@Override
	public ImageView getIcon1() {
		ImageView ret = null;
		if (listFrg != null) {
			if (listFrg.getActivatedPosition() == 0) {
				if (configCircuitDlgSetup != null) {
					ret = configCircuitDlgSetup.getIcon();
				}
			}else if (listFrg.getActivatedPosition() == 1) {
				if (configCapDlgSetup != null) {
					ret = configCapDlgSetup.getIcon();
				}
			}else if (listFrg.getActivatedPosition() == 2) {
				if (configDlgSetup != null) {
					ret = configDlgSetup.getIcon();
				}
			}
		}
		return ret;
	}
	
	private void createList(){
		// The child fragment manager ties the list to this dialog, so the list is restored along
		// with it.
		FragmentManager frm = getChildFragmentManager();
		if(listFrg==null){
			// After recreation the child manager already holds the list under this tag; reusing it
			// keeps its state and avoids a second add.
			listFrg = (ItemSelectViewListSimpleFragment) frm.findFragmentByTag("item_selection_screen_menu_2");
		}
		if(listFrg==null){
			listFrg = new ItemSelectViewListSimpleFragment();
			String[] list = new String[]{getResources().getString(R.string.msg_0000083),
											getResources().getString(R.string.msg_0000084),
											getResources().getString(R.string.msg_0000085)};
			listFrg.setItensList(Arrays.asList(list));
		}
		// Set on every call, found or new, so a restored list reports to this dialog instance.
		listFrg.setCallbacks(this);
		if (frm.findFragmentByTag("item_selection_screen_menu_2") == null) {
			FragmentTransaction transaction = frm.beginTransaction();
			// commit() is asynchronous, so the list may not be attached yet when onCreateView
			// runs, although listFrg is already assigned.
			transaction.add(R.id.itemselectview_list, listFrg, "item_selection_screen_menu_2").commit();
		}
	}
	@Override
	public void onItemSelected(ListView listView, View view, int position,long id) {
		View v = getView();
		if(v!=null){
			RelativeLayout painel1 = (RelativeLayout) v.findViewById(R.id.dlgPainel);;
			Level level = (Level)getActivity();
			createSelectionView(level, getActivity().getLayoutInflater(), (ViewGroup)v, painel1);
		}
	}
}
