/*
 * Builds the league main menu shown inside the host league activity. It starts with a loading
 * panel visible and the menu panel hidden, blanks the statistic fields and applies one shared font
 * to every label. Three ranking panels open list pages through the activity, and a year spinner
 * feeds the selected year back to the activity. The register button runs a press animation through
 * the activity's screen transition control, and on release it opens the unregister dialog. The
 * activity reference is stored in onCreateView and used by onStart and onResume, which register
 * this fragment with the activity and ask it to sign in.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.util.SpinnerHelper;
import com.garbenia.games.core.util.Callback;

public class CapsRacingLeagueMainMenuFragment extends DialogFragment {

	/**
	 * Host activity, set in onCreateView and read by the panel click handlers, onStart and
	 * onResume; onDestroy clears it.
	 */
	private CapsRacingLeagueFragmentActivity act;

	/**
	 * Built in onCreate and attached to the register image in onCreateView; the framework calls
	 * onCreate first, so the listener exists before it is attached.
	 */
	private View.OnTouchListener btnOkTouchListener;

	public static CapsRacingLeagueMainMenuFragment newInstance(int style,
			int theme) {
		CapsRacingLeagueMainMenuFragment f = new CapsRacingLeagueMainMenuFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This local copy is captured by the callbacks and the listener below, so they keep their
		// reference after onDestroy clears the field.
		final CapsRacingLeagueFragmentActivity act = (CapsRacingLeagueFragmentActivity) this
				.getActivity();

		final Callback<View> btnOkTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				// Press feedback: scales the frame that holds the register button.
				ScreenAnimations.animScaleBotton(
						CapsRacingLeagueMainMenuFragment.this,
						R.id.frmLayoutBtnRegister);
			}
		};

		final Callback<View> btnOkUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				// Release: plays the touch animation and opens the unregister dialog only when
				// that animation ends, so the two transitions do not overlap.
				ScreenAnimations
						.animTouchBotton(CapsRacingLeagueMainMenuFragment.this,
								R.id.frmLayoutBtnRegister)
						.addListener(
								new AnimatorEndListener<CapsRacingLeagueFragmentActivity>(
										act) {
									@Override
									public void onAnimationEnd(Animator arg0) {
										act.getScreenTransitionControl()
												.showCapsRacingLeagueUnregisterDlg();
									}
								});

			}
		};

		btnOkTouchListener = new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View v, MotionEvent event) {
				act.getScreenTransitionControl().touchBtn(v, event,
						btnOkTouchCallback, btnOkUnTouchCallback);
				return true;
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.caps_racing_league_fragment,
				container, false);
		this.act = (CapsRacingLeagueFragmentActivity) getActivity();

		{
			ViewGroup loadingPanel = (ViewGroup) v
					.findViewById(R.id.loadingPanel);
			// INVISIBLE keeps the menu panel's layout space, so showing it later does not reflow
			// the screen.
			loadingPanel.setVisibility(ViewGroup.VISIBLE);

			ViewGroup mainMenuPanel = (ViewGroup) v
					.findViewById(R.id.mainMenuPanel);
			mainMenuPanel.setVisibility(ViewGroup.INVISIBLE);
		}

		{
			ViewGroup overallRankingPanel = (ViewGroup) v
					.findViewById(R.id.overallRankingPanel);
			// Each ranking panel passes a different key to showListPageFragment: overall rating
			// here, then best time, then best distance.
			overallRankingPanel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CapsRacingLeagueMainMenuFragment frg = CapsRacingLeagueMainMenuFragment.this;
							if (frg != null)
								frg.act.showListPageFragment("view_overall_rating");
						}
					});
		}

		{
			ViewGroup overallBestTimePanel = (ViewGroup) v
					.findViewById(R.id.overallBestTimePanel);
			overallBestTimePanel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CapsRacingLeagueMainMenuFragment frg = CapsRacingLeagueMainMenuFragment.this;
							if (frg != null)
								frg.act
										.showListPageFragment("view_overall_best_time");
						}
					});
		}

		{
			ViewGroup overallBestLaunchPanel = (ViewGroup) v
					.findViewById(R.id.overallBestLaunchPanel);
			overallBestLaunchPanel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CapsRacingLeagueMainMenuFragment frg = CapsRacingLeagueMainMenuFragment.this;
							if (frg != null)
								frg.act
										.showListPageFragment("view_overall_best_dist");
						}
					});
		}

		// Only this image gets the touch listener; the press and release animations target the
		// surrounding frame.
		ImageView imgView = (ImageView) v.findViewById(R.id.imgBtnRegister);
		imgView.setClickable(true);
		imgView.setOnTouchListener(btnOkTouchListener);

		// The font is loaded once and reused for every label below.
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(),
				"Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

		{
			TextView loadingMsg = (TextView) v.findViewById(R.id.loadingMsg);
			loadingMsg.setTypeface(tf);

		}
		{
			TextView userName = (TextView) v.findViewById(R.id.userName);
			userName.setTypeface(tf);
		}
		{
			TextView textWinNum = (TextView) v.findViewById(R.id.textWinNum);
			// Statistic values are blanked while the title and position labels keep their layout
			// text and get only the font.
			textWinNum.setText("");
			textWinNum.setTypeface(tf);
		}
		{
			TextView textRaceNum = (TextView) v.findViewById(R.id.textRaceNum);
			textRaceNum.setText("");
			textRaceNum.setTypeface(tf);
		}
		{
			TextView textBestTime = (TextView) v.findViewById(R.id.textBestTime);
			textBestTime.setText("");
			textBestTime.setTypeface(tf);
		}
		{
			TextView textBestLaunch = (TextView) v
					.findViewById(R.id.textBestLaunch);
			textBestLaunch.setText("");
			textBestLaunch.setTypeface(tf);
		}
		{
			// Three podium blocks follow, numbered 1 to 3, and each one has a title, win counts
			// for first, second and third, and position labels.
			TextView textTitle1 = (TextView) v.findViewById(R.id.textTitle1);
			textTitle1.setTypeface(tf);
		}
		{
			TextView textWinsNumFirst1 = (TextView) v
					.findViewById(R.id.textWinsNumFirst1);
			textWinsNumFirst1.setText("");
			textWinsNumFirst1.setTypeface(tf);
		}
		{
			TextView textWinsNumSecond1 = (TextView) v
					.findViewById(R.id.textWinsNumSecond1);
			textWinsNumSecond1.setText("");
			textWinsNumSecond1.setTypeface(tf);
		}
		{
			TextView textWinsNumThird1 = (TextView) v
					.findViewById(R.id.textWinsNumThird1);
			textWinsNumThird1.setText("");
			textWinsNumThird1.setTypeface(tf);
		}
		{
			TextView textFirstPos1 = (TextView) v.findViewById(R.id.textFirstPos1);
			textFirstPos1.setTypeface(tf);
		}
		{
			TextView textSecondPos1 = (TextView) v
					.findViewById(R.id.textSecondPos1);
			textSecondPos1.setTypeface(tf);
		}
		{
			TextView textThirdPos1 = (TextView) v.findViewById(R.id.textThirdPos1);
			textThirdPos1.setTypeface(tf);
		}

		{
			TextView textTitle2 = (TextView) v.findViewById(R.id.textTitle2);
			textTitle2.setTypeface(tf);
		}
		{
			TextView textWinsNumFirst2 = (TextView) v
					.findViewById(R.id.textWinsNumFirst2);
			textWinsNumFirst2.setText("");
			textWinsNumFirst2.setTypeface(tf);
		}
		{
			TextView textWinsNumSecond2 = (TextView) v
					.findViewById(R.id.textWinsNumSecond2);
			textWinsNumSecond2.setText("");
			textWinsNumSecond2.setTypeface(tf);
		}
		{
			TextView textWinsNumThird2 = (TextView) v
					.findViewById(R.id.textWinsNumThird2);
			textWinsNumThird2.setText("");
			textWinsNumThird2.setTypeface(tf);
		}
		{
			TextView textFirstPos2 = (TextView) v.findViewById(R.id.textFirstPos2);
			textFirstPos2.setTypeface(tf);
		}
		{
			TextView textSecondPos2 = (TextView) v
					.findViewById(R.id.textSecondPos2);
			textSecondPos2.setTypeface(tf);
		}
		{
			TextView textThirdPos2 = (TextView) v.findViewById(R.id.textThirdPos2);
			textThirdPos2.setTypeface(tf);
		}

		{
			TextView textTitle3 = (TextView) v.findViewById(R.id.textTitle3);
			textTitle3.setTypeface(tf);
		}
		{
			TextView textWinsNumFirst3 = (TextView) v
					.findViewById(R.id.textWinsNumFirst3);
			textWinsNumFirst3.setText("");
			textWinsNumFirst3.setTypeface(tf);
		}
		{
			TextView textWinsNumSecond3 = (TextView) v
					.findViewById(R.id.textWinsNumSecond3);
			textWinsNumSecond3.setText("");
			textWinsNumSecond3.setTypeface(tf);
		}
		{
			TextView textWinsNumThird3 = (TextView) v
					.findViewById(R.id.textWinsNumThird3);
			textWinsNumThird3.setText("");
			textWinsNumThird3.setTypeface(tf);
		}
		{
			TextView textFirstPos3 = (TextView) v.findViewById(R.id.textFirstPos3);
			textFirstPos3.setTypeface(tf);
		}
		{
			TextView textSecondPos3 = (TextView) v
					.findViewById(R.id.textSecondPos3);
			textSecondPos3.setTypeface(tf);
		}
		{
			TextView textThirdPos3 = (TextView) v.findViewById(R.id.textThirdPos3);
			textThirdPos3.setTypeface(tf);
		}
		{
			TextView mainMenuTitle = (TextView) v.findViewById(R.id.mainMenuTitle);
			mainMenuTitle.setTypeface(tf);
		}
		{
			TextView resultsSubmitMsg = (TextView) v
					.findViewById(R.id.resultsSubmitMsg);
			resultsSubmitMsg.setTypeface(tf);
		}
		{
			TextView resultsSubmitPercent = (TextView) v
					.findViewById(R.id.resultsSubmitPercent);
			resultsSubmitPercent.setTypeface(tf);
		}
		{
			TextView textRegister = (TextView) v.findViewById(R.id.textRegister);
			textRegister.setTypeface(tf);
		}

		{
			Spinner spinner = (Spinner) v.findViewById(R.id.configYear);
			int firstYear = Constants.CAPS_RACING_LEAGUE_START_YEAR;
			// getDimension returns pixels. The spinner covers the range from the league start year
			// to the activity's maximum year.
			float titleSize = this.getResources().getDimension(
					R.dimen.caps_racing_league_title_size_main_menu);
			SpinnerHelper.configSpinnerYear(getActivity(), spinner, firstYear,
					act.getYearMax(), titleSize);
			// Selecting a year reloads the league presentation for that year
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View arg1,
						int pos, long id) {
					// Items must be decimal strings, because the cast throws ClassCastException
					// for a non-String item and Integer.valueOf throws NumberFormatException for a
					// non-numeric one. Android spinners also report their initial selection once
					// they are laid out, so this handler runs once without any user input.
					Integer yearSel = Integer.valueOf((String) adapter
							.getItemAtPosition(pos));
					act.setYearSel(yearSel);
					act.callCapsLeaguePresentation();
				}

				// No selection leaves the activity's stored year unchanged.
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The activity gets this instance again on every start, so a recreated fragment replaces
		// the old reference.
		act.setMainMenuFrg(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen triggers sign-in again.
		act.signIn();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops only the field; the activity copy captured in onCreate stays referenced by the
		// touch callbacks.
		this.act = null;
	}
}
