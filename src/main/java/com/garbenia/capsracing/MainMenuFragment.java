/*
 * Builds the game's main menu screen as a sign-in-aware fragment on top of the Level activity.
 * onCreate builds one touch listener per menu button. Each listener hands a press callback and a
 * release callback to the activity's screen transition control. The press callback scales the
 * button, and the release callback plays a touch animation whose end runs the button's action,
 * such as toggling sound, opening a dialog, starting a game or driving the multiplayer session
 * manager. onCreateView relies on Android calling onCreate first, since it inflates the layout,
 * attaches those listeners, loads custom icons, applies one shared typeface and sets up ads and
 * the loading animation. A leaderboard request raised on tap is kept in a flag until
 * onSignInSucceeded consumes it.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.adapters.googleAPI.SignInDlgFrgGoogle;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;
import com.garbenia.games.capsracing.android.network.NetworkUtil;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Callback;
import com.google.android.gms.games.Games;

public class MainMenuFragment extends SignInDlgFrgGoogle {
	/**
	 * Log tag handed to NetworkUtil.checkConnection by the cap, circuit and game config actions.
	 */
	static String TAG = "CapsRacing";

	/**
	 * Returns the cap config button found in onCreateView; it is null until that method has run.
	 */
	public ImageView getConfigCapBtn() {
		return configCapBtn;
	}

	/**
	 * Returns the circuit config button; like the cap button, it is only set once onCreateView has
	 * run.
	 */
	public ImageView getConfigCircuitBtn() {
		return configCircuitBtn;
	}

	/**
	 * Root view inflated in onCreateView and returned from it; onDestroy clears it.
	 */
	private View layout;
	/**
	 * Tag under which the sign-in dialog is added; showSignInDialog looks this tag up in the
	 * fragment manager so the dialog is not added a second time.
	 */
	private static final String DIALOG_TAG = "score_board_dialog";

	/**
	 * Created lazily by showSignInDialog and reused afterwards; while it is still null,
	 * onSignInFailed and onSignInSucceeded skip all dialog handling.
	 */
	private SignInDialogFragment scoreBoardDialog;

	private ImageView replayBtn;

	private ImageView donationBtn;

	private ImageView leadBoardBtn;

	private ImageView infoBtn;
	
	private ImageView shareBtn;
	
	private ImageView cupBtn;

	private ImageView configBtn;
	private ImageView configCapBtn;
	private ImageView configCircuitBtn;

	private View panelMultiplayerLogin;

	private View panelMultiplayer;
	
	private TextView playMultiPlayerBtn;
	
	private TextView playSinglePlayerBtn1;
	
	private TextView playSinglePlayerBtn2;
	
	private TextView inviteFriendsBtn;
	
	private TextView findPlayersBtn;
	
	private TextView seeInvitationsBtn;
	
	private TextView signOutBtn;
	
	private TextView playMultiPlayerSignOutBtn;
	
	/**
	 * All touch listeners are built once in onCreate and attached in onCreateView; each returns
	 * true, so it consumes every touch event on its view.
	 */
	private View.OnTouchListener btnSoundTouchListener;

	private View.OnTouchListener btnLeaderBoardTouchListener;

	private View.OnTouchListener btnConifgTouchListener;

	private View.OnTouchListener btnConifgCapTouchListener;

	private View.OnTouchListener btnConifgCircuitTouchListener;
	
	private View.OnTouchListener btnGameConifgTouchListener;
	
	private View.OnTouchListener btnReplayTouchListener;

	private TextView loadingText;

	private ProgressBar gameLoadingProgress;

	private TextView txtLoadingPercent;

	private TextView textCopyRight1;

	private TextView textCopyRight2;

	private View.OnTouchListener btnShareTouchListener;
	
	private View.OnTouchListener btnAcceptInviteTouchListener;
	
	private View.OnTouchListener btnFecharInviteTouchListener;
	
	private View.OnTouchListener playSinglePlayerTouchListener;

	private View.OnTouchListener playInviteFriendsTouchListener;

	private View.OnTouchListener findPlayersTouchListener;

	private View.OnTouchListener seeInvitationsListener;
	
	private View.OnTouchListener playMultiPlayerTouchListener;
	
	private View.OnTouchListener playMultiPlayerSignOutTouchListener;
	
	private TextView msgStart;
	
	private Button btnAcceptPopupInvitation;
	
	private Button btnClosePopupInvitation;
	
	private TextView incomingInvitationText;

	private View.OnTouchListener btnCupTouchListener;

	private View.OnTouchListener btnInfoTouchListener;

	private View.OnTouchListener btnDonationTouchListener;
	
	// drawable id of the current sound button image
	private int soundImgId = -1;
	
	/**
	 * Raised when the leaderboard button is released. onSignInSucceeded opens the leaderboard and
	 * lowers it if it is still true; blockLeaderBoard lowers it without showing anything.
	 */
	protected boolean showLeaderBoard = false;

    boolean btnSoundPressed = false;

	/**
	 * Builds every button's press and release callbacks and the listeners that join them, all
	 * closing over the Level activity. getActivity() is cast to Level, so the fragment only works
	 * when hosted by that activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Level level = ((Level)getActivity());
		
		// Seeds soundImgId from the activity's saved sound setting so the first toggle below
		// starts from the right state; onCreateView sets it again from the same setting.
		Boolean soundEnable = level.isSoundEnable();
		if(soundEnable)
		{
			soundImgId = R.drawable.ic_sound_2_enable;
		}
		else
		{
			soundImgId = R.drawable.ic_sound_2_disable;
		}
		level.checkSound();
		
		// Press callback: it only scales the touched button. Every button in this method follows
		// the same press/release pattern.
		Callback<View> btnSoundTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};
		
		// Release callback: the action runs only when the touch animation ends. Inside the end
		// listener, target names the listener's own Level rather than the tapped view (View has no
		// getScreenTransitionControl). For that reason the view is saved in imgView first.
		Callback<View> btnSoundUnTouchCallback = new Callback<View>() {
			
			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						// gameApp can be null; then only the activity's setting and the button
						// icon change, and the audio calls are skipped.
						GameApp gameApp = level.getApp();
						// soundImgId doubles as the toggle state. The enabled icon id switches to
						// the disabled one and turns sound off; the disabled id does the reverse.
						// Each branch updates both the activity and the game app.
						if(soundImgId == R.drawable.ic_sound_2_enable)
						{
							soundImgId = R.drawable.ic_sound_2_disable;
							level.disableSound();
							if(gameApp != null)
							{
								// pauseAll may throw UnsupportedOperationException; it is
								// swallowed so that gameApp.disableSound still runs.
								try {
									gameApp.getAudioRenderer().pauseAll();
								} catch (UnsupportedOperationException e) {
									//Tratado no metodo
								}
								gameApp.disableSound();
							}
						}
						else
						{
							if(soundImgId == R.drawable.ic_sound_2_disable)
							{
								soundImgId = R.drawable.ic_sound_2_enable;
								level.enableSound();
								
								if(gameApp != null)
								{
									try {
										// resumeAll can throw the same way; the exception is
										// ignored so gameApp.enableSound is still reached.
										gameApp.getAudioRenderer().resumeAll();
									} catch (UnsupportedOperationException e) {
										//Tratado no metodo
									}
									gameApp.enableSound();
								}
							}
						}
						// Sets the icon from the new state on the view captured before the
						// animation, not on the listener's target.
						imgView.setImageResource(soundImgId);
						
						// Checked after the toggle, so the background loop is started only when
						// the game app ends up with sound enabled.
						if(gameApp != null)
						{
							if(gameApp.isSoundEnabled())
							{
								gameApp.getBackgroundMusicHandler().playLoop2();
							}
						}
					
						// The sound action opens no dialog, so it calls unBlocked itself once
						// everything above has run.
						target.getScreenTransitionControl().unBlocked();
						
					}
				});
			}
		};
		
		// Passes every touch event and both callbacks to touchBtn, which decides when each
		// callback runs.
		btnSoundTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnSoundTouchCallback, btnSoundUnTouchCallback);

				return ret;
			}
		};

		Callback<View> btnInfoTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		// Info, share and donation releases end by opening a dialog through the transition control
		// and make no unBlocked call here.
		Callback<View> btnInfoUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						target.getScreenTransitionControl().showInfoDlg();
					}
				});
			}
		};

		btnInfoTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnInfoTouchCallback, btnInfoUnTouchCallback);

				return ret;
			}
		};
		
		Callback<View> btnShareTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnShareUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						target.getScreenTransitionControl().showShareDlg();
					}
				});
			}
		};

		btnShareTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnShareTouchCallback, btnShareUnTouchCallback);

				return ret;
			}
		};

		
		Callback<View> btnDonationTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnDonationUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						target.getScreenTransitionControl().showDonationDlg();
					}
				});
			}
		};

		btnDonationTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnDonationTouchCallback, btnDonationUnTouchCallback);

				return ret;
			}
		};

		// Cup button: the release action branches on whether the player has already joined the
		// league.
		Callback<View> btnCupTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnCupUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						// A player not yet in the league gets the agreement dialog. A member is
						// unblocked first and then the league app is started directly.
						if(!target.isCapsLeaguePlayer())
						{
							target.getScreenTransitionControl().showCapsRacingLeagueAgreementDlg();
						}
						else
						{
							target.getScreenTransitionControl().unBlocked();
							target.startCapsRacingLeagueApp();
						}
					}
				});
			}
		};

		btnCupTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnCupTouchCallback, btnCupUnTouchCallback);

				return ret;
			}
		};

		
		Callback<View> btnConfigTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnConfigCapTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnConfigCapUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						// The cap config dialog is opened only when NetworkUtil.checkConnection
						// reports a connection; otherwise only unBlocked runs and no dialog
						// appears.
						if(NetworkUtil.checkConnection(TAG, level))
						{
							target.getScreenTransitionControl().showConfigCapDlg();
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}
					}
				});
			}
		};

		btnConifgCapTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnConfigCapTouchCallback, btnConfigCapUnTouchCallback);

				return ret;
			}
		};

		Callback<View> btnConfigCircuitTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnConfigCircuitUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						// Same connection gate as the cap config: without a connection the circuit
						// dialog is skipped and only unBlocked runs.
						if(NetworkUtil.checkConnection(TAG, level))
						{
							target.getScreenTransitionControl().showConfigCircuitDlg();
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}
					}
				});
			}
		};

		btnConifgCircuitTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnConfigCircuitTouchCallback, btnConfigCircuitUnTouchCallback);

				return ret;
			}
		};

		
		// The game config button uses the same connection check before showing its dialog.
		Callback<View> btnGameConfigTouchCallback = new Callback<View>() {

			@Override
			public void execute(View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnGameConfigUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						if(NetworkUtil.checkConnection(TAG, level))
						{
							target.getScreenTransitionControl().showGameConfigDlg();
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}
					}
				});
			}
		};

		btnGameConifgTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnGameConfigTouchCallback, btnGameConfigUnTouchCallback);

				return ret;
			}
		};

		
		Callback<View> btnConfigUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				final ImageView imgView = (ImageView) target;
				
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
							target.getScreenTransitionControl().showConfigDlg();
					}
				});
			}
		};

		btnConifgTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnConfigTouchCallback, btnConfigUnTouchCallback);

				return ret;
			}
		};
		
		
		Callback<View> btnAcceptInviteTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnAcceptInviteUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				// This end listener wraps the tapped view, so the activity is reached through the
				// captured level variable instead.
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId()).addListener(new AnimatorEndListener<View>(target) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						
						// Order matters: the wait screen is shown and the stored invitation id is
						// accepted before the id is cleared. Clearing it first would hand null to
						// acceptInviteToRoom.
						level.getMsm().switchToWaitScreen();
						level.getMsm().acceptInviteToRoom(level.getMsm().getIncomingInvitationId());
						
						level.getMsm().setmIncomingInvitationId(null);
				        
				        // The popup lives in the main menu's view, so it is hidden only when the
				        // activity still returns a main menu fragment.
				        final MainMenuFragment mm = level.getMainMenu();
				        if(mm != null)
				        {
				        	mm.getView().findViewById(R.id.invitationPopup).setVisibility(View.GONE);
				        }
					}
				});
				
			}
		};
		
		btnAcceptInviteTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnAcceptInviteTouchCallback, btnAcceptInviteUnTouchCallback);

				return ret;
			}
		};
		
		Callback<View> btnRefuseInviteTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnRefuseInviteUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<View>(target) {
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						// Declines using the stored id before clearing it and hides the popup as
						// the accept path does. It then calls unBlocked, since no new screen
						// follows.
						level.getMsm().declineInviteToRoom(level.getMsm().getIncomingInvitationId());
						level.getMsm().setmIncomingInvitationId(null);
						
				         final MainMenuFragment mm = level.getMainMenu();
				         if(mm != null)
				         {
				        	 mm.getView().findViewById(R.id.invitationPopup).setVisibility(View.GONE);
				         }
				         level.getScreenTransitionControl().unBlocked();
					}
				});
			}
		};


		// The popup's close button declines the invitation instead of only hiding the popup.
		btnFecharInviteTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;

				level.getScreenTransitionControl().touchBtn(v, event, btnRefuseInviteTouchCallback, btnRefuseInviteUnTouchCallback);

				return ret;
			}
		};
		
		
		
		Callback<View> btnPlaySinglePlayerTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> btnPlaySinglePlayerUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<View>(target) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						    // Starts the level the activity last recorded as selected; both
						    // single-player buttons share this listener.
						    level.getScreenTransitionControl().startGame(level.getLastLevelSel(),false);
					}
				});
				
			}
		};


		playSinglePlayerTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;

			level.getScreenTransitionControl().touchBtn(v, event, btnPlaySinglePlayerTouchCallback, btnPlaySinglePlayerUnTouchCallback);

			return ret;
		}
		};
		
		
		Callback<View> btnInviteFriendsTouchCallback = new Callback<View>() {

		@Override
		public void execute(final View target) {
			ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
		}
	};

	Callback<View> btnInviteFriendsUnTouchCallback = new Callback<View>() {

		@Override
		public void execute(final View target) {
			ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
			.addListener(new AnimatorEndListener<View>(target) {
				@Override
				public void onAnimationEnd(Animator arg0) {
					 level.getScreenTransitionControl().selectPlayers();
				}
			});
		}
	};
	
	
	playInviteFriendsTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;
			level.getScreenTransitionControl().touchBtn(v, event, btnInviteFriendsTouchCallback, btnInviteFriendsUnTouchCallback);
			return ret;
		}
	};

	Callback<View> btnFindPlayersTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
	}
};

Callback<View> btnFindPlayersUnTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
		.addListener(new AnimatorEndListener<View>(target) {
			@Override
			public void onAnimationEnd(Animator arg0) {
					level.getScreenTransitionControl().unBlocked();
				}
			});
			
		}
	};
		
	
	
	findPlayersTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;

		level.getScreenTransitionControl().touchBtn(v, event, btnFindPlayersTouchCallback, btnFindPlayersUnTouchCallback);

		return ret;
		}
	};

		Callback<View> onSeeInvitationsTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
			ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
			}
		};

		Callback<View> onSeeInvitationsUnTouchCallback = new Callback<View>() {

			@Override
			public void execute(final View target) {
				ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
				.addListener(new AnimatorEndListener<View>(target) {
					@Override
					public void onAnimationEnd(Animator arg0) {
			        // Hides any pending invitation popup before opening the Google Play Games
			        // invitation inbox.
			        final MainMenuFragment mm = level.getMainMenu();
			        if(mm != null)
			        {
			        	mm.getView().findViewById(R.id.invitationPopup).setVisibility(View.GONE);
			        }
		  
			        Intent intent = Games.Invitations.getInvitationInboxIntent(
			        level.getMsm().getGoogleApiClient());
			        // Started from the activity with REQ_CODE_INVITATION_INBOX, so the result
			        // reaches the activity's onActivityResult, not this fragment's.
			        level.startActivityForResult(intent,Constants.REQ_CODE_INVITATION_INBOX);
					}
				});
			
            
			}
		};

		seeInvitationsListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;

			level.getScreenTransitionControl().touchBtn(v, event, onSeeInvitationsTouchCallback, onSeeInvitationsUnTouchCallback);

			return ret;
		}
	};



	Callback<View> btnPlayMultiPlayerTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
	}
	};

	Callback<View> btnPlayMultiPlayerUnTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
		.addListener(new AnimatorEndListener<View>(target) {
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Connects the multiplayer session when the button is released; the sign-out
				// button below calls disconnect on the same session manager.
				level.getMsm().connect();

			}
		});
	}
	};

	
	playMultiPlayerTouchListener = new View.OnTouchListener() {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	boolean ret = true;

		level.getScreenTransitionControl().touchBtn(v, event, btnPlayMultiPlayerTouchCallback, btnPlayMultiPlayerUnTouchCallback);

		return ret;
	}
	};
	
	
	Callback<View> btnPlayMultiPlayerSignOutTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
	}
	};

	Callback<View> btnPlayMultiPlayerSignOutUnTouchCallback = new Callback<View>() {

	@Override
	public void execute(final View target) {
		ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
		.addListener(new AnimatorEndListener<View>(target) {
			@Override
			public void onAnimationEnd(Animator arg0) {
				level.getMsm().disconnect();

			}
		});
	}
	};					
					playMultiPlayerSignOutTouchListener = new View.OnTouchListener() {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	boolean ret = true;

	level.getScreenTransitionControl().touchBtn(v, event, btnPlayMultiPlayerSignOutTouchCallback, btnPlayMultiPlayerSignOutUnTouchCallback);

	return ret;
	}
	};
	
	Callback<View> btnLeaderBoardTouchCallback = new Callback<View>() {

		@Override
		public void execute(final View target) {
			ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
		}
	};

	Callback<View> btnLeaderBoardUnTouchCallback = new Callback<View>() {

		@Override
		public void execute(final View target) {
			ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
			.addListener(new AnimatorEndListener<View>(target) {
				@Override
				public void onAnimationEnd(Animator arg0) {
					// The flag is raised before the sign-in check. When sign-in is still needed,
					// onSignInSucceeded then knows to open the leaderboard after the dialog
					// closes. A signed-in user sees it at once.
					MainMenuFragment.this.showLeaderBoard = true;
			        if(!MainMenuFragment.this.isSignedIn()){
			        	MainMenuFragment.this.showSignInDialog();
			        	MainMenuFragment.this.beginUserInitiatedSignIn();
			        }
			        else{
			        		MainMenuFragment.this.showLeaderBoard();
			        }
			        // Unblocked on both branches right away, without waiting for sign-in to
			        // finish.
			        level.getScreenTransitionControl().unBlocked();


				}
			});
		}
	};

	btnLeaderBoardTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;

		level.getScreenTransitionControl().touchBtn(v, event, btnLeaderBoardTouchCallback, btnLeaderBoardUnTouchCallback);

		return ret;
		}
	};
	
	
	Callback<View> btnReplayTouchCallback = new Callback<View>() {

		@Override
		public void execute(View target) {
			ScreenAnimations.animScaleBotton(MainMenuFragment.this, target.getId()); 
		}
	};

	Callback<View> btnReplayUnTouchCallback = new Callback<View>() {

		@Override
		public void execute(final View target) {
			ScreenAnimations.animTouchBotton(MainMenuFragment.this,target.getId())
			.addListener(new AnimatorEndListener<Level>(level) {
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Replay release opens the replay dialog through the transition control once
					// the animation ends.
					target.getScreenTransitionControl().showReplayDlg();

				}
			});
		}
	};

	btnReplayTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;

			level.getScreenTransitionControl().touchBtn(v, event, btnReplayTouchCallback, btnReplayUnTouchCallback);

			return ret;
		}
	};

	

}

	/**
	 * Inflates the menu, finds each button inside menuOptions and attaches the listeners made in
	 * onCreate. The same layout also holds the loading screen, the multiplayer wait view and the
	 * invitation popup, and those widgets are looked up here too.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final Level level = ((Level)getActivity());
		layout = inflater.inflate(R.layout.activity_main_menu,
				container, false);
		
		View menuOptions = layout.findViewById(R.id.menuOptions);
		ImageView imgBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnSoundConfig);
		// The sound icon is chosen again from the saved setting, so a recreated view shows the
		// current state.
		Boolean soundEnable = level.isSoundEnable();
		if(soundEnable)
			soundImgId = R.drawable.ic_sound_2_enable;
		else
			soundImgId = R.drawable.ic_sound_2_disable;
		
		imgBtn.setImageResource(soundImgId);
		imgBtn.setOnTouchListener(btnSoundTouchListener);
		
        infoBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnInfo);
		infoBtn.setOnTouchListener(btnInfoTouchListener);
		
		shareBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnShare);
	    shareBtn.setOnTouchListener(btnShareTouchListener);
	    
	    cupBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnCup);
	    cupBtn.setOnTouchListener(btnCupTouchListener);

	    configCapBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnConfigCap);
	    configCapBtn.setOnTouchListener(btnConifgCapTouchListener);
	  
	    configCircuitBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnConfigCircuit);
	    configCircuitBtn.setOnTouchListener(btnConifgCircuitTouchListener);

		// Custom icons are optional, and each path is used only when the activity returns one. The
		// cap button gets two layers, the body as background and the print as foreground image.
		// The circuit button gets only a foreground image.
		String fp = null;
		fp = level.getCapIconBody1Path();
		if(fp != null)
		{
			Bitmap bmp = BitmapFactory.decodeFile(fp);
			// setBackground exists from API 16; older versions use setBackgroundDrawable for the
			// same effect.
			if (Build.VERSION.SDK_INT >= 16)
			{
				configCapBtn.setBackground(new BitmapDrawable(getResources(), bmp));
			}
			else
			{
				configCapBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			}
		}

		fp = level.getCapIconPrint1Path();
		if(fp != null)
		{
			Bitmap bmp = BitmapFactory.decodeFile(fp);
			configCapBtn.setImageDrawable(new BitmapDrawable(getResources(), bmp));
		}

		fp = level.getCircuitIcon1Path();
		if(fp != null)
		{
			Bitmap bmp = BitmapFactory.decodeFile(fp);
			configCircuitBtn.setImageDrawable(new BitmapDrawable(getResources(), bmp));
		}


        configBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnConfig);
		configBtn.setOnTouchListener(btnGameConifgTouchListener);
		
	    donationBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnDonation);
	    donationBtn.setOnTouchListener(btnDonationTouchListener);
	    
	    panelMultiplayerLogin = menuOptions.findViewById(R.id.painelMenuMultiplayer1);
	    panelMultiplayer = menuOptions.findViewById(R.id.painelMenuMultiplayer2);
	    
	    // Two single-player buttons are wired to the same listener, so both start the last
	    // selected level.
	    playSinglePlayerBtn1 = (TextView) menuOptions.findViewById(R.id.btnPlaySinglePlayer1);
	    playSinglePlayerBtn1.setOnTouchListener(playSinglePlayerTouchListener);
	    playMultiPlayerBtn  = (TextView) menuOptions.findViewById(R.id.btnPlayMultiPlayer);
	    playMultiPlayerBtn.setOnTouchListener(playMultiPlayerTouchListener);
	    
	    playMultiPlayerSignOutBtn = (TextView) menuOptions.findViewById(R.id.btnSignOut);
	    playMultiPlayerSignOutBtn.setOnTouchListener(playMultiPlayerSignOutTouchListener);
	    
	    playSinglePlayerBtn2 = (TextView) menuOptions.findViewById(R.id.btnPlaySinglePlayer2);
	    playSinglePlayerBtn2.setOnTouchListener(playSinglePlayerTouchListener);
	    inviteFriendsBtn = (TextView) menuOptions.findViewById(R.id.btnInviteFriends);
	    inviteFriendsBtn.setOnTouchListener(playInviteFriendsTouchListener);
	    findPlayersBtn = (TextView) menuOptions.findViewById(R.id.btnInviteRandomPlayers);
	    findPlayersBtn.setOnTouchListener(findPlayersTouchListener);
	    seeInvitationsBtn = (TextView) menuOptions.findViewById(R.id.btnSeeInvitation);
	    seeInvitationsBtn.setOnTouchListener(seeInvitationsListener);
	    signOutBtn = (TextView) menuOptions.findViewById(R.id.btnSignOut);
		
	    leadBoardBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnLeaderboard);
		leadBoardBtn.setOnTouchListener(btnLeaderBoardTouchListener);

	    replayBtn = (ImageView) menuOptions.findViewById(R.id.imgBtnReplay);
		replayBtn.setOnTouchListener(btnReplayTouchListener);
		
		
		textCopyRight2 = (TextView) menuOptions.findViewById(R.id.textCopyRight2);
		
		
		// msgStart sits inside the multiplayer wait view, so it is looked up through that view
		// rather than the root.
		msgStart = (TextView) layout.findViewById(R.id.waitCreateMultiplayerSession).findViewById(R.id.msgStart);

		View loadingScreen = layout.findViewById(R.id.loadingScreen);
		loadingText = (TextView) loadingScreen.findViewById(R.id.loadingText);
		gameLoadingProgress = (ProgressBar) loadingScreen.findViewById(R.id.gameLoadingProgress);
		txtLoadingPercent = (TextView) loadingScreen.findViewById(R.id.txtLoadingPercent);
		textCopyRight1 = (TextView) loadingScreen.findViewById(R.id.textCopyRight1);
		// The loading screen starts empty at 0%; other code fills it in through the getters below.
		loadingText.setText("");
		gameLoadingProgress.setProgress(0);
		txtLoadingPercent.setText("");
		
		View invitationPopup = layout.findViewById(R.id.invitationPopup);
		btnAcceptPopupInvitation = (Button) invitationPopup.findViewById(R.id.button_accept_popup_invitation);
		btnAcceptPopupInvitation.setOnTouchListener(btnAcceptInviteTouchListener);
		
		btnClosePopupInvitation = (Button) invitationPopup.findViewById(R.id.button_close_popup_invitation);
		btnClosePopupInvitation.setOnTouchListener(btnFecharInviteTouchListener);
		
		incomingInvitationText = (TextView)  invitationPopup.findViewById(R.id.incoming_invitation_text);

		// One cached typeface loaded from the app assets is applied to every text widget below.
		Typeface tf = TypeFaceCached.getTypeFace(level,"Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

		
	    incomingInvitationText.setTypeface(tf);
	    btnAcceptPopupInvitation.setTypeface(tf);
	    btnClosePopupInvitation.setTypeface(tf);
		playSinglePlayerBtn1.setTypeface(tf);
		playSinglePlayerBtn2.setTypeface(tf);
		playMultiPlayerBtn.setTypeface(tf);
		inviteFriendsBtn.setTypeface(tf);
		findPlayersBtn.setTypeface(tf);
		seeInvitationsBtn.setTypeface(tf);
		signOutBtn.setTypeface(tf);
		
		loadingText.setTypeface(tf);
		txtLoadingPercent.setTypeface(tf);
		textCopyRight1.setTypeface(tf);
		textCopyRight2.setTypeface(tf);
		incomingInvitationText.setTypeface(tf);

		msgStart.setTypeface(tf);
	   
	    ScreenFactory.createAdView1(level, (RelativeLayout) layout.findViewById(R.id.capsracing_main_screen_layout));

		level.setCanShowAds0(false);
		ScreenFactory.createAdViewIntersticial1(level);
		
	    // The loading-screen animation starts last, once all views have been found, and the layout
	    // is then returned for display.
	    ScreenAnimations.animLoadingScreen(this,layout);
		return layout;
	}


	/**
	 * In this class it is called only when signed in: from the leaderboard release when
	 * isSignedIn() is true, and from onSignInSucceeded.
	 */
	protected void showLeaderBoard() {

		final Level level = ((Level)getActivity());
		level.updateLeaderBoard();
		// Leaderboard ids are looked up by the last selected level (ids from 1, the list from 0),
		// and the activity pushes its score first. The intent is started from the fragment with
		// request code 0, so its result comes back to onActivityResult here, which only calls super.
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
				Constants.leaderBoardId.get(((Level)getActivity()).getLastLevelSel() - 1)), 0);
	}
	
	/**
	 * Shows the sign-in dialog at most once. It is created on first use with style AppThemeDlg,
	 * and a visible instance returns early. A dialog already registered under DIALOG_TAG is not
	 * added again. synchronized serialises the lazy creation if it is called from several threads.
	 */
	public synchronized void showSignInDialog() {
        //"Signing in..." dialog
        if (scoreBoardDialog == null) {
            scoreBoardDialog = SignInDialogFragment.newInstance(1, R.style.AppThemeDlg);
        } else {
            if (scoreBoardDialog.isVisible()) {
                return;
            }
        }

        if (getFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            scoreBoardDialog.show(getFragmentManager(), DIALOG_TAG);
        }
    }

	/**
	 * The loading-screen getters return widgets found in onCreateView; they are null before that
	 * method runs and again after onDestroy.
	 */
	public TextView getTextLoading() {
		return loadingText;
	}

	public ProgressBar getProgressBar() {
		return gameLoadingProgress;
	}

	public TextView getTextLoadingPercent() {
		return txtLoadingPercent;
	}

	
	public TextView getTextCopyRight1() {
		return textCopyRight1;
	}
	
	public TextView getTextCopyRight2() {
		return textCopyRight2;
	}

	

	/**
	 * Removes the title bar from the dialog the base class builds; requestWindowFeature must run
	 * before the dialog's content is set, so it is called right after creation.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	/**
	 * Restores the screen the multiplayer session manager last recorded, so coming back to the
	 * menu shows the same multiplayer state. getActivity() returns null for a detached fragment,
	 * which the null check covers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final Level level = ((Level)getActivity());
		
		if(level != null)
		{
			final MultiplayerSessionManager msm = level.getMsm();
			level.getScreenTransitionControl().switchToScreen(level.getMsm(), msm.getmCurScreen());
		}
	}
	
	/**
	 * Acts only while the sign-in dialog is visible. Once signed in it closes the dialog and
	 * ignores any error from dismiss; otherwise it keeps the dialog on its sign-in screen.
	 */
	private void checkSignInProcess() {
        if (scoreBoardDialog != null && scoreBoardDialog.isVisible()) {
            if (isSignedIn()) {
                try {
                    scoreBoardDialog.dismiss();
                } catch (Throwable t) {
                    // noop
                }
            } else {
                // still signing in, show the "sign in" screen
                scoreBoardDialog.switchToScreen(R.id.screen_sign_in);
            }
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Drops the references to the layout, dialog, some buttons, listeners and loading widgets so
	 * the fragment no longer holds them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		layout = null;
		scoreBoardDialog = null;
		leadBoardBtn = null;
		replayBtn = null;
		btnSoundTouchListener = null;
		btnLeaderBoardTouchListener = null;
		btnReplayTouchListener = null;

		loadingText = null;
		gameLoadingProgress = null;
		txtLoadingPercent = null;
		textCopyRight1 = null;
		textCopyRight2 = null;

	}

      /**
       * With no dialog, a failure is ignored. If sign-in was not cancelled, the dialog goes back
       * to its sign-in screen and is shown again. If it was cancelled, the dialog moves to the
       * wait screen and is dismissed, and any error from dismiss is swallowed.
       */
      @Override
    public void onSignInFailed() {
          if(scoreBoardDialog != null)
          {
        	  if(!ismSignInCancelled()){scoreBoardDialog.switchToScreen(R.id.screen_sign_in);showSignInDialog();}
 		      else {  
 		    	scoreBoardDialog.switchToScreen(R.id.screen_wait); 
 	        	try {
 	        		  scoreBoardDialog.dismiss();
 	        	}
 	        	catch(Throwable t)
 	        	{
 	        		//nao faz nada
 	        	}
 		    }
          }
	}

    /**
     * Closes the dialog and, if a leaderboard tap started this sign-in, opens the leaderboard and
     * lowers the flag. If dismiss throws, the leaderboard step is skipped. With no dialog, a
     * pending leaderboard is not opened here.
     */
    @Override
    public void onSignInSucceeded() {
        if(scoreBoardDialog != null){
        	try {
        		  scoreBoardDialog.dismiss();
        		  if(showLeaderBoard){this.showLeaderBoard();showLeaderBoard = false;}
        	}
        	catch(Throwable t)
        	{
        		//nao faz nada
        	}
        }
    }

	/**
	 * Starts a sign-in the user asked for, through the base class's sign-in flow.
	 */
	public void login() {
		beginUserInitiatedSignIn();

	}
	
	/**
	 * Scores are submitted only while signed in; otherwise the call does nothing, and the score is
	 * not kept for later.
	 */
	public void updateLeaderBoard(String leaderBoardId, int score) {
		if(isSignedIn()) {
			Games.Leaderboards.submitScore(getApiClient(), leaderBoardId, score);
		}
	}

	/**
	 * Clears the resumeToLoadinScreen flag that resumeToLoadinScreen sets.
	 */
	public void resumeMainScreen() {
		this.resumeToLoadinScreen = false;
		
	}
	/**
	 * Cancels a pending leaderboard request, so a later sign-in success will not open it.
	 */
	public void blockLeaderBoard() {
		this.showLeaderBoard = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
	}
	
	/**
	 * Starts false; set by resumeToLoadinScreen and cleared by resumeMainScreen.
	 */
	private boolean resumeToLoadinScreen = false;

	public void resumeToLoadinScreen() {
		this.resumeToLoadinScreen = true;
		
	}
	
}
