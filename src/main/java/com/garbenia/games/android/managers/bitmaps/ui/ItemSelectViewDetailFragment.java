package com.garbenia.games.android.managers.bitmaps.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.capsracing.R;
import com.garbenia.games.android.managers.bitmaps.loader.HttpContent;

/**
 * A fragment representing a single Item detail screen.
 */
public class ItemSelectViewDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * These are the Bundle keys read by ImageGridFragment: an inclusive index range and four file
     * prefixes. Each prefix has matching "file_size_N" and "file_ext_N" keys.
     */
    public static final String ARG_FILE_IDX_INIT = "file_idx_init";
    public static final String ARG_FILE_IDX_END = "file_idx_end";
    public static final String ARG_FILE_PREFIX_1 = "file_prefix_1";
    public static final String ARG_FILE_PREFIX_2 = "file_prefix_2";
    public static final String ARG_FILE_PREFIX_3 = "file_prefix_3";
    public static final String ARG_FILE_PREFIX_4 = "file_prefix_4";

    /**
     * The content this fragment is presenting.
     */
    private HttpContent.HttpItem mItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemSelectViewDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any arguments carrying ARG_ITEM_ID make creation fail. mItem is never assigned, so
        // onCreateView never sets the text.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Loading the item from the arguments is not implemented
            throw new UnsupportedOperationException("É preciso implementar o método mItem = HttpContent.getITEM_MAP().get(getArguments().getString(ARG_ITEM_ID));");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_itemselectview_detail, container, false);

        // Show the content as text in a TextView.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.itemselectview_detail)).setText(mItem.text);
        }

        return rootView;
    }
}
