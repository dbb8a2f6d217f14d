package com.garbenia.games.android.managers.bitmaps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbenia.capsracing.R;
import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.games.android.managers.bitmaps.loader.HttpContent;
import com.garbenia.games.capsracing.vo.FileInfo;
import com.garbenia.games.capsracing.vo.FilesCollectionInfo;
import com.garbenia.games.capsracing.vo.FilesListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The collections of a FilesListInfo, one row each with its range of file indexes. A click hands
 * the collection, the list's files, the repository URL and the config dialog to the activity,
 * which must implement Callbacks.
 */
public class ItemSelectViewListFragment extends ListFragment {

    private Callbacks mCallbacks;
    private String restURL;
    private FilesListInfo filesListInfo;
    private ConfigDlg configDlg;

    /**
     * What the hosting activity does with a selected item.
     */
    public interface Callbacks {
        /**
         * An item of the XML list (HttpContent).
         */
        void onItemSelected(HttpContent.HttpItem httpItem);

        /**
         * Collection idx (0 for the first row) of the list at restURL, with the list's files.
         */
        void onItemSelected(Integer idx, String restURL, FilesCollectionInfo filesCollectionInfo,
                            List<FileInfo> fileInfoList, ConfigDlg configDlg);
    }

    /**
     * Call before the fragment's view is created.
     */
    public void setFilesListInfo(String restURL, FilesListInfo filesListInfo, ConfigDlg configDlg) {
        this.restURL = restURL;
        this.filesListInfo = filesListInfo;
        this.configDlg = configDlg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> rows = new ArrayList<String>();
        if (filesListInfo != null) {
            for (FilesCollectionInfo collection : filesListInfo.getCollections()) {
                rows.add(collection.getInitIDX() + " - " + collection.getEndIDX());
            }
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_activated_custom, rows));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        if (mCallbacks != null) {
            mCallbacks.onItemSelected(position, restURL, filesListInfo.getCollections().get(position),
                    filesListInfo.getFileInfoList(), configDlg);
        }
    }
}
