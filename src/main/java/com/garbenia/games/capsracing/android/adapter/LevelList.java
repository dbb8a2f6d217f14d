/*
 * Supplies one image per level as plain ImageViews sharing one set of layout params. Positions up
 * to and including maxEnableLevelIDX show the normal image and later ones the disabled image. With
 * maxEnableLevelIDX 2, positions 0 to 2 are enabled and 3 onward are disabled.
 */
package com.garbenia.games.capsracing.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class LevelList extends BaseAdapter {
	private Context ctx;
	private final int[] imagens;
	private int[] imagens_disable;
	private final ViewGroup.LayoutParams params;
	private int maxEnableLevelIDX;
	
	public LevelList(Context ctx, final int[] imagens, final int[] imagens_disable, int maxEnableLevelIDX, final ViewGroup.LayoutParams params) {
		this.ctx = ctx;
		this.imagens = imagens;
		this.imagens_disable = imagens_disable;
		this.params = params;
		this.maxEnableLevelIDX = maxEnableLevelIDX;
	}
	
	@Override
	public int getCount() {
		return this.imagens.length;
	}

	/**
	 * getItem returns the position itself, while getItemId returns that position's image resource
	 * id.
	 */
	@Override
	public Object getItem(int posicao) {
		return posicao;
	}

	@Override
	public long getItemId(int posicao) {
		return imagens[posicao];
	}

	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {
		View view;
        if (convertView == null) {
        	ImageView image = new ImageView(this.ctx);
            view = image;

            image.setBackgroundColor(Color.TRANSPARENT);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            image.setLayoutParams(this.params);
        } else {
            view = convertView;
        }

        ImageView image = (ImageView) view;
        if(posicao < this.maxEnableLevelIDX + 1){
            image.setImageResource(this.imagens[posicao]);
        }else{
        	// imagens_disable needs an entry at every position past maxEnableLevelIDX.
        	image.setImageResource(this.imagens_disable[posicao]);
        }
        
        return view;
	}
}
