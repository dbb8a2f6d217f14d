/*
 * Adapter that gives an Android Gallery one inflated layout per layout resource ID. The
 * constructor inflates every layout up front into mView, then reads the gallery background style
 * and the screen density. getView inflates a new layout for the requested position each time and
 * stores it in the same mView slot. Each item view gets the gallery selector background, a size of
 * ITEM_WIDTH by ITEM_HEIGHT scaled by mDensity, and a cached font on its two text views.
 */
package com.garbenia.games.android.gallery;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.capsracing.R;
import com.garbenia.games.android.fonts.TypeFaceCached;

public class ImageGallery extends BaseAdapter {
   private static final int ITEM_WIDTH = 160;
   private static final int ITEM_HEIGHT = 160;
   private final int mGalleryItemBackground;
   private final float mDensity;

   private final Integer[] mImageIds;

   private final Activity mContext;
   private final View mView[];
   private final View dummyView;

   public ImageGallery(final Activity context, final Integer[] imageIds) {
	   int id;
	   
      this.mContext = context;
      this.mImageIds = imageIds;
      dummyView = new ImageView(mContext);
      this.mView = new View[mImageIds.length];
      for (id=0; id < this.mImageIds.length; id++) {
    	  mView[id] = getGalleryItemView(mImageIds[id]);
      }
       		  
      final TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);
      mGalleryItemBackground = typedArray.getResourceId(0, 0);
      typedArray.recycle();
      mDensity = context.getResources().getDisplayMetrics().density;
   }
   
   /**
    * Inflates resource idxImg and casts it to RelativeLayout, so the layout's root must be a
    * RelativeLayout that contains galleryItemTitle and galleryItemId TextViews; if either is
    * absent, findViewById returns null and setTypeface throws.
    */
   private View getGalleryItemView(final Integer idxImg) {
   	  final RelativeLayout v;

      v = (RelativeLayout) mContext.getLayoutInflater().inflate(idxImg.intValue(),null);
      // Scales the fixed size by screen density; at density 2.0 the item is 320 by 320 pixels.
      v.setLayoutParams(new Gallery.LayoutParams((int) (ITEM_WIDTH * mDensity), (int) (ITEM_HEIGHT * mDensity)));
      v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.img_gallery_selector));
      
      final TextView vt;
      vt = (TextView) v.findViewById(R.id.galleryItemTitle);
      vt.setTypeface(TypeFaceCached.getTypeFace(mContext,"Interface/Fonts/luckiestguy/LuckiestGuy.ttf"));
      
      final TextView vt1;
      vt1 = (TextView) v.findViewById(R.id.galleryItemId);
      vt1.setTypeface(TypeFaceCached.getTypeFace(mContext,"Interface/Fonts/luckiestguy/LuckiestGuy.ttf"));
      
      return v;
   }   
   
   public int getCount() {
      return mImageIds.length;
   }

   public Object getItem(int position) {
      return mImageIds[position] ;
   }

   public long getItemId(int position) {
      return position;
   }

   /**
    * convertView is never reused: each call inflates a new layout, and the view already cached at
    * that position is overwritten.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
	   if (mImageIds != null) {
		   // Only positions above the length are clamped, to the last index, and negative
		   // positions become 0. With 3 ids, position 5 becomes 2, but position 3 stays 3, fails
		   // the range check below and gets dummyView.
		   if (position > mImageIds.length) position = mImageIds.length-1;
		   else if (position < 0) position = 0;
		   if (mImageIds != null && mImageIds.length > 0 && position > -1 && position < mImageIds.length) {
			   mView[position] = getGalleryItemView(mImageIds[position]);
			   return mView[position];
		   } else {
			   return dummyView;
		   }
	   } else return null;
   }   
}
