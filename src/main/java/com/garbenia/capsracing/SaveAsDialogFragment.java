/*
 * Copies an existing file, handed in through show, into a directory the user browses, under a name
 * typed into a text field. onCreate restores the source path after recreation and builds the save
 * button's touch listener. onCreateView lists the host Level's last selected replay directory, and
 * clicks on directory rows move through the tree and store the new directory back on the Level.
 * Releasing the save button runs saveFile, which checks the name, builds the destination in that
 * same directory and copies byte by byte; on success the dialog is dismissed and onBackToOrigem
 * runs. show(FragmentManager, String, File) has to be used so onStart can put the source name in
 * the field.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.adapter.FileListAdapter;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.util.FileUtil;
import com.garbenia.games.capsracing.android.util.StringUtil;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.SaveAsFileReplayFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SaveAsDialogFragment extends DialogFragment {

	private String TAG = "SaveAsDialogFragment";
	/**
	 * Source of the copy: set by show, written to and read from the state bundle under
	 * "originFile", cleared in onDestroy; onStart and saveFile both read it.
	 */
	private File originFile;

	/**
	 * Holds the last clicked row only when that row is a directory; a click on a plain file sets
	 * it to null.
	 */
	private FileListAdapter.ViewHolder selectedItem;

	private View.OnTouchListener btnSaveAsTouchListener;
	private TextView txtField;

	public static SaveAsDialogFragment newInstance(int style, int theme) {
		SaveAsDialogFragment f = new SaveAsDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when show has not already set the file, that is, when the framework
		// recreated the fragment from saved state.
		if (originFile == null && savedInstanceState != null) {
			String path = savedInstanceState.getString("originFile");
			if (path != null) {
				originFile = new File(path);
			}
		}
		// The host activity must be a Level, or this cast throws ClassCastException.
		final Level level = (Level) getActivity();
		Callback<View> btnSavesAsTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(SaveAsDialogFragment.this, R.id.frmLayoutBtnSave);
			}
		};
		Callback<View> btnSaveAsUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(final View v) {
				// The save runs only after the release animation ends, and the outer finally calls
				// unBlocked on the Level's screen transition control even when saveFile returns
				// false or throws.
				ScreenAnimations.animTouchBotton(SaveAsDialogFragment.this, R.id.frmLayoutBtnSave).addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						try {

							if (saveFile()) {
								// dismiss is wrapped on its own so onBackToOrigem still runs in
								// its finally if dismissing throws.
								try {
									dismiss();
								} catch (Throwable e1) {
									Log.i(TAG, e1.getMessage(), e1);
								} finally {
									onBackToOrigem();
								}
							}

						} catch (Throwable e) {
							Log.i(TAG, e.getMessage(), e);
						} finally {
							target.getScreenTransitionControl().unBlocked();
						}

					}
				});
			}
		};
		// Every touch event goes to touchBtn together with the press and release callbacks;
		// returning true consumes it.
		btnSaveAsTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				level.getScreenTransitionControl().touchBtn(v, event, btnSavesAsTouchCallback, btnSaveAsUnTouchCallback);
				return true;
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Level level = (Level) getActivity();
		// Gets the layout of the dialog pane
		View v = inflater.inflate(R.layout.activity_save_as_dialog, container, false);
		// Gets the "Save Replay" button
		ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnSave);
		// Touch event listener for the "Save Replay" button
		imgBtn.setOnTouchListener(btnSaveAsTouchListener);
		// Gets the file name field
		txtField = (TextView) v.findViewById(R.id.fileName);
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		// Change text fields font
		TextView text = (TextView) v.findViewById(R.id.textBtnSave);
		text.setTypeface(tf);
		txtField.setTypeface(tf);
		// Load the ListView with the files and directories of the last
		// selected replay directory
		ListView lv = (ListView) v.findViewById(R.id.listFiles);
		File dir = new File(level.getLastReplayDirSel());
		File[] values = dir.listFiles(SaveAsFileReplayFilter.getInstance());
		// listFiles returns null when the path is not a readable directory; an empty array keeps
		// the sort and the adapter working.
		if (values == null) {
			values = new File[0];
		}
		Arrays.sort(values, FileUtil.getCompareByNameAsc());
		File parentDir = null;
		// The adapter gets null as the parent directory when dir is the external storage root, and
		// dir itself everywhere else.
		if (!dir.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
			parentDir = dir;
		}
		final FileListAdapter adapter = new FileListAdapter(getActivity(), parentDir, values, false);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final FileListAdapter.ViewHolder vh1 = (FileListAdapter.ViewHolder) view.getTag();
				// Only directory rows become selectedItem; clicking a plain file clears it.
				if (vh1.mi.isDir()) {
					vh1.mi.setSelected(true);
					selectedItem = vh1;
				} else {
					selectedItem = null;
				}
				// Clears the selection on every attached row except the clicked one; rows scrolled
				// out of view are not visited.
				int num = lv.getChildCount();
				for (int idx = 0; idx < num; idx++) {
					View v = lv.getChildAt(idx);
					if (v != null) {
						FileListAdapter.ViewHolder vh2 = (FileListAdapter.ViewHolder) v.getTag();
						if (vh1.mi != vh2.mi) {
							vh2.mi.setSelected(false);
						}
					}
				}
				ScreenAnimations.animTouchBotton(vh1.img);
				if (selectedItem != null) {
					// Ação para o item pai
					if (selectedItem.mi.isParent()) {
						// The parent row's path is moved one level up, e.g. a row carrying
						// /sdcard/a/b lists /sdcard/a.
						File parentDir = new File(selectedItem.mi.getFilePath());
						parentDir = parentDir.getParentFile();
						File[] values = parentDir.listFiles(SaveAsFileReplayFilter.getInstance());
						if (values == null) {
							values = new File[0];
						}

						Arrays.sort(values, FileUtil.getCompareByNameAsc());
						// Same root rule as the first listing: at the external storage root the
						// adapter is reloaded with a null parent.
						if (!parentDir.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
							adapter.reloadList(parentDir, values);
						} else {
							adapter.reloadList(null, values);
						}
						adapter.notifyDataSetChanged();
						// Storing the directory on the Level makes saveFile write here and makes
						// the next dialog open here.
						level.setLastReplayDirSel(parentDir.getAbsolutePath());

					} else if (selectedItem.mi.isDir()) {
						// A plain directory row lists its own contents and becomes the new parent
						// directory.
						File selectedDir = new File(selectedItem.mi.getFilePath());
						File[] values = selectedDir.listFiles(SaveAsFileReplayFilter.getInstance());
						if (values == null) {
							values = new File[0];
						}

						Arrays.sort(values, FileUtil.getCompareByNameAsc());
						adapter.reloadList(new File(selectedItem.mi.getFilePath()), values);
						adapter.notifyDataSetChanged();
						level.setLastReplayDirSel(selectedDir.getAbsolutePath());
					}
				}
			}
		});
		// Remove divide
		lv.setDivider(null);
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// Fully qualified because the imported core Constants class has the same simple name.
		windowParams.dimAmount = com.garbenia.capsracing.Constants.DIM_AMOUNT_GAME;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
		// txtField is null before onCreateView and after onDestroy.
		if (txtField != null) {
			txtField.setText(originFile.getName());
		}
	}

	/**
	 * Returns true when the name passed the checks and copyFile was called; it returns false after
	 * showing a toast otherwise.
	 */
	protected boolean saveFile() {
		boolean ret = true;
		File fileDest = null;
		String fileName = txtField.getText().toString();
		if (fileName != null) {
			fileName = StringUtil.trim(fileName);
		}
		// An empty name, or one equal to the extension alone ignoring case, is refused with
		// msg_0000001.
		if ((fileName != null) && (!fileName.isEmpty()) && (!fileName.equalsIgnoreCase(Constants.VIDEO_FILE_EXTENSION))) {
			// Names other than word characters and spaces followed by the literal extension lose
			// all dots and get the extension appended, e.g. "lap 1" becomes "lap 1" plus the
			// extension and "lap.1" becomes "lap1" plus the extension.
			if (!fileName.matches("[\\w\\s]+" + Constants.VIDEO_FILE_EXTENSION.replace(".", "\\."))) {
				fileName = fileName.replaceAll("\\.", "");
				fileName = fileName + Constants.VIDEO_FILE_EXTENSION;
			}
			Level level = (Level) getActivity();
			fileDest = new File(level.getLastReplayDirSel() + File.separator + fileName);
			// An existing destination is never overwritten; msg_0000002 is shown and nothing is
			// copied.
			if (fileDest.exists()) {
				ScreenFactory.showToast(R.string.msg_0000002, getActivity());
				ret = false;
			}
		} else {
			ScreenFactory.showToast(R.string.msg_0000001, getActivity());
			ret = false;
		}
		if (ret) {
			copyFile(originFile, fileDest);
		}
		return ret;
	}

	/**
	 * Copies one byte per read and write through buffered streams; exceptions are printed and not
	 * passed on, so saveFile cannot see them.
	 */
	private void copyFile(File orig, File dest) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(orig));
			bos = new BufferedOutputStream(new FileOutputStream(dest));
			// read returns -1 at end of stream, which ends the loop.
			int b = bis.read();
			while (b != -1) {
				bos.write(b);
				// Lê o próximo byte
				b = bis.read();
			}
			bos.flush();
			bos.close();
			bis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes whatever was opened, covering paths where an exception skipped the closes
			// inside the try.
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the path that onCreate reads back after recreation.
		if (originFile != null) {
			outState.putString("originFile", originFile.getAbsolutePath());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		originFile = null;
		btnSaveAsTouchListener = null;
		selectedItem = null;
		txtField = null;
	}

	/**
	 * Display the dialog, adding the fragment to the given FragmentManager.
	 * 
	 * @param manager the FragmentManager this fragment will be added to
	 * @param tag the tag for this fragment
	 * @param file used to save
	 */
	public void show(FragmentManager manager, String tag, File file) {
		// Set before super.show so the file is known when the dialog's lifecycle starts.
		originFile = file;
		super.show(manager, tag);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling with back or an outside touch also returns to the level.
		onBackToOrigem();
	}
	
	public void onBackToOrigem() {
		// Back to level
		int gs = ((Level) getActivity()).getGameStateManager().getGameState();
		// The level is unpaused only when the game state is 8 or 10; any other state is left as it
		// is.
		if (gs == 8 || gs == 10) {
			((Level) getActivity()).getGameStateManager().unpauseLevel();
		}
	}

}
