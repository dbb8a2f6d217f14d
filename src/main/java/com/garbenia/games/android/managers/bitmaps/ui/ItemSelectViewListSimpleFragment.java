package com.garbenia.games.android.managers.bitmaps.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbenia.capsracing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings with one row activated. The first row is the activated one until another is
 * clicked, as the tabs that read getActivatedPosition() take 0 for the first tab.
 */
public class ItemSelectViewListSimpleFragment extends ListFragment {

    private List<String> itensList = new ArrayList<String>();
    private Callbacks mCallbacks;
    private int mActivatedPosition = 0;

    /**
     * Told of every click, after the clicked row became the activated one.
     */
    public interface Callbacks {
        void onItemSelected(ListView listView, View view, int position, long id);
    }

    public void setItensList(List<String> itensList) {
        this.itensList = itensList;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public int getActivatedPosition() {
        return mActivatedPosition;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_activated_custom, itensList));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(mActivatedPosition, true);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        mActivatedPosition = position;
        if (mCallbacks != null) {
            mCallbacks.onItemSelected(listView, view, position, id);
        }
    }
}
