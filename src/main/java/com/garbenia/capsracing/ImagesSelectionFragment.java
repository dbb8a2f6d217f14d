package com.garbenia.capsracing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.games.android.managers.bitmaps.ui.ItemSelectViewListFragment;
import com.garbenia.games.android.managers.bitmaps.util.ImgURLsVO;
import com.garbenia.games.capsracing.vo.FilesListInfo;

/**
 * Image selection screen: the collections of a configuration list on one side, and on the other
 * the container itemselectview_detail_container where Level puts the image grid of the collection
 * picked. Level shows it in place of the config dialog, on the back stack, so Back brings that
 * dialog back.
 */
public class ImagesSelectionFragment extends DialogFragment {

	private String restURL;
	private FilesListInfo filesListInfo;
	private ConfigDlg configDlg;
	/**
	 * A selection to download when the grid resumes (after an interstitial ad).
	 */
	private ImgURLsVO imagesLoadOnResume;

	public static ImagesSelectionFragment newInstance(int style, int theme) {
		ImagesSelectionFragment f = new ImagesSelectionFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_itemselectview_list, container, false);
		FragmentManager frm = getChildFragmentManager();
		ItemSelectViewListFragment listFrg = (ItemSelectViewListFragment) frm.findFragmentByTag("item_selection_list");
		if (listFrg == null) {
			listFrg = new ItemSelectViewListFragment();
			frm.beginTransaction().add(R.id.itemselectview_list, listFrg, "item_selection_list").commit();
		}
		listFrg.setFilesListInfo(restURL, filesListInfo, configDlg);
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Back pops the entry Level added, which removes this screen and restores the config dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					getFragmentManager().popBackStack();
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * While a selection downloads, the saving panel covers the screen and takes its touches.
	 */
	public void disableImageSelectionViewDlg() {
		View v = getView();
		if (v != null) {
			v.findViewById(R.id.savingPanel).setVisibility(View.VISIBLE);
		}
	}

	public void setFilesListInfo(String restURL, FilesListInfo filesListInfo) {
		this.restURL = restURL;
		this.filesListInfo = filesListInfo;
	}

	public ConfigDlg getConfigDlg() {
		return configDlg;
	}

	public void setConfigDlg(ConfigDlg configDlg) {
		this.configDlg = configDlg;
	}

	public ImgURLsVO getImagesLoadOnResume() {
		return imagesLoadOnResume;
	}

	public void setImagesLoadOnResume(ImgURLsVO imagesLoadOnResume) {
		this.imagesLoadOnResume = imagesLoadOnResume;
	}
}
