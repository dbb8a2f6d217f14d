/*
 * Builds and wires the game screen's Android views around a Level activity. getInitLayout, in game
 * state 0, detaches the engine view and any old frame from their parents and wraps the view in a
 * new full-screen FrameLayout stored on the Level. It then layers the menu overlay on top, holding
 * two banners and the replay and pause controls, and adds the stand-by panel last. Ad listeners
 * record on the Level whether each banner is loaded, and they reload the interstitial after it
 * closes. Other static helpers show the main menu fragment, the exit dialog, styled long toasts,
 * and league error messages.
 */
package com.garbenia.games.capsracing.android.managers;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.capsracing.AnimatorEndListener;
import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.ExitDialogFragment;
import com.garbenia.capsracing.ImagesSelectionFragment;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.managers.bitmaps.util.ImgURLsVO;
import com.garbenia.games.android.tasks.TaskShowToast;
import com.garbenia.games.core.util.Callback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garbenia.capsracing.R;

import view.OnClickListenerCallback;

public class ScreenFactory
{
    /**
     * Shared task, created on the first checkFileReadStatus call from the activity passed then and
     * reused on every later call.
     */
    private static TaskShowToast showToastTask;

    /**
     * The frame is rebuilt only when the game state manager reports 0; in any other state nothing
     * changes, so repeated calls during play keep the existing views.
     */
    public static void getInitLayout(final Level levelInstance) 
    {
        View gameView = levelInstance.getView();
    	if ( levelInstance.getGameStateManager().getGameState() == 0)
    	{
            FrameLayout frameLayout = levelInstance.getFrameLayout();
            // Inner frame layout
            if ( frameLayout != null )
            {
                // A view can have only one parent, so the old frame is detached before a new frame
                // replaces it on the Level.
                if ( frameLayout.getParent() != null )
                {
                    ViewGroup parent = (ViewGroup)frameLayout.getParent();
                    parent.removeView(frameLayout);
                }
            }

            // Add jMonkeyEngine canvas/surface view.
            ViewGroup gameViewParent = (ViewGroup)gameView.getParent();
            // addView on the new frame throws if the engine view is still attached to its previous
            // parent, so it is detached first.
            if ( gameViewParent != null ){
                gameViewParent.removeView(gameView);
            }

            frameLayout = new FrameLayout(levelInstance);
            levelInstance.setFrameLayout(frameLayout);
            frameLayout.addView(gameView);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // These MATCH_PARENT, centred params are stored so that the overlay and stand-by panel
            // added later fill the same area as the game view.
            levelInstance.setFrameLayoutParameter(frameLayoutParams);

            // Ads View Game
            ScreenFactory.createAdViewGame(levelInstance);

            // StandBy View
            View standByPanel = levelInstance.getLayoutInflater()
                    .inflate(R.layout.activity_game_standby, null);
            levelInstance.setStandByPanel(standByPanel);

            if ( standByPanel.getParent() != null )
            {
                ViewGroup vg = (ViewGroup)standByPanel.getParent();
                vg.removeView(standByPanel);
            }
            if ( standByPanel != null )
            {
                // Added last, so it is drawn above the game view and the ads overlay, because
                // FrameLayout stacks its children in the order they are added.
                levelInstance.getFrameLayout().addView(standByPanel, levelInstance.getFrameLayoutParameter());
            }
        }
    }

	/**
	 * Replaces any existing main menu fragment with a fresh one under the same tag, in one
	 * transaction.
	 */
	public static MainMenuFragment getMainMenu(FragmentActivity act) 
	{
        FragmentManager fragmentManager = act.getSupportFragmentManager();
        MainMenuFragment mainMenuFragment = (MainMenuFragment)fragmentManager.findFragmentByTag(Constants.FRAGMENT_NAME_MAIN_MENU); 
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if ( mainMenuFragment != null )
        {
        	// Drop the previous main menu fragment before adding a new one.
	        if ( !mainMenuFragment.isAdded() )
	        	fragmentManager.popBackStackImmediate(Constants.FRAGMENT_NAME_MAIN_MENU, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// The removal sits in the same transaction as the add below, so the old and new menus
			// swap in a single commit.
			fragmentTransaction.remove(mainMenuFragment);
        }
        mainMenuFragment = new MainMenuFragment();

        // Add the fragment to the activity's content view
        fragmentTransaction.add(android.R.id.content, mainMenuFragment, Constants.FRAGMENT_NAME_MAIN_MENU);

        // commit() only schedules the transaction, so callers get the new fragment before it is
        // attached to the activity.
        fragmentTransaction.commit();

        return mainMenuFragment;
	}

	/**
	 * Shows a new exit dialog on every call; there is no check for one already showing under this
	 * tag.
	 */
	public static void getExitDialog(FragmentActivity act) 
	{
        FragmentManager fragmentManager = act.getSupportFragmentManager();
        
        
        // Create and show the dialog.
        ExitDialogFragment exitFragment = new ExitDialogFragment();
        
        exitFragment.show(fragmentManager, "exitdialog");
	}	
	
    /**
     * Places the Level's first banner at the top right of the given layout. If one already exists,
     * it is moved from its current parent rather than recreated, so it keeps its loaded ad and
     * listener. Only when the Level has none is a new banner built, hidden and loaded.
     */
    public static void createAdView1(final Level level, RelativeLayout easuGameLayout)
    {
    	RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
             
        // Check if it can be reused.
        AdView adView = level.getAdView1();

        // if there is a parent, remove it!
        if (adView != null)
        {
        	ViewGroup parent = (ViewGroup)adView.getParent();
        	
        	if (parent != null)
        		parent.removeView(adView);
               
            // add it do RelativeLayout
        	easuGameLayout.addView(adView, rlp1);
        }
        else 
        { 
        	// The ad view is not reusable, then creates a new one.
            level.setAdView1Visible(View.VISIBLE);

            // Create an ad.
            adView = new AdView(level);
            level.setAdView1(adView);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            adView.setAdSize(AdSize.BANNER);
            
            // Add the AdView to the RelativeLayout for full content
            easuGameLayout.addView(adView, rlp1);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();

            // The open flag is set once an ad loads and cleared when it closes; the view itself
            // stays GONE here, so the flag tracks load state only.
            adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded()
                    {
                           super.onAdLoaded();
                           // Mark as open.
                           level.setAdView1Open(true);
                    }

                    @Override
                    public void onAdClosed()
                    {
                           super.onAdClosed();
                           level.setAdView1Open(false);
                    }
            });
            adView.setVisibility(View.GONE);
            // Start loading the ad in the background
            adView.loadAd(adRequest);
        }
    	
    }
    
    /**
     * Inflates the game menu overlay, stores it on the Level, then fills it. The first helper
     * attaches the overlay to the Level's frame, so the frame and its layout params must already
     * be set.
     */
    public static void createAdViewGame(final Level level)
	{
        // Game ads and buttons layout
        RelativeLayout rlAdViewGame = (RelativeLayout) level.getLayoutInflater()
                .inflate(R.layout.activity_game_menu, null);
        level.setRLAdViewGame(rlAdViewGame);

        //*********************************************************//
        // Creating AdView1:
        //*********************************************************//
        createAdView1Game(level, rlAdViewGame);

        //*********************************************************//
        // Creating AdView2:
        //*********************************************************//
        createAdView2Game(level, rlAdViewGame);

        // Game Buttons
        createGameButttons(level, rlAdViewGame);
	}

    /**
     * Stores its banner in the Level's second banner slot and also attaches the whole overlay to
     * the Level's frame, using the stored frame params.
     */
    private static void createAdView1Game(final Level level, RelativeLayout rlAdView)
	{
   	 	level.setAdView2Visible(View.VISIBLE);
   	 	
        // Create an ad.
        final AdView adView2 = new AdView(level);
        level.setAdView2(adView2);
        adView2.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adView2.setAdSize(AdSize.BANNER);
        
        // Add the AdView to the RelativeLayout for full content
        level.getFrameLayout().addView(rlAdView, level.getFrameLayoutParameter());
        // Aligned right with no vertical rule, so it sits at the top right; the third banner adds
        // ALIGN_PARENT_BOTTOM to take the bottom right.
        RelativeLayout.LayoutParams rlpAdView2 = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT);
        rlpAdView2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlAdView.addView(adView2, rlpAdView2);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // The open flag for the second slot follows the load and close events, as in
        // createAdView1.
        adView2.setAdListener(new AdListener() {
                  @Override
                  public void onAdLoaded()
                  {
                         super.onAdLoaded();
                         // Mark as open.
                         level.setAdView2Open(true);
                  }

                  @Override
                  public void onAdClosed()
                  {
                         super.onAdClosed();
                         level.setAdView2Open(false);
                  }
          });

        // Hidden before loading, so nothing shows until other code makes it visible.
        adView2.setVisibility(View.GONE);
        // Start loading the ad in the background
        adView2.loadAd(adRequest);
	}

	/**
	 * Builds the banner for the Level's third slot at the bottom right of the overlay; unlike the
	 * helper before it, this one does not attach the overlay to the frame.
	 */
	private static void createAdView2Game(final Level level, RelativeLayout rlAdView)
	{
		level.setAdView3Visible(View.VISIBLE);
		
   	 	// Create an ad.
        final AdView adView3 = new AdView(level);
        level.setAdView3(adView3);
        adView3.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        adView3.setAdSize(AdSize.BANNER);
		
   	 	RelativeLayout.LayoutParams rlpAdView3 = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT);
   	 	rlpAdView3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
   	 	rlpAdView3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlAdView.addView(adView3, rlpAdView3);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        adView3.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded()
                {
                       super.onAdLoaded();
                       // Mark as open.
                       level.setAdView3Open(true);
                }

                @Override
                public void onAdClosed()
                {
                       super.onAdClosed();
                       level.setAdView3Open(false);
                }
        });

        adView3.setVisibility(View.GONE);
        // Start loading the ad in the background
        adView3.loadAd(adRequest);
	}
	
	/**
	 * Creates the interstitial, stores it on the Level, and starts loading it. Each close starts a
	 * fresh load through the stored reference, so another ad is ready for the next show.
	 */
	public static void createAdViewIntersticial1(final Level level)
	{ 
		InterstitialAd interstitialAd = new InterstitialAd(level);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
		level.setInterstitialAd1(interstitialAd);
		interstitialAd.setAdListener(new AdListener() {
		  @Override
		  public void onAdClosed() {
		    // Load the next interstitial.
		    level.getInterstitialAd1().loadAd(getNewRequest());
		  }
		  
		  @Override
		  public void onAdOpened()
		  {
			 // The pending images are taken from the transition control and cleared there at once,
			 // so they are handed over only on this open.
			 ImgURLsVO imgVO = level.getScreenTransitionControl().getImagesLoadOnResume();
			 level.getScreenTransitionControl().setImagesLoadOnResume(null);
			 
			 // Hand the pending images over to the images selection fragment.
			 ImagesSelectionFragment imgSel = level.getImagesSelectionFragment();
			 // When there is no selection fragment, the images taken above are dropped, because
			 // the control was already cleared.
			 if ( imgSel != null)
			 {
				 imgSel.setImagesLoadOnResume(imgVO);
				 imgSel.getConfigDlg().setIntersticialAdShow(true);
			 }
		  }
		});
		interstitialAd.loadAd(getNewRequest());
	}

	/**
	 * Builds a new request on each call, so every load uses its own request.
	 */
	private static AdRequest getNewRequest() 
	{
	    return new AdRequest.Builder().build();
	}
	
    /**
     * Looks up the replay, play, title and pause-background views in the overlay, hides them all,
     * wires their touch handling and stores them on the Level. Each id must exist in the inflated
     * layout; otherwise findViewById returns null and the setVisibility calls throw.
     */
    private static void createGameButttons(final Level level, RelativeLayout rl)
    {
        // Get the android app context.
        Activity act = (Activity) level;
		// Find the ImageView resource.
        final ImageView btnReplay = (ImageView) rl.findViewById(com.garbenia.capsracing.R.id.imgBtnReplay);
        btnReplay.setVisibility(View.GONE);
        
        // Runs on press: it pauses the level at once and plays the scale animation on the replay
        // button.
        final Callback<View> btnPlayTouchCallback = new Callback<View>()
		{ 
			@Override
			public void execute(View v) 
			{
				level.getGameStateManager().pauseLevel(); 
				ScreenAnimations.animScaleBotton(btnReplay);
			}
		};

		// Runs on release: the replay dialog opens only after the touch animation ends, so the
		// animation plays in full first.
		final Callback<View> btnPlayUnTouchCallback = new Callback<View>()
		{
			@Override
			public void execute(View v) 
			{
				ScreenAnimations.animTouchBotton(btnReplay)
					.addListener(new AnimatorEndListener<Level>(level)
					{
						@Override
						public void onAnimationEnd(Animator arg0) 
						{
							target.getScreenTransitionControl().showReplayDlg();
						}
					});
			}
		};
		
        // Set a listener for 'Replay' button clicks.
        btnReplay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            { 
            	// touchBtn picks the callback from the event; returning true consumes the gesture,
            	// so the later move and up events also reach this listener.
            	level.getScreenTransitionControl().touchBtn(v, event, btnPlayTouchCallback, btnPlayUnTouchCallback);
                return true;
            }
        });
        
        TextView txtTitle = (TextView) rl.findViewById(com.garbenia.capsracing.R.id.txtTitleGameMenu);
		// Uses the same font asset path as showToast, so the title and the toasts share one font.
		Typeface tf = TypeFaceCached.getTypeFace(act, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		txtTitle.setTypeface(tf);
		txtTitle.setVisibility(View.GONE);
		
        // Find the ImageView 'Pause/Play' button. 
        final ImageView btnPlay = (ImageView) rl.findViewById(com.garbenia.capsracing.R.id.btnPlay);
        btnPlay.setVisibility(View.GONE);
        // Set a click listener for button widget.
        btnPlay.setOnClickListener(new OnClickListenerCallback<Level>(level)
                {                  
                    @Override
                    public void onClick(View v)
                    {
                		ScreenAnimations.animTouchBotton(btnPlay)
        				.addListener(new AnimatorEndListener<Level>(level)
    					{
    						@Override
    						public void onAnimationEnd(Animator arg0) 
    						{
                            	btnPlay.setVisibility(View.GONE);
                            	btnPlay.setImageResource(com.garbenia.capsracing.R.drawable.play_button_disable);
                    			
                    			target.getScreenTransitionControl().hideLostFocusScreen();
    						}
    					});
                    }
                });
                
        // A touch shows the enabled image and scales the button; returning false leaves the event
        // unconsumed, so the click listener above still fires.
        btnPlay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	btnPlay.setImageDrawable(btnPlay.getResources().getDrawable(com.garbenia.capsracing.R.drawable.play_button_enable));
        		ScreenAnimations.animScaleBotton(btnPlay);
            	return false;
            }
        });
      
        // Set the background as temporarily hidden.
        FrameLayout pauseBackground = (FrameLayout)rl.findViewById(com.garbenia.capsracing.R.id.pauseBackground);
        pauseBackground.setVisibility(View.GONE);
        	
        level.setGameReplayButton(btnReplay);
        level.setGamePlayButton(btnPlay);
        level.setGamePauseBackground(pauseBackground);
        level.setGameTitleText(txtTitle);
    }
    
    public static void showToast(final String msg, Activity act)
    {
    	// Centred vertically, with no offset.
    	showToast(msg, act, 0, 0);
    }
    
    public static void showToast(final int msgId, Activity act)
    {
    	// Resolves the string and shows it with a vertical offset of 200 pixels.
    	showToast(act.getResources().getString(msgId), act, 0, 200);
    }
    
    /**
     * This variant checks for nulls: no toast is shown when the activity or its resources are
     * null.
     */
    public static void showToast(final int msgId, Activity act, int yOffset)
    {
    	if ( act  != null )
    	{
    		Resources rs = act.getResources();
    		if ( rs != null )
    			showToast(rs.getString(msgId)
    					, act, 0, yOffset);
    	}
    }
    
    /**
     * Inflates the custom toast layout, applies the border drawable through the call that suits
     * the SDK level, sets the message in the game font, and shows it for the long duration.
     * Nothing is shown if the inflater or the layout is null.
     */
    public static void showToast(final String msg, Activity act, int xOffset, int yOffset)
    {
    	 Context context = act;
    	 
    	 LayoutInflater inflater = act.getLayoutInflater();
    	 if (inflater != null)
    	 {  
	    	 
	    	 View layout = inflater.inflate(com.garbenia.capsracing.R.layout.toast_layout,
	    	   (ViewGroup) act.findViewById(com.garbenia.capsracing.R.id.toast_layout_root));
	    	 if ( layout != null )
	    	 {
		    	 // The getDrawable overload that takes a Theme exists from Lollipop and
		    	 // setBackground from Jelly Bean; older levels use setBackgroundDrawable.
		    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		    	 {
		    		 layout.setBackground(act.getResources().getDrawable(com.garbenia.capsracing.R.drawable.toast_border, context.getTheme()));
		    	 }
		    	 else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		    	 {
		    		 layout.setBackground(act.getResources().getDrawable(com.garbenia.capsracing.R.drawable.toast_border));
		    	 }
		    	 else
		    	 {
		    		 layout.setBackgroundDrawable(act.getResources().getDrawable(com.garbenia.capsracing.R.drawable.toast_border));
		    	 }
				 
		    	 TextView text = (TextView) layout.findViewById(R.id.text);
		    	 text.setText(msg);
		    	 
		    	 // Apply the game font
		         Typeface tf = TypeFaceCached.getTypeFace(act, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		    	 text.setTypeface(tf);
		    	 
		    	 Toast toast = new Toast(context);
		    	 toast.setGravity(Gravity.CENTER_VERTICAL, xOffset, yOffset);
		    	 toast.setDuration(Toast.LENGTH_LONG);
		    	 toast.setView(layout);
		    	 toast.show();
	    	 }
    	 }
    	
    }
    
	/**
	 * Creates the shared toast task on the first call, which needs act to be a Level, and returns
	 * true.
	 */
	public static boolean checkFileReadStatus(Activity act)
	{
		boolean status = true;
    	if ( showToastTask == null)
    		showToastTask = new TaskShowToast((Level)act);

		if (!status)
			act.runOnUiThread(showToastTask);

		return status; 
	}
	
	/**
	 * Maps a league response code to a toast; a code that matches none of the four constants shows
	 * nothing.
	 */
	public static void handleCapsRacingLeagueErrorReturn(Activity act, int responseCode)
	{
		if (responseCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND)
		{
			ScreenFactory.showToast(com.garbenia.capsracing.R.string.msg_0000034, act, 0);
		}
		else if (responseCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_ACESS_DENIED)
		{
			ScreenFactory.showToast(com.garbenia.capsracing.R.string.msg_0000062, act, 0);
		}
		else if (responseCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_GOOGLE_SIGN_IN_FAILURE)
		{
			ScreenFactory.showToast(com.garbenia.capsracing.R.string.gamehelper_sign_in_failed, act, 0);
		}
		else if (responseCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_ACESS_REVOKED)
		{
			// On revoked access, a Level also disables league access and disconnects before the
			// message shows; any other activity gets only the message.
			if (act != null && act instanceof Level)
			{
				Level level = (Level)act;
				level.disableCapsLeagueAcess();
				level.getMsm().disconnect();
			}
			
			ScreenFactory.showToast(com.garbenia.capsracing.R.string.msg_0000067, act, 0);
		}
	}
}
