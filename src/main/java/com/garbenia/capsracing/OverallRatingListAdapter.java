/*
 * Binds one overall-rating entry per list row. getViewHolder looks up the row's views once, gives
 * every text view the same cached font, hides the time and distance widgets the layout also
 * contains, and stores the remaining views in a ViewHolderOverallRatingItem. setValues then fills
 * that holder from an OverallRating: it formats the classification, shows the name and the win,
 * flick and race counts, and hands the picture URI to the image fetcher. Row ids come from the
 * user id rather than the row position.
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
import com.garbenia.games.capsracing.vo.OverallRating;
import com.garbenia.games.capsracing.vo.ViewHolderOverallRatingItem;

import java.util.List;

public class OverallRatingListAdapter extends GenericListAdapter<OverallRating, ViewHolderOverallRatingItem> {
	private String rest; 

	public OverallRatingListAdapter(Activity ctx, int layoutId,
			List<OverallRating> modeList, Integer modelSizeBase,
			ImageFetcher imageFetcher) {
		super(ctx, layoutId, modeList, modelSizeBase, imageFetcher);
	}
	
	public OverallRatingListAdapter(Activity ctx, int layoutId,
			Integer modelSizeBase, ImageFetcher imageFetcher) {
		super(ctx, layoutId, modelSizeBase, imageFetcher);
	}
	
	/**
	 * Builds the holder that setValues fills later. Every text view gets the one typeface fetched
	 * here, so the font is looked up once per row instead of once per view.
	 */
	@Override
	protected ViewHolderOverallRatingItem getViewHolder(ViewGroup rowView) {
		
		ViewHolderOverallRatingItem vh = new ViewHolderOverallRatingItem();
		
		Typeface tf = TypeFaceCached.getTypeFace(getCtx(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		
		TextView textClassification = (TextView)rowView.findViewById(R.id.textClassification);
		textClassification.setTypeface(tf);
		vh.setClassification(textClassification);
		
		TextView textUserName = (TextView)rowView.findViewById(R.id.textUserName);
		textUserName.setTypeface(tf);
		vh.setUserName(textUserName);
		
		TextView textWinsNum = (TextView)rowView.findViewById(R.id.textWinsNum);
		textWinsNum.setTypeface(tf);
		vh.setWinsNum(textWinsNum);
		
		TextView textFlickNum = (TextView)rowView.findViewById(R.id.textFlickNum);
		textFlickNum.setTypeface(tf);
		vh.setFlickNum(textFlickNum);
		
		TextView textRaceNum = (TextView)rowView.findViewById(R.id.textRaceNum);
		textRaceNum.setTypeface(tf);
		vh.setRaceNum(textRaceNum);
		
		
		// The layout also carries time and distance fields. They are hidden here because an
		// overall rating has no such values, and setValues never sets them.
		View imageTime = rowView.findViewById(R.id.imageTime);
		imageTime.setVisibility(View.GONE);
		
		View imageDist = rowView.findViewById(R.id.imageDist);
		imageDist.setVisibility(View.GONE);
		
		TextView textTime = (TextView)rowView.findViewById(R.id.textTime);
		textTime.setVisibility(View.GONE);
		
		TextView textDist = (TextView)rowView.findViewById(R.id.textDist);
		textDist.setVisibility(View.GONE);
		
		vh.setUserPicture((ImageView)rowView.findViewById(R.id.imgUserPicture));
		
		
		return vh;
	}

	/**
	 * The counts use toString(), so a null wins, flicks or races value throws here. The
	 * classification goes through the shared formatter Constants.nf1 instead of being shown raw.
	 */
	@Override
	protected void setValues(Integer modelItemIdx,
			OverallRating modelItem,
			ViewHolderOverallRatingItem vh) {
		TextView tv = vh.getClassification();
		tv.setText(Constants.nf1.format(modelItem.getClassification()));
	
		tv = vh.getUserName();
		tv.setText(modelItem.getUserName());
		
		tv = vh.getWinsNum();
		tv.setText(modelItem.getNumberOfWins().toString());
		
		tv = vh.getFlickNum();
		tv.setText(modelItem.getNumberOfFlicks().toString());

		tv = vh.getRaceNum();
		tv.setText(modelItem.getNumberOfRaces().toString());		
		
		ImageView userPicture = vh.getUserPicture();
		// The picture is not decoded here. The URI and the target ImageView go to the fetcher, so
		// a recycled row is given its new image by the same call that loads it.
		getImageFetcher().loadImage(modelItem.getUserPictureUri(), userPicture);
		
		// Records which model index this holder now shows, because a recycled holder may have
		// displayed another row before.
		vh.setListIdx(modelItemIdx);
	}
	
	@Override
	public void disposeItemModel(OverallRating item) {
		item.dispose();
	}
	
    /**
     * The id is the rating's user id instead of the position, so a row keeps the same id when the
     * list order changes.
     */
    @Override
    public long getItemId(int position) {
       return getItem(position).getIdUser();
    }
}
