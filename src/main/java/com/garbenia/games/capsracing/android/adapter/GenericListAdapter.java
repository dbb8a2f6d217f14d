/*
 * Base adapter for a paged list that keeps a sliding window of model items. Subclasses supply the
 * row holder and the binding, and dispose each item the window drops. Pages fetched above or below
 * are prepended or appended. The window is then trimmed from the opposite end to three times
 * modelSizeBase, and the matching moreItensUp or moreItensDown flag is raised.
 * notifyDataSetChanged also asks an attached page loader to refresh its navigation views from
 * those flags.
 */
package com.garbenia.games.capsracing.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenia.games.android.managers.bitmaps.util.ImageFetcher;

import java.util.List;

public abstract class GenericListAdapter<M, VH> extends BaseAdapter {

    /**
     * Null when the first constructor is used, so setModelList must run before the list is shown
     * or any count or page method is called.
     */
    private List<M> modelList;
    /**
     * Page size basis for trimming; a value of zero or less turns trimming off.
     */
    private Integer modelSizeBase = 0;
    private boolean moreItensUp = false;
    private boolean moreItensDown = false;
    private final ImageFetcher imageFetcher;
    private final Activity ctx;
    private int layoutId;
    private GenericPageLoader pageLoader;

    public GenericListAdapter(Activity ctx, int layoutId, Integer modelSizeBase, final ImageFetcher imageFetcher) {
        this.ctx = ctx;
        this.layoutId = layoutId;
        this.imageFetcher = imageFetcher;
        this.modelSizeBase = modelSizeBase;
    }

    public GenericListAdapter(Activity ctx, int layoutId, List<M> modeList, Integer modelSizeBase, final ImageFetcher imageFetcher) {
        this.ctx = ctx;
        this.layoutId = layoutId;
        this.modelList = modeList;
        this.imageFetcher = imageFetcher;
        this.modelSizeBase = modelSizeBase;
    }

    public Activity getCtx() {
        return this.ctx;
    }

    public void setModelList(List<M> modelList) {
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        return this.modelList.size();
    }

    @Override
    public M getItem(int position) {
        return this.modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (convertView == null) {
            LayoutInflater inflater = this.ctx.getLayoutInflater();
            rowView = inflater.inflate(this.layoutId, parent, false);
            // The holder is built once per inflated row and stored in its tag; recycled rows reuse
            // it, and only setValues runs for them.
            rowView.setTag(getViewHolder((ViewGroup) rowView));
        } else {
            rowView = convertView;
        }
        VH vh = (VH) rowView.getTag();
        setValues(position, this.modelList.get(position), vh);
        return rowView;
    }

    protected abstract VH getViewHolder(ViewGroup rowView);

    protected abstract void setValues(Integer position, M modelItem, VH vhValues);

    public abstract void disposeItemModel(M modelItem);

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public boolean hasMoreItensUp() {
        return moreItensUp;
    }

    public void setMoreItensUp(boolean moreItensUp) {
        this.moreItensUp = moreItensUp;
    }

    public boolean hasMoreItensDown() {
        return moreItensDown;
    }

    public void setMoreItensDown(boolean moreItensDown) {
        this.moreItensDown = moreItensDown;
    }

    /**
     * Example with modelSizeBase 20: a window of 60 plus 20 new items gives 80. The 20 oldest
     * items at the front are disposed and removed, leaving 60, and moreItensUp becomes true. The
     * flag is only ever raised here, never cleared.
     */
    public void addToModelEnd(List<M> modeList) {
        this.modelList.addAll(modeList);
        M item;
        if (this.modelList.size() > (this.modelSizeBase * 3) && this.modelSizeBase > 0) {
            while (this.modelList.size() > (this.modelSizeBase * 3)) {
                item = this.modelList.get(0);
                disposeItemModel(item);
                this.modelList.remove(item);
            }
            setMoreItensUp(true);
        }
    }

    /**
     * Prepends by appending the current items onto the caller's list, which is changed by this,
     * and then copying that list back. Trimming then drops items from the end and raises
     * moreItensDown.
     */
    public void addToModelInit(List<M> modeList) {
        modeList.addAll(this.modelList);
        this.modelList.clear();
        this.modelList.addAll(modeList);
        M item;
        if (this.modelList.size() > (this.modelSizeBase * 3) && this.modelSizeBase > 0) {
            while (this.modelList.size() > (this.modelSizeBase * 3)) {
                item = this.modelList.get(this.modelList.size() - 1);
                disposeItemModel(item);
                this.modelList.remove(item);
            }
            setMoreItensDown(true);
        }
    }

    /**
     * Disposes every current item before loading modeList, and applies no trimming to the new
     * contents.
     */
    public void resetModel(List<M> modeList) {
        M item;
        if (this.modelList.size() > 0) {
            while (this.modelList.size() > 0) {
                item = this.modelList.get(0);
                disposeItemModel(item);
                this.modelList.remove(item);
            }
        }
        this.modelList.addAll(modeList);
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        if(pageLoader != null){
            pageLoader.updateViews();
        }
    }

    /**
     * The last element of the fetched page is discarded before prepending. An empty page leaves
     * both the list and the views untouched.
     */
    public void showMoreItensUp(List<M> modeList) {
        if (modeList.size() > 0) {
            modeList.remove(modeList.size() - 1);
            addToModelInit(modeList);
            notifyDataSetChanged();
        }
    }

    /**
     * Mirror of showMoreItensUp: the first fetched element is discarded and the rest are appended.
     */
    public void showMoreItensDown(List<M> modeList) {
        if (modeList.size() > 0) {
            modeList.remove(0);
            addToModelEnd(modeList);
            notifyDataSetChanged();
        }
    }

    /**
     * showFirstPage and showLastPage both replace the whole window; the caller sets the flags and
     * the scroll position.
     */
    public void showFirstPage(List<M> modeList) {
        if (modeList.size() > 0) {
            resetModel(modeList);
            notifyDataSetChanged();
        }
    }

    public void showLastPage(List<M> modeList) {
        if (modeList.size() > 0) {
            resetModel(modeList);
            notifyDataSetChanged();
        }
    }

    public void setPageLoader(GenericPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
