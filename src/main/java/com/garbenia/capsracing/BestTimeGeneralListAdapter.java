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
import com.garbenia.games.capsracing.vo.BestTimeGeneral;
import com.garbenia.games.capsracing.vo.ViewHolderBestTimeGeneralItem;
import com.garbenia.games.core.util.DateTimeHelper;

import java.util.List;

/**
 * Same row-binding scheme as the launch-distance adapter, but for a ranking by best race time. The
 * holder keeps the classification, name, time and picture views, while the wins, flick, race and
 * distance views are hidden once when the holder is built. Each bind writes the recorded race time
 * through DateTimeHelper and the user's picture through the shared ImageFetcher.
 */
public class BestTimeGeneralListAdapter extends
		GenericListAdapter<com.garbenia.games.capsracing.vo.BestTimeGeneral, com.garbenia.games.capsracing.vo.ViewHolderBestTimeGeneralItem> {

	private View firstBtn;

	private View lastBtn;

	private View moreDownView;

	private View moreUpView;

	public BestTimeGeneralListAdapter(Activity ctx, int layoutId, List<BestTimeGeneral> modeList,
			Integer modelSizeBase, ImageFetcher imageFetcher) {
		super(ctx, layoutId, modeList, modelSizeBase, imageFetcher);
	}

	public BestTimeGeneralListAdapter(Activity ctx, int layoutId, Integer modelSizeBase, ImageFetcher imageFetcher) {
		super(ctx, layoutId, modelSizeBase, imageFetcher);
	}

	@Override
	public void disposeItemModel(BestTimeGeneral item) {
		item.dispose();
	}

	/**
	 * Rows are identified by the user's id instead of their position in the list.
	 */
	@Override
	public long getItemId(int position) {
		return this.getItem(position).getIdUser();
	}

	@Override
	protected ViewHolderBestTimeGeneralItem getViewHolder(ViewGroup rowView) {

		ViewHolderBestTimeGeneralItem vh = new ViewHolderBestTimeGeneralItem();
		// A single Typeface instance, fetched through TypeFaceCached, is applied to every visible
		// text view of the row.
		Typeface tf = TypeFaceCached.getTypeFace(getCtx(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		TextView tv = (TextView) rowView.findViewById(R.id.textClassification);
		tv.setTypeface(tf);
		vh.setClassification(tv);

		tv = (TextView) rowView.findViewById(R.id.textUserName);
		tv.setTypeface(tf);
		vh.setUserName(tv);

		// Here textTime holds the main value, whereas the distance adapter hides this view and
		// uses textDist.
		tv = (TextView) rowView.findViewById(R.id.textTime);
		tv.setTypeface(tf);
		vh.setBestTime(tv);

		// The icons and counters for the other ranking kinds share this layout. Hiding them with
		// GONE removes their space, not only their content.
		View img = rowView.findViewById(R.id.imageWins);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageFlick);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageRace);
		img.setVisibility(View.GONE);
		img = rowView.findViewById(R.id.imageDist);
		img.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textWinsNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textFlickNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textRaceNum);
		tv.setVisibility(View.GONE);

		tv = (TextView) rowView.findViewById(R.id.textDist);
		tv.setVisibility(View.GONE);

		ImageView userPicture = (ImageView) rowView.findViewById(R.id.imgUserPicture);
		vh.setUserPicture(userPicture);
		return vh;
	}

	@Override
	protected void setValues(Integer modelItemIdx, BestTimeGeneral modelItem, ViewHolderBestTimeGeneralItem vh) {
		TextView v = vh.getClassification();
		v.setText(Constants.nf1.format(modelItem.getClassification()));

		v = vh.getUserName();
		v.setText(modelItem.getUserName());

		v = vh.getBestTime();
		// The race time is turned into display text by DateTimeHelper.getHMSSSUnits rather than by
		// a Constants number format.
		v.setText(DateTimeHelper.getHMSSSUnits(modelItem.getRecordRaceTime()));

		ImageView img = vh.getUserPicture();
		getImageFetcher().loadImage(modelItem.getUserPictureUri(), img);

		// The model index is kept on the holder so the row knows which item it last showed.
		vh.setListIdx(modelItemIdx);
	}

}
