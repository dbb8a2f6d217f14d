/*
 * Builds a grid of thumbnails from an index range and file prefixes passed in the fragment
 * arguments, and loads each cell through an ImageFetcher backed by an ImageCache. The grid stays
 * empty until a layout pass fixes the column count and the square cell height. When an item is
 * picked, loadItens starts three downloads: two icon drawables through the fetcher and a pack or
 * texture file through a Volley request. The fragment is passed to each handler as its results
 * listener, and handleLoadConfig applies the files to the host Level activity once all three
 * report loaded. The lifecycle callbacks pause, flush and close the fetcher's cache.
 */
package com.garbenia.games.android.managers.bitmaps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.ImagesSelectionFragment;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.capsracing.R;
import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.games.android.managers.bitmaps.util.HandlerDownloadsResults;
import com.garbenia.games.android.managers.bitmaps.util.HandlerDrawableDownloads;
import com.garbenia.games.android.managers.bitmaps.util.HandlerDrawableDownloadsInterface;
import com.garbenia.games.android.managers.bitmaps.util.ImageCache;
import com.garbenia.games.android.managers.bitmaps.util.ImageFetcher;
import com.garbenia.games.android.managers.bitmaps.util.ImgURLsVO;
import com.garbenia.games.android.managers.bitmaps.util.Utils;
import com.garbenia.games.android.volley.RawFileDownloadManager;
import com.garbenia.games.android.volley.RawFileHandler;
import com.garbenia.games.android.volley.RawFileRequestVolley;
import com.garbenia.games.android.volley.RetryPolicyCustom;
import com.garbenia.games.capsracing.android.ActInfo;
import com.garbenia.games.capsracing.android.ConstantsCore;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.util.PackFileHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment showing a GridView of thumbnails that are loaded asynchronously through an
 * ImageFetcher with an ImageCache. Selecting an item downloads its icons and its pack file
 * and applies them to the game configuration.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener, HandlerDownloadsResults {

    private static final String TAG = "ImageGridFragment";

	public Bitmap.CompressFormat compressFormat = ConstantsCore.DEFAULT_COMPRESS_FORMAT;
	public int compressQuality = 70;

	/**
	 * Result handlers for the current selection: hd1 and hd2 receive the two icon drawables and
	 * hd3 receives the pack or texture file. loadItens replaces all three and onDestroy disposes
	 * them.
	 */
	private HandlerDrawableDownloadsInterface hd1;
	private HandlerDrawableDownloadsInterface hd2;
	PackFileHandler hd3;
	/**
	 * Lock held by handleLoadConfig, so the all-loaded check and the configuration updates run as
	 * one step.
	 */
	private Object syncDownload = new Object();
	/**
	 * The last raw-file request that was started. It is passed to the download manager next to the
	 * next request.
	 */
	private RawFileRequestVolley requestRawFilePrev;
	private ConfigDlg configDlg;
    
    
    private int mImageThumbSize;
    private int mImageThumbSize2;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher1;


    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageGridFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Thumbnail size and spacing from resources feed the column calculation in onCreateView.
        // The first size also sets the fetcher's initial image size.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSize2 = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size2);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // The adapter copies the list built from the arguments, so the item set is fixed when the
        // fragment is created.
        mAdapter = new ImageAdapter(getActivity(), getImgsUrls(getArguments()));

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageFetcher1 = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher1.setLoadingImage(R.drawable.empty_photo);
        // The cache is registered through the activity's fragment manager, which keeps the cache
        // tied to the activity and not to this fragment.
        mImageFetcher1.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
    }
    
    /**
     * Builds one entry per index from file_idx_init to file_idx_end inclusive, and all entries
     * share the same repository URL and the same four prefix, extension and size values. For
     * example, init 3 and end 5 give three entries with indexes 3, 4 and 5. If the prefix-1 key is
     * absent, or end is less than init, the result is an empty list. Missing index keys read as 0
     * through Bundle.getInt.
     */
    private List<ImgURLsVO> getImgsUrls(Bundle arguments) {

    	List<ImgURLsVO> imgsUrl = null;
    	String filePrefix1 = null;
    	String filePrefix2 = null;
    	String filePrefix3 = null;
    	String filePrefix4 = null;
    	if (arguments.containsKey(ItemSelectViewDetailFragment.ARG_FILE_PREFIX_1)) {
    		String url = getArguments().getString("file_url_repository");
    		filePrefix1 = getArguments().getString(ItemSelectViewDetailFragment.ARG_FILE_PREFIX_1);
    		String fileSize1 = getArguments().getString("file_size_1");
    		String fileExt1 = getArguments().getString("file_ext_1");
    		
    		filePrefix2 = getArguments().getString(ItemSelectViewDetailFragment.ARG_FILE_PREFIX_2);
    		String fileSize2 = getArguments().getString("file_size_2");
    		String fileExt2 = getArguments().getString("file_ext_2");
    		
    		filePrefix3 = getArguments().getString(ItemSelectViewDetailFragment.ARG_FILE_PREFIX_3);
    		String fileSize3 = getArguments().getString("file_size_3");
    		String fileExt3 = getArguments().getString("file_ext_3");
    		
    		filePrefix4 = getArguments().getString(ItemSelectViewDetailFragment.ARG_FILE_PREFIX_4);
    		String fileSize4 = getArguments().getString("file_size_4");
    		String fileExt4 = getArguments().getString("file_ext_4");
    		
    		Integer fileIdxInit = getArguments().getInt(ItemSelectViewDetailFragment.ARG_FILE_IDX_INIT);
    		Integer fileIdxEnd = getArguments().getInt(ItemSelectViewDetailFragment.ARG_FILE_IDX_END);
    		ImgURLsVO imgURLsVO = null;
    		if (fileIdxEnd - fileIdxInit >= 0) {
    			imgsUrl = new ArrayList<ImgURLsVO>();
    			// The host activity must be a Level, because the density type for every entry
    			// comes from it.
    			Level level = (Level)this.getActivity();
    			for(int idx=fileIdxInit; idx<=fileIdxEnd; idx++){
    			    imgURLsVO = new ImgURLsVO();
    			    imgURLsVO.setImgIdx(idx);
    			    imgURLsVO.setDensityType(level.getDensityType());
    				imgURLsVO.setURL(url);
    	    		imgURLsVO.setFilePrefixAndExt1(filePrefix1, fileExt1);
    	    		imgURLsVO.setFileSize1(fileSize1);
    	    		imgURLsVO.setFilePrefixAndExt2(filePrefix2, fileExt2);
    	    		imgURLsVO.setFileSize2(fileSize2);
    	    		imgURLsVO.setFilePrefixAndExt3(filePrefix3, fileExt3);
    	    		imgURLsVO.setFileSize3(fileSize3);
    	    		imgURLsVO.setFilePrefixAndExt4(filePrefix4, fileExt4);
    	    		imgURLsVO.setFileSize4(fileSize4);
    			    imgsUrl.add(imgURLsVO);
    			}
    			return imgsUrl;
    		}
    	}	
    	imgsUrl = Collections.emptyList();
    	return imgsUrl;
	}

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // During a fling, image loading pauses only on versions before Honeycomb. Any other scroll
        // state resumes loading on every version.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher1.setPauseWork(true);
                    }
                } else {
                    mImageFetcher1.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the
        // height of each view so we get square thumbnails.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Runs on each layout until columns are set. A width of 0 gives zero
                        // columns, so the listener stays until a real width arrives. Integer
                        // division happens before Math.floor: with a width of 1000, a thumbnail of
                        // 100 and spacing of 10, 1000/110 gives 9 columns and a cell of 1000/9 -
                        // 10 = 101.
                        if (mAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(
                                    mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            if (numColumns > 0) {
                                final int columnWidth =
                                        (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                // The column count must be set before the height, because getCount
                                // reports no items while it is 0, and setItemHeight's
                                // notifyDataSetChanged then fills the grid.
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                                // Jelly Bean added removeOnGlobalLayoutListener; older versions
                                // only have the earlier name. The listener is removed so the
                                // column count is computed only once.
                                if (Utils.hasJellyBean()) {
                                    mGridView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    mGridView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    }
                });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the fetcher's work, then loads a selection stored in the ImagesSelectionFragment
        // for this resume. The stored value is cleared afterwards so the same item is not loaded
        // again on the next resume.
        boolean exitTasks = false;
        this.mImageFetcher1.setExitTasksEarly(exitTasks);
        Level level = (Level)getActivity();
        ImagesSelectionFragment imgSel = level.getImagesSelectionFragment();
        if(imgSel != null){
	        ImgURLsVO imageVO = imgSel.getImagesLoadOnResume();
	        if(!exitTasks && imageVO != null){
	            loadItens(imageVO);
	        }
	        imgSel.setImagesLoadOnResume(null);
        }
    	// Refreshes the grid so cells reload their images after work resumes.
    	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Work is unpaused and told to exit early, which lets pending loads stop quickly instead
        // of staying blocked, and the cache is flushed while the fragment is not visible.
        this.mImageFetcher1.setPauseWork(false);
        this.mImageFetcher1.setExitTasksEarly(true);
        this.mImageFetcher1.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cache and disposes whichever download handlers loadItens has created. Each
        // handler is nulled after disposal.
        mImageFetcher1.closeCache();
        mAdapter = null;
        if(hd1 != null){
        	hd1.dispose();
        	hd1 = null;
        }
        if(hd2 != null){
        	hd2.dispose();
        	hd2 = null;
        }
        if(hd3 != null){
        	hd3.dispose();
        	hd3 = null;
        }
        this.configDlg = null;
    }
    
	@Override
    public void handleLoadConfig() {
        synchronized (this.syncDownload) {
            Level level = ((Level)getActivity());
			if(level != null && (this.hd1.isLoaded() && this.hd2.isLoaded() && this.hd3.isLoaded()) ){
    			if("cap_icon_body_1_".equals(this.hd1.getFileIcon())){
    				MainMenuFragment mm = level.getMainMenu();
    				if(mm != null){
    					// API 16 added setBackground; older versions only have
    					// setBackgroundDrawable.
    					if ( Build.VERSION.SDK_INT < 16) {
    						mm.getConfigCapBtn().setBackgroundDrawable(this.hd1.getDrawable());
    					}
    					else {
    						mm.getConfigCapBtn().setBackground(this.hd1.getDrawable());
    					}
    				}
    				ImageView imgCap = configDlg.getIcon1();
    				if ( Build.VERSION.SDK_INT < 16) {
    					imgCap.setBackgroundDrawable(this.hd2.getDrawable());
    				}
    				else {
    					imgCap.setBackground(this.hd2.getDrawable());
    				}
    				imgCap.invalidate();
    				imgCap.requestLayout();
    				// changeTextureGrid returns the grid path, or null on failure. The paths from
    				// all three handlers are stored and setConfig is called only when it succeeds.
    				String capTextGrid = level.changeTextureGrid("cap_text_body_grid_sp", "Textures/Cap/cap_body_external_grid.png", this.hd3);
    				if(capTextGrid != null){
                		level.setCapIconBody1Path(this.hd1.getFilePath());
                		level.setCapIconBody2Path(this.hd2.getFilePath());
                		level.setCapTextBodyPath(this.hd3.getFile().getPath());
                		level.setCapTextBodyGridSPPath(capTextGrid);
                    	level.setConfig();
                    }
                    else { ScreenFactory.showToast(R.string.msg_0000011, getActivity()); }
    			}
    			else if("cap_icon_print_1_".equals(this.hd1.getFileIcon())){
    				level.getMainMenu().getConfigCapBtn().setImageDrawable(this.hd1.getDrawable());
    				ImageView imgCap = configDlg.getIcon1();
    				imgCap.setImageDrawable(this.hd2.getDrawable());
    				imgCap.invalidate();
    				imgCap.requestLayout();
    				String capTextGrid = level.changeTextureGrid("cap_text_print_grid_sp", "Textures/Cap/cap_top_grid.png", this.hd3);
    				if(capTextGrid != null){
                		level.setCapIconPrint1Path(this.hd1.getFilePath());
                		level.setCapIconPrint2Path(this.hd2.getFilePath());
                		level.setCapTextPrintPath(this.hd3.getFile().getPath());
                		level.setCapTextPrintGridSPPath(capTextGrid);
                    	level.setConfig();
                    }
                    else { ScreenFactory.showToast(R.string.msg_0000011, getActivity()); }
        			
    			}
    			else if("circuit_icon_1_".equals(this.hd1.getFileIcon())){
    				level.getMainMenu().getConfigCircuitBtn().setImageDrawable(this.hd1.getDrawable());
    				ImageView img = configDlg.getIcon1();
    				img.setImageDrawable(this.hd2.getDrawable());
    				img.invalidate();
    				img.requestLayout();
    				// Circuit images use 0-based indexes, and the selected level is one higher.
    				// For example, index 4 selects level 5.
    				int levelId = this.hd1.getImgIdx()+1;
    				String circuitPack = level.checkPack(this.hd3);
    				if(circuitPack != null){
                		level.setCircuitIcon1Path(this.hd1.getFilePath());
                		level.setCircuitIcon2Path(this.hd2.getFilePath());
                		level.setLastLevelSel(levelId);
                		level.setConfig();
                	}
    	            else { ScreenFactory.showToast(R.string.msg_0000011, getActivity()); }
    			}
				FragmentManager frm = level.getSupportFragmentManager();
				if(frm != null){
					frm.popBackStack();
				}

    		}
        }
    }
    
    @TargetApi(16)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
    	Level level = ((Level)getActivity());
    	// The adapter entry at the tapped position goes to the activity's agreement dialog,
    	// together with this fragment and the current config dialog.
    	ImgURLsVO imgVO = mAdapter.getImgURLs(position);

    	level.getScreenTransitionControl().showIntersticialAgreementDlg(this, imgVO, configDlg);
    }
    
    /**
     * First disables the selection dialog, then creates fresh handlers for the chosen index. hd1
     * takes file set 2 and hd2 takes file set 3 through the image fetcher, and hd3 takes file set
     * 4 through a raw-file request. The handlers must exist before handleLoadConfig can run,
     * because it reads all three.
     */
    public void loadItens(ImgURLsVO imgVO){
        //New downloads
		Level mm = (Level)getActivity(); 
        ImagesSelectionFragment imgSel = mm.getImagesSelectionFragment();
        if(imgSel != null){
        	imgSel.disableImageSelectionViewDlg();
        }
	    this.hd1 = new HandlerDrawableDownloads((ActInfo)getActivity(), imgVO.getFilePrefix2(), imgVO.getImgIdx(),  
	    		imgVO.getFileExt2(), this, imgVO.getFileSize2());
        this.hd2 = new HandlerDrawableDownloads((ActInfo)getActivity(), imgVO.getFilePrefix3(), imgVO.getImgIdx(), 
        		imgVO.getFileExt3(), this, imgVO.getFileSize3());
        String dir;
		// Example: prefix "crc_cap_body_", index 7 and ".zip" give "crc_cap_body_7.zip", which
		// goes to the caps directory. It is saved under the image path as "cap_body_7.png" after
		// the first "crc_" is removed and the first "zip" becomes "png".
		String fileName = imgVO.getFilePrefix4()+imgVO.getImgIdx()+imgVO.getFileExt4();
		// Files that are neither cap bodies nor cap prints are circuit packs
		if(!(fileName.contains("body")) && !fileName.contains("print")){
			dir="packs";
	        this.hd3 = new PackFileHandler(mm.getDao().getPacksPath(), fileName, 
        			fileName.replaceFirst("crc_", ""), this, mm.getDao().getModelsPath());
		}
		else {
			dir="caps";
	        this.hd3 = new PackFileHandler(mm.getDao().getImagePath(), fileName, 
	        		fileName.replaceFirst("crc_", "").replaceFirst("zip","png"), this, mm.getDao().getModelsPath());
		}
        // The fetcher delivers each icon into its handler instead of into a view, and the handler
        // then reports back through this fragment.
        mImageFetcher1.loadImage(imgVO.getFileUrl2(), this.hd1);
        mImageFetcher1.loadImage(imgVO.getFileUrl3(), this.hd2);
        this.loadHD3(this.hd3, dir, fileName);

    }
    
    
    /**
     * Requests GET_FILE/dir/fileName, and adds "/default/" plus the handler's file date when it
     * has one. For example, "packs/crc_x.zip" with a date d becomes
     * ".../packs/crc_x.zip/default/d".
     */
    private void loadHD3(final PackFileHandler hd3, String dir, String fileName){
    	String url = Constants.REST_RESOURCE_GET_FILE+"/"+dir+"/"+fileName;
    	if(hd3.getFileDate() != null)
    		url = url+"/default/"+hd3.getFileDate();
        System.out.println("URL "+url);
        Level level = (Level)getActivity();
        RequestQueue queue = level.getRequestQueue();
        RawFileRequestVolley requestRawFileNew = new RawFileRequestVolley(
        		url, hd3,
            new Response.Listener<RawFileHandler>() {
                @Override
                public void onResponse(RawFileHandler response) {
                    PackFileHandler pkg = (PackFileHandler)response;
                    // Success and failure both mark hd3 as loaded, so the all-loaded check in
                    // handleLoadConfig does not wait forever on a failed download.
                    pkg.setLoaded(true);
                }
            },      new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hd3.setLoaded(true);
                error.printStackTrace();
            }
        }) ;
        requestRawFileNew.setRetryPolicy(new RetryPolicyCustom());
        // The previous request is passed next to the new one, then replaced. Holding the lock on
        // the fragment stops two calls from mixing up this read and write.
        synchronized (this) {
        	RawFileDownloadManager.load(queue, hd3, this.requestRawFilePrev, requestRawFileNew);
        	this.requestRawFilePrev = requestRawFileNew;
        }
    }
    
	/**
	 * Adapter over the entries from the arguments. Cells are square views whose height is set from
	 * the computed column width, and each cell loads image URL 1 of its entry.
	 */
	private class ImageAdapter extends BaseAdapter {
		private final Context mContext;
        private int mItemHeight;
        private int mNumColumns;
        private int mActionBarHeight;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private List<ImgURLsVO> imgsUrl;

        public ImageAdapter(Context context, List<ImgURLsVO> imgsUrl) {
            mItemHeight = 0;
            mNumColumns = 0;
            mActionBarHeight = 0;
            this.imgsUrl = new ArrayList<ImgURLsVO>();
            mContext = context;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            // Reads the action bar height from the theme when the attribute resolves, and leaves
            // it at 0 otherwise.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        context.getResources().getDisplayMetrics());
            }
            // The entries are copied into the adapter's own list, and the caller's list is then
            // emptied.
            this.imgsUrl.clear();
            this.imgsUrl.addAll(imgsUrl);
            imgsUrl.clear();
        }
        
        @Override
        public int getCount() {
            // If columns have yet to be determined, return no items
            return getNumColumns() == 0 ? 0 : this.imgsUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return this.imgsUrl.get(position).getFileUrl1();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // IDs are positions, and the list never changes after construction, so the IDs stay
            // stable.
            return true;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup container) {
    	    ImageView imageView;
            // New cells get the current layout params. A recycled cell whose height no longer
            // matches mItemHeight gets the newer params from setItemHeight.
            if (convertView == null) { // if it's not recycled, instantiate and initialize
                imageView = new RecyclingImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(mImageViewLayoutParams);
            } else { // Otherwise re-use the converted view
            	imageView= ((ImageView) convertView);
            }
            if (imageView.getLayoutParams().height != mItemHeight) {
                imageView.setLayoutParams(mImageViewLayoutParams);
            }
            mImageFetcher1.loadImage(this.imgsUrl.get(i).getFileUrl1(), imageView);
        return imageView;

        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // Returns early on an unchanged height, which prevents a needless refresh. Otherwise
            // it rebuilds the layout params, sizes the fetcher's images to the cell, and refreshes
            // the grid.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            mImageFetcher1.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
        
        public ImgURLsVO getImgURLs(int idx) {
            return this.imgsUrl.get(idx);
        }
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_cache:
                // Clears the fetcher's cache when the clear-cache menu item is picked, and
                // confirms with a toast.
                mImageFetcher1.clearCache();
                ScreenFactory.showToast(R.string.clear_cache_complete_toast, getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * The dialog set here supplies the icon view that handleLoadConfig updates, so it must be set
	 * before a download finishes.
	 */
	public void setConfigDlg(ConfigDlg configDlg) {
		this.configDlg = configDlg;
		
	}
}
