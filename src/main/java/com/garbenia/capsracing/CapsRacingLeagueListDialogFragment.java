/*
 * Shows a league ranking list for one selected year in a dialog with no title and a transparent
 * window. The dialog has three view types: overall rating, best time and best launch distance.
 * onCreateView starts with the loading panel shown and the list panel hidden. onStart fills the
 * year spinner, and each selection stores the year and calls loadList. loadList picks the loader
 * for viewType; that loader builds an adapter and a GenericPageLoader, and requests the first page
 * into a new CapsRacingLeagueListFragment. viewType and userCRL must be set before onStart,
 * because loadList and customizeView dereference both.
 */
package com.garbenia.capsracing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.tasks.ContextAcess;
import com.garbenia.games.capsracing.android.adapter.GenericPageLoader;
import com.garbenia.games.capsracing.android.util.SpinnerHelper;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneralPage;
import com.garbenia.games.capsracing.vo.BestTimeGeneralPage;
import com.garbenia.games.capsracing.vo.OverallRatingPage;
import com.garbenia.games.capsracing.vo.User;

import java.lang.reflect.Field;

public class CapsRacingLeagueListDialogFragment extends DialogFragment {
	
	/**
	 * User whose id is the second path segment of every first-page request; onDestroy clears it,
	 * so setUserCRL must be called again before the fragment is reused.
	 */
	private User userCRL;
	/**
	 * Replaced by a new loader each time loadList picks a view type.
	 */
	private GenericPageLoader pageLoader;
	/**
	 * Expected to be one of three literal keys. Any other value makes loadList send nothing and
	 * customizeView hide every legend item; a null value throws in onStart.
	 */
	private String viewType;
	/**
	 * Set by the spinner listener and read by CapsRacingLeagueListFragment when it builds paging
	 * requests.
	 */
	private Integer yearSel;
	
	public CapsRacingLeagueListDialogFragment() {
	}
	
	/**
	 * setStyle must run before the dialog is built, so the style and theme given here reach
	 * onCreateDialog.
	 */
	public static CapsRacingLeagueListDialogFragment newInstance(int style,
			int theme) {
		CapsRacingLeagueListDialogFragment fragment = new CapsRacingLeagueListDialogFragment();
		fragment.setStyle(style, theme);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the DialogFragment places the returned view itself.
		View layout =  inflater.inflate(R.layout.caps_racing_league_list_fragment,
				container, false);

		// Initial state: loading shown and list hidden, until CapsRacingLeagueListFragment.onStart
		// swaps them once its adapter is set.
		ViewGroup loadingPanel = (ViewGroup) layout.findViewById(R.id.loadingPanel);
		loadingPanel.setVisibility(View.VISIBLE);
		
		ViewGroup listPanel = (ViewGroup) layout.findViewById(R.id.listPanel);
		listPanel.setVisibility(View.INVISIBLE);
		
		// One cached typeface is shared by the title, the loading message and the legend labels.
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		
		TextView loadingMsg = (TextView) layout.findViewById(R.id.loadingMsg);
		loadingMsg.setTypeface(tf);
		
		TextView mainListTitle = (TextView) layout.findViewById(R.id.mainListTitle);
		mainListTitle.setTypeface(tf);
		
		TextView textLegCup = (TextView) layout.findViewById(R.id.textLegCup);
		textLegCup.setTypeface(tf);
		
		TextView textLegFlick = (TextView) layout.findViewById(R.id.textLegFlick);
		textLegFlick.setTypeface(tf);
		
		TextView textLegRace = (TextView) layout.findViewById(R.id.textLegRace);
		textLegRace.setTypeface(tf);
		
		TextView textLegWatch = (TextView) layout.findViewById(R.id.textLegWatch);
		textLegWatch.setTypeface(tf);
		
		TextView textLegDist = (TextView) layout.findViewById(R.id.textLegDist);
		textLegDist.setTypeface(tf);
		
		// The first and last page buttons start visible with their progress bars hidden; the list
		// fragment later changes them from the adapter's more-items flags.
		View btnFirst = layout.findViewById(R.id.btnFirst);
		btnFirst.setVisibility(View.VISIBLE);
		
		View progressBarFirstBtn = layout.findViewById(R.id.progressBarFirstBtn);
		progressBarFirstBtn.setVisibility(View.INVISIBLE);
		
		View btnLast = layout.findViewById(R.id.btnLast);
		btnLast.setVisibility(View.VISIBLE);
		
		View progressBarLastBtn = layout.findViewById(R.id.progressBarLastBtn);
		progressBarLastBtn.setVisibility(View.INVISIBLE);
		
		
        return layout;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Removing the title and making the window background transparent leaves only the inflated
		// layout's own background.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The panels are reset on every start, so returning to the dialog shows loading again
		// until the list fragment reattaches.
		View v = getView();
		View panel;
	
		panel = v.findViewById(R.id.loadingPanel);
		panel.setVisibility(View.VISIBLE);
		
		panel = v.findViewById(R.id.listPanel);
		panel.setVisibility(View.INVISIBLE);
		
		// The host activity must be a CapsRacingLeagueFragmentActivity that also implements
		// ContextAcess; otherwise these casts throw.
		CapsRacingLeagueFragmentActivity act = (CapsRacingLeagueFragmentActivity) getActivity();
		ContextAcess activity = (ContextAcess) getActivity();

		Spinner spinner = (Spinner) v.findViewById(R.id.configYear);
		float titleSize = getResources().getDimension(R.dimen.caps_racing_league_title_size_main_menu);
		// Fills the spinner with the years from the league start year up to act.getYearMax().
		SpinnerHelper.configSpinnerYear(getActivity(),spinner,Constants.CAPS_RACING_LEAGUE_START_YEAR,act.getYearMax(),titleSize);
		
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinner.getAdapter();
		// Finds the position of the activity's selected year; getPosition returns -1 when that
		// year is not in the list.
		int idx = adapter.getPosition(String.valueOf(act.getYearSel()));
		// The listener is registered before setSelection so that the selection made below reaches
		// it and starts the first load.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
					long id) {
				// The spinner items are year strings, so the chosen item is parsed back to an
				// Integer; text that is not a number would throw NumberFormatException.
				Integer yearSel = Integer.valueOf((String) adapter.getItemAtPosition(pos));
				setYearSel(yearSel);
				loadList(getView(),(ContextAcess) getActivity());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		spinner.setSelection(idx);
		
		// Runs right away, while the list is still loading, so the legend matches viewType before
		// any data arrives.
		customizeView();
		
	}
	
	/**
	 * Dispatches on viewType; an unknown type sends no request, so the loading panel stays up.
	 */
	private void loadList(View v, ContextAcess context) {
		if (viewType.equals("view_overall_rating")) {
			loadOverallRating(v,context);
		} else if (viewType.equals("view_overall_best_time")) {
			loadOverallBestTime(v,context);
		} else if (viewType.equals("view_overall_best_dist")) {
			loadOverallBestDist(v,context);
		}
	}
	
	/**
	 * Sets the title, then builds the rating adapter with the base page size. The loader receives
	 * the dialog's fragment tag, the list view tag, a fresh list fragment and the adapter, and the
	 * adapter is linked back to that loader.
	 */
	private void loadOverallRating(View v,ContextAcess context) {
		TextView mainListTitle = (TextView) v.findViewById(R.id.mainListTitle);
		mainListTitle.setText(R.string.msg_0000051);
		String url = Constants.URL_REST + "/overallrating/";
		OverallRatingListAdapter listAdapter = new OverallRatingListAdapter(getActivity(), R.layout.caps_racing_league_rating_list_item, 
				Constants.PAGE_SIZE_BASE, context.getImageFetcher());
		pageLoader = new GenericPageLoader(context, "caps_racing_league_list_main_screen", 
				"caps_racing_league_list_view", new CapsRacingLeagueListFragment(), listAdapter);
		listAdapter.setPageLoader(pageLoader);
		
		// The parameters are year/user id/page size/-1. For example, year 2015, user 42 and a page
		// size of 20 give "2015/42/20/-1" after the overallrating endpoint; paging requests later
		// fill the last segment with a direction.
		pageLoader.getListPage(url, this.getYearSel() + "/" + userCRL.getIdUser() + "/" + Constants.PAGE_SIZE_BASE + "/-1", OverallRatingPage.class);
				
	}
	
	/**
	 * Same steps as loadOverallRating, but with the best-time endpoint, adapter, title and page
	 * class.
	 */
	private void loadOverallBestTime(View v,ContextAcess context) {
		TextView mainListTitle = (TextView) v.findViewById(R.id.mainListTitle);
		mainListTitle.setText(R.string.msg_0000058);
		String url = Constants.URL_REST + "/besttimegeneral/";
		BestTimeGeneralListAdapter listAdapter = new BestTimeGeneralListAdapter(getActivity(), R.layout.caps_racing_league_rating_list_item, 
				Constants.PAGE_SIZE_BASE, context.getImageFetcher());
		pageLoader = new GenericPageLoader(context, "caps_racing_league_list_main_screen", 
				"caps_racing_league_list_view", new CapsRacingLeagueListFragment(), listAdapter);
		listAdapter.setPageLoader(pageLoader);
		
		pageLoader.getListPage(url, this.getYearSel() + "/" + userCRL.getIdUser() + "/" + Constants.PAGE_SIZE_BASE + "/-1", BestTimeGeneralPage.class);
				
	}

	/**
	 * Same steps as loadOverallRating, but with the best-launch-distance endpoint, adapter, title
	 * and page class.
	 */
	private void loadOverallBestDist(View v,ContextAcess context) {
		TextView mainListTitle = (TextView) v.findViewById(R.id.mainListTitle);
		mainListTitle.setText(R.string.msg_0000059);
		String url = Constants.URL_REST + "/bestlaunchdistancegeneral/";
		BestLaunchDistanceGeneralListAdapter listAdapter = new BestLaunchDistanceGeneralListAdapter(getActivity(), R.layout.caps_racing_league_rating_list_item, 
				Constants.PAGE_SIZE_BASE, context.getImageFetcher());
		pageLoader = new GenericPageLoader(context, "caps_racing_league_list_main_screen", 
				"caps_racing_league_list_view", new CapsRacingLeagueListFragment(), listAdapter);
		listAdapter.setPageLoader(pageLoader);
		
		pageLoader.getListPage(url, this.getYearSel() + "/" + userCRL.getIdUser() + "/" + Constants.PAGE_SIZE_BASE + "/-1", BestLaunchDistanceGeneralPage.class);
				
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	    // A cancelled dialog also pops the back stack. The null check covers a cancel that arrives
	    // after the fragment has left its activity.
	    super.onCancel(dialog);
	    FragmentActivity act = getActivity();
	    if (act != null)
	    	goBack(act);
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the support Fragment's private child manager field to null, so it
        // is not kept past this detach. If the field is missing or inaccessible, detaching crashes
        // with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userCRL = null;
    }

	private void goBack(FragmentActivity act) {
		FragmentManager frm = act.getSupportFragmentManager();
		if (frm != null)
			frm.popBackStack();
	}

	public void setUserCRL(User userCRL) {
		this.userCRL = userCRL;
	}
	
    /**
     * Hides every legend icon and label, then shows only those for viewType. The rating view shows
     * cup, flag with the race label, and flick; the best-time view shows watch; the best-distance
     * view shows distance. getView must be non-null here.
     */
    public void customizeView() {
    	
    	View layout = this.getView();
    	
		// imgLegFlag is paired with txtLegRace; no TextView carries the Flag name.
		ImageView imgLegCup = (ImageView) layout.findViewById(R.id.imgLegCup);
		ImageView imgLegFlag = (ImageView) layout.findViewById(R.id.imgLegFlag);
		ImageView imgLegWatch = (ImageView) layout.findViewById(R.id.imgLegWatch);
		ImageView imgLegDist = (ImageView) layout.findViewById(R.id.imgLegDist);
		ImageView imgLegFlick = (ImageView) layout.findViewById(R.id.imgLegFlick);
		
		TextView txtLegCup = (TextView) layout.findViewById(R.id.textLegCup);
		TextView txtLegRace = (TextView) layout.findViewById(R.id.textLegRace);
		TextView txtLegWatch = (TextView) layout.findViewById(R.id.textLegWatch);
		TextView txtLegDist = (TextView) layout.findViewById(R.id.textLegDist);
		TextView txtLegFlick = (TextView) layout.findViewById(R.id.textLegFlick);
		
		imgLegCup.setVisibility(View.GONE);
		imgLegFlag.setVisibility(View.GONE);
		imgLegWatch.setVisibility(View.GONE);
		imgLegDist.setVisibility(View.GONE);
		imgLegFlick.setVisibility(View.GONE);

		txtLegCup.setVisibility(View.GONE);
		txtLegRace.setVisibility(View.GONE);
		txtLegWatch.setVisibility(View.GONE);
		txtLegDist.setVisibility(View.GONE);
		txtLegFlick.setVisibility(View.GONE);
		
		if (viewType.equals("view_overall_rating")) {
			imgLegCup.setVisibility(View.VISIBLE);
			imgLegFlag.setVisibility(View.VISIBLE);
			imgLegFlick.setVisibility(View.VISIBLE);
			imgLegWatch.setVisibility(View.GONE);
			imgLegDist.setVisibility(View.GONE);
			
			txtLegCup.setVisibility(View.VISIBLE);
			txtLegRace.setVisibility(View.VISIBLE);
			txtLegFlick.setVisibility(View.VISIBLE);
			txtLegWatch.setVisibility(View.GONE);
			txtLegDist.setVisibility(View.GONE);
		} else if (viewType.equals("view_overall_best_time")) {
			imgLegCup.setVisibility(View.GONE);
			imgLegFlag.setVisibility(View.GONE);
			imgLegWatch.setVisibility(View.VISIBLE);
			imgLegDist.setVisibility(View.GONE);
			imgLegFlick.setVisibility(View.GONE);
		
			txtLegCup.setVisibility(View.GONE);
			txtLegRace.setVisibility(View.GONE);
			txtLegWatch.setVisibility(View.VISIBLE);
			txtLegDist.setVisibility(View.GONE);
			txtLegFlick.setVisibility(View.GONE);
			
		} else if (viewType.equals("view_overall_best_dist")) {
			imgLegCup.setVisibility(View.GONE);
			imgLegFlag.setVisibility(View.GONE);
			imgLegWatch.setVisibility(View.GONE);
			imgLegDist.setVisibility(View.VISIBLE);
			imgLegFlick.setVisibility(View.GONE);

			txtLegCup.setVisibility(View.GONE);
			txtLegRace.setVisibility(View.GONE);
			txtLegWatch.setVisibility(View.GONE);
			txtLegDist.setVisibility(View.VISIBLE);
			txtLegFlick.setVisibility(View.GONE);
		}
		
				
    }
    
    /**
     * Used by CapsRacingLeagueListFragment to drive the dialog's first and last page buttons. Both
     * this getter and getLastPageBtn need the view to exist.
     */
    public View getFirstPageBtn() {
    	return getView().findViewById(R.id.btnFirst);
    }
    
    public View getLastPageBtn() {
    	return getView().findViewById(R.id.btnLast);
    }

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	
	public String getViewType() {
		return this.viewType;
	}

	public Integer getYearSel() {
		return yearSel;
	}

	public void setYearSel(Integer yearSel) {
		this.yearSel = yearSel;
	}
	
}
