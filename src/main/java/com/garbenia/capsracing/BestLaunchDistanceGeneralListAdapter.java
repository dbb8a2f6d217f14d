/*
 * Binds each entry of a best-race-time ranking to a list row. getViewHolder looks up the row's
 * views once, gives the classification, user name and time texts the LuckiestGuy font, and hides
 * the wins, flick, race and distance icons and counters so only the time column shows. setValues
 * then fills those cached views from a BestTimeGeneral, and getItemId keys each row by the user's
 * id.
 */
package com.garbenia.capsracing;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.managers.bitmaps.util.ImageFetcher;
import com.garbenia.games.capsracing.android.adapter.GenericListAdapter;
import com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneral;
import com.garbenia.games.capsracing.vo.ViewHolderBestLaunchDistanceGeneralItem;

import java.util.List;

public class BestLaunchDistanceGeneralListAdapter
		extends
		GenericListAdapter<com.garbenia.games.capsracing.vo.BestLaunchDistanceGeneral, com.garbenia.games.capsracing.vo.ViewHolderBestLaunchDistanceGeneralItem> {

	private View firstBtn;

	private View lastBtn;

	private View moreDownView;

	private View moreUpView;

	public BestLaunchDistanceGeneralListAdapter(Activity ctx, int layoutId, List<BestLaunchDistanceGeneral> modeList,
			Integer modelSizeBase, ImageFetcher imageFetcher) {
		super(ctx, layoutId, modeList, modelSizeBase, imageFetcher);

	}

	public BestLaunchDistanceGeneralListAdapter(Activity ctx, int layoutId, Integer modelSizeBase,
			ImageFetcher imageFetcher) {
		super(ctx, layoutId, modelSizeBase, imageFetcher);
	}

	@Override
	public void disposeItemModel(BestLaunchDistanceGeneral item) {
		item.dispose();
	}

	/**
	 * The id is the user's id rather than the position, so a row keeps its id if the ranking is
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return this.getItem(position).getIdUser();
	}

	@Override
	protected ViewHolderBestLaunchDistanceGeneralItem getViewHolder(ViewGroup rowView) {
		ViewHolderBestLaunchDistanceGeneralItem vh = new ViewHolderBestLaunchDistanceGeneralItem();
		// The font is looked up by asset path through TypeFaceCached and shared by the three text
		// views that stay visible.
		Typeface tf = TypeFaceCached.getTypeFace(getCtx(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		TextView tv = (TextView) rowView.findViewById(R.id.textClassification);
		tv.setTypeface(tf);
		vh.setClassification(tv);

		tv = (TextView) rowView.findViewById(R.id.textUserName);
		tv.setTypeface(tf);
		vh.setUserName(tv);

		tv = (TextView) rowView.findViewById(R.id.textDist);
		tv.setTypeface(tf);
		vh.setBestDistance(tv);

		// The row layout also carries icons and counters for wins, flicks, races and time. They
		// are set GONE so they take no space in a distance ranking.
		View img = rowView.findViewById(R.id.imageWins);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageFlick);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageRace);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageTime);
		img.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textWinsNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textFlickNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textRaceNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textTime);
		tv.setVisibility(View.GONE);

		// The picture view is only cached here. Its bitmap is requested for each item in
		// setValues.
		ImageView userPicture = (ImageView) rowView.findViewById(R.id.imgUserPicture);
		vh.setUserPicture(userPicture);
		return vh;
	}

	@Override
	protected void setValues(Integer modelItemIdx, BestLaunchDistanceGeneral modelItem,
			ViewHolderBestLaunchDistanceGeneralItem vh) {
		TextView v = vh.getClassification();
		// Classification and distance use two different number formats from Constants, nf1 and
		// nf2.
		v.setText(Constants.nf1.format(modelItem.getClassification()));

		v = vh.getUserName();
		v.setText(modelItem.getUserName());

		v = vh.getBestDistance();
		v.setText(Constants.nf2.format(modelItem.getRecordLaunchDist()));

		ImageView img = vh.getUserPicture();
		// The picture is requested by the item's URI through the adapter's shared ImageFetcher.
		getImageFetcher().loadImage(modelItem.getUserPictureUri(), img);

		// Recording the index lets the holder tell which model position it currently shows.
		vh.setListIdx(modelItemIdx);
	}

}
