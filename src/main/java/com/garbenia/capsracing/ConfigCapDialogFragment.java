/*
 * Shows a dialog for dressing up the user's cap, with a preview built from stored icon files, a
 * button that opens image selection for the "body" list, a button that opens it for the "print"
 * list, and an exit button. onCreate builds the touch listeners, which send press and release
 * through the hosting Level's screen transition control. onCreateView inflates the layout with the
 * buttons disabled and, if no file lists are held yet, asks the Level to load them.
 * enableConfigDlg hides the loading panel and enables the buttons; the lists set through
 * setConfigFilesLists then supply the REST repository and file list info. Cancel or exit restores
 * the main menu widgets through onBackToOrigem, and onDestroy releases the lists and listeners.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class ConfigCapDialogFragment extends DialogFragment implements ConfigDlg, ConfigItemDlg {
	private String TAG = ConfigCapDialogFragment.class.getSimpleName();
	private ImageView imgCap, imgBtnExit;
	private View.OnTouchListener btnExitTouchListener, btnColorTouchListener, btnPrintTouchListener;
	private ConfigFilesLists configFilesLists;
	/**
	 * Set to false again in onCreate, onBackToOrigem and onDestroy, so each showing of the dialog
	 * starts with it cleared; only the interface setter sets it to true.
	 */
	private boolean intersticialAdShow = false;

	/**
	 * setStyle takes effect only if called before the dialog is created, so style and theme are
	 * applied here, right after construction and before the fragment is shown.
	 */
	public static ConfigCapDialogFragment newInstance(int style, int theme) {
		ConfigCapDialogFragment f = new ConfigCapDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a Level; the listeners below capture this reference for their
		// whole lifetime.
		final Level level = (Level) getActivity();

		intersticialAdShow = false;

		Callback<View> btnExitTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ConfigCapDialogFragment.this, v.getId());
			}
		};
		// On release the touch animation plays, and only when it ends is the dialog dismissed. If
		// dismiss throws, the error is logged and onBackToOrigem is skipped. The finally block
		// unblocks the transition control in both cases.
		Callback<View> btnExitUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator anim = ScreenAnimations.animTouchBotton(ConfigCapDialogFragment.this, v.getId());
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							ConfigCapDialogFragment.this.dismiss();
						} catch (Throwable e) {
							Log.i(TAG, e.getMessage(), e);
							return;
						} finally {
							target.getScreenTransitionControl().unBlocked();
						}

						//
						// Vai para a outra tela?
						//
						onBackToOrigem();
					}
				});
			}
		};
		// Touches are forwarded only while the view is clickable, but true is always returned, so
		// the event is consumed either way and never reaches views behind the button.
		btnExitTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.isClickable()) {
					level.getScreenTransitionControl().touchBtn(v, event, btnExitTouchCallback, btnExitUnTouchCallback);
				}
				return true;
			}
		};

		Callback<View> btnColorTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ConfigCapDialogFragment.this, v.getId());
			}
		};
		Callback<View> btnColorUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator anim = ScreenAnimations.animTouchBotton(ConfigCapDialogFragment.this, v.getId());
				// The dialog is looked up again through the Level instead of using this fragment.
				// If the Level holds none, the transition control is unblocked so the screen does
				// not stay locked.
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						ConfigCapDialogFragment dlg = level.getConfigCapDialog();
						if (dlg != null) {
							// The "config_cap_dialog" tag matches the one passed to
							// loadConfigFiles in onCreateView. The URL is Constants.URL_REST
							// followed by the repository from the loaded lists.
							level.getScreenTransitionControl().showImageSelectionView("config_cap_dialog",
							                                                          Constants.URL_REST
									                                                          + dlg.getRESTRepository(),
							                                                          dlg.getFilesListInfo("body"));
						} else {
							target.getScreenTransitionControl().unBlocked();
						}
					}
				});
			}
		};
		btnColorTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.isClickable()) {
					level.getScreenTransitionControl().touchBtn(v, event, btnColorTouchCallback, btnColorUnTouchCallback);
				}
				return true;
			}
		};

		Callback<View> btnPrintTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ConfigCapDialogFragment.this, v.getId());
			}
		};
		// Same as the color button, except that the image selection view is opened with the
		// "print" file list instead of "body".
		Callback<View> btnPrintUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator anim = ScreenAnimations.animTouchBotton( ConfigCapDialogFragment.this, v.getId());
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {

						ConfigCapDialogFragment dlg = level.getConfigCapDialog();
						if (dlg != null) {
							level.getScreenTransitionControl().showImageSelectionView("config_cap_dialog",
							                                                          Constants.URL_REST
									                                                          + dlg.getRESTRepository(),
							                                                          dlg.getFilesListInfo("print"));
						} else {
							target.getScreenTransitionControl().unBlocked();
						}
					}
				});
			}
		};
		btnPrintTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.isClickable()) {
					level.getScreenTransitionControl().touchBtn(v, event, btnPrintTouchCallback, btnPrintUnTouchCallback);
				}
				return true;
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Level level = (Level) getActivity();

		// The main menu widgets are animated away while the dialog is up; onBackToOrigem brings
		// them back.
		ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());
		View v = inflater.inflate(R.layout.dialog_config_cap_main, container, false);

		RelativeLayout loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
		// Stays visible until enableConfigDlg hides it once the file lists are available.
		loadingPanel.setVisibility(View.VISIBLE);

		ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
		// A disabled view does not pass touches to its OnTouchListener, so the exit button does
		// nothing until enableConfigDlg enables it.
		imgBtn.setEnabled(false);
		imgBtn.setOnTouchListener(btnExitTouchListener);
		imgBtn.setClickable(true);
		imgBtnExit = imgBtn;

		imgCap = (ImageView) v.findViewById(R.id.imgCap);

		//
		// Atualiza o icone do boneco criado pelo usuario apenas por conforto para ele.
		//
		String fp = level.getCapIconBody2Path();
		// The body icon is set as the background and the print icon as the image drawable, so the
		// print layer is drawn on top of the body. setBackground exists only from API 16, and
		// older devices use setBackgroundDrawable.
		if (fp != null) {
			Bitmap bmp = BitmapFactory.decodeFile(fp);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imgCap.setBackground(new BitmapDrawable(getResources(), bmp));
			} else {
				imgCap.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			}


		}
        fp = level.getCapIconPrint2Path();
		if (fp != null) {
			Bitmap bmp = BitmapFactory.decodeFile(fp);
			imgCap.setImageDrawable(new BitmapDrawable(getResources(), bmp));
		}

		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		TextView tv = (TextView) v.findViewById(R.id.configrationCapTitle);
		tv.setTypeface(tf);
		TextView colorBtn = (TextView) v.findViewById(R.id.configCapColorBtn);
		colorBtn.setTypeface(tf);
		colorBtn.setClickable(true);
		colorBtn.setOnTouchListener(btnColorTouchListener);
		colorBtn.setEnabled(false);

		// The colorBtn variable is reused for the print button, which gets the same font,
		// clickability and disabled start state.
		colorBtn = (TextView) v.findViewById(R.id.configCapPrintBtn);
		colorBtn.setTypeface(tf);
		colorBtn.setClickable(true);
		colorBtn.setOnTouchListener(btnPrintTouchListener);
		colorBtn.setEnabled(false);

		tv = (TextView) v.findViewById(R.id.loadingMsg);
		tv.setTypeface(tf);

		// Loading is requested only when no lists are held. When they already exist, for example
		// because the view was recreated, onViewCreated enables the dialog right away.
		if (configFilesLists == null) {
			level.loadConfigFiles(null,
			                      Constants.REST_RESOURCE_CAP_TEXTURES_INFO + "/" + level.getLoacale(),
			                      "config_cap_dialog");
		}

		return v;
	}

	public ImageView getImgCap() {
		return imgCap;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The dialog is enabled here only if the held configurations list is non-empty; otherwise
		// it stays on the loading panel until enableConfigDlg is called.
		if ((configFilesLists != null) && (configFilesLists.getConfigurationsList().size() > 0)) {
			enableConfigDlg();
		}

	}

	@Override
	public void enableConfigDlg() {
		// getView is null before onCreateView and after the view is destroyed, and in that case
		// the call does nothing.
		View v = this.getView();
		if (v != null) {
			RelativeLayout loadingPanelRL = (RelativeLayout) v.findViewById(R.id.loadingPanel);
			loadingPanelRL.setVisibility(View.GONE);

			ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
			imgBtn.setEnabled(true);
			TextView colorBtn = (TextView) v.findViewById(R.id.configCapColorBtn);
			colorBtn.setEnabled(true);
			colorBtn = (TextView) v.findViewById(R.id.configCapPrintBtn);
			colorBtn.setEnabled(true);
		}
	}

	@Override
	public void disableConfigDlg() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The only reason you might override this method when using onCreateView() is
		// to modify any dialog characteristics. For example, the dialog includes a
		// title by default, but your custom layout might not need it. So here you can
		// remove the dialog title, but you must call the superclass to get the Dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestWindowFeature must run before the dialog's content is set, which is why it is
		// done here rather than in onCreateView. The transparent background leaves only the
		// inflated layout visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		//
		// Escurece a tela por tras do dialog.
		//
		Window window = getDialog().getWindow();

		WindowManager.LayoutParams windowParams = window.getAttributes();

		windowParams.dimAmount = Constants.DIM_AMOUNT_GAME;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		window.setAttributes(windowParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lists are disposed and dropped so that a new instance loads fresh ones in
		// onCreateView.
		if (configFilesLists != null) {
			configFilesLists.dispose();
			configFilesLists = null;
		}
		btnExitTouchListener = null;
		imgBtnExit = null;
		btnColorTouchListener = null;
		btnPrintTouchListener = null;
		intersticialAdShow = false;

		HttpContent.dispose();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, through back or a touch outside, never runs the exit button's animation, so
		// the main menu is restored here instead.
		super.onCancel(dialog);

		//
		// Vai para a outra tela?
		//
		onBackToOrigem();
	}

	public void onBackToOrigem() {
		Level level = (Level) this.getActivity();
		// The activity is null once the fragment is detached, and then only the flag is reset.
		if (level != null) {
			MainMenuFragment mm = level.getMainMenu();
			ScreenAnimations.animLoadPanelWidgets(mm);
		}
		intersticialAdShow = false;
	}

	@Override
	public void setConfigFilesLists(ConfigFilesLists configFilesLists) {
		this.configFilesLists = configFilesLists;
	}

	/**
	 * Requires configFilesLists to be set; if the lists are null the call throws
	 * NullPointerException.
	 */
	public FilesListInfo getFilesListInfo(String listName) {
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

	/**
	 * Returns the value it was given, not the previous one.
	 */
	@Override
	public boolean setIntersticialAdShow(boolean intersticialAdShow) {
		this.intersticialAdShow = intersticialAdShow;
		return intersticialAdShow;
	}

	@Override
	public ImageView getIcon1() {
		return this.getImgCap();
	}
}
