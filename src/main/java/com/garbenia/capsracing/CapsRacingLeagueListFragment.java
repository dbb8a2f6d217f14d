/*
 * Holds the ranking rows inside the list dialog. It gets its adapter and page loader through
 * AttachListElements, and onStart then adds "more" rows above and below the list and wires every
 * paging button to the loader. It finds the dialog by the tag
 * "caps_racing_league_list_main_screen", which gives it the selected year and the dialog's first
 * and last page buttons. Finally it hides the dialog's loading panel and shows the list.
 * addListAdapter and addPageLoader must both run before onStart.
 */
package com.garbenia.capsracing;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.adapter.AttachListElements;
import com.garbenia.games.capsracing.android.adapter.GenericListAdapter;
import com.garbenia.games.capsracing.android.adapter.GenericPageLoader;

public class CapsRacingLeagueListFragment extends ListFragment implements
		AttachListElements {

	private GenericListAdapter adapter;
	private GenericPageLoader pageLoader;
	/**
	 * These rows are kept so a later onStart can remove the previous header and footer before
	 * inflating new ones, which stops them from stacking up.
	 */
	private View moreUp;
	private View moreDown;
	
	@Override
	public void onStart() {
		super.onStart();
		
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		
		// This is skipped on the first start, when no header or footer has been added yet.
		if (moreUp != null) {
			getListView().removeHeaderView(moreUp);
			getListView().removeFooterView(moreDown);
		}
		
		moreUp = getActivity().getLayoutInflater().inflate(R.layout.caps_racing_league_list_more_item, getListView(), false);
		final TextView txtUp = (TextView) moreUp.findViewById(R.id.textMore);
		txtUp.setTypeface(tf);
		final View progressBarMoreItensUp = moreUp.findViewById(R.id.progressBarMoreItens);
		final View btnMoreUp = moreUp.findViewById(R.id.btnMore);
		
		FragmentManager frm = getActivity().getSupportFragmentManager();
		// The dialog must be registered under this tag; if it is not, the calls on listDlgFrg
		// below throw.
		final CapsRacingLeagueListDialogFragment listDlgFrg = (CapsRacingLeagueListDialogFragment) 
			frm.findFragmentByTag("caps_racing_league_list_main_screen");
		
		final View btnFirstPage = listDlgFrg.getFirstPageBtn();
		final View btnLastPage = listDlgFrg.getLastPageBtn();
		
		
		
		btnMoreUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtUp.setVisibility(View.GONE);
				btnMoreUp.setVisibility(View.GONE);
				progressBarMoreItensUp.setVisibility(View.VISIBLE);
				// Direction 1 loads rows above the first item's id. With year 2015, first item id
				// 7 and a page size of 20, urlParams is "2015/7/20/1".
				int dir = 1;
				String urlParams = listDlgFrg.getYearSel() + "/" + 
						adapter.getItemId(0) + "/" + Constants.PAGE_SIZE_BASE + "/" + dir;
				pageLoader.getMoreItens(urlParams, dir, btnFirstPage, btnLastPage, moreUp, moreDown);
			}
		});
		
		// The header row and the dialog's first-page button follow the same flag. INVISIBLE keeps
		// the button's space in the layout, while GONE collapses the row.
		if (adapter.hasMoreItensUp()) {
			txtUp.setVisibility(View.VISIBLE);
			btnMoreUp.setVisibility(View.VISIBLE);
			btnFirstPage.setVisibility(View.VISIBLE);
		} else {
			txtUp.setVisibility(View.GONE);
			btnMoreUp.setVisibility(View.GONE);
			btnFirstPage.setVisibility(View.INVISIBLE);
		} 
		progressBarMoreItensUp.setVisibility(View.GONE);
		
		moreDown = getActivity().getLayoutInflater().inflate(R.layout.caps_racing_league_list_more_item, getListView(), false);
		final TextView txtDown = (TextView) moreDown.findViewById(R.id.textMore);
		txtDown.setTypeface(tf);
		final View progressBarMoreItensDown = moreDown.findViewById(R.id.progressBarMoreItens);
		progressBarMoreItensDown.setVisibility(View.GONE);
		final View btnMoreDown = moreDown.findViewById(R.id.btnMore);
		
		btnMoreDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtDown.setVisibility(View.GONE);
				btnMoreDown.setVisibility(View.GONE);
				progressBarMoreItensDown.setVisibility(View.VISIBLE);
				// Direction -1 loads rows below the id of the last adapter item (getCount() - 1).
				int dir = -1;
				String urlParams = listDlgFrg.getYearSel() + "/" + 
						adapter.getItemId(adapter.getCount() - 1) + "/" + Constants.PAGE_SIZE_BASE + "/" + dir;
				pageLoader.getMoreItens(urlParams, dir, btnFirstPage, btnLastPage, moreUp, moreDown);
			}
		});
		
		if (adapter.hasMoreItensDown()) {
			txtDown.setVisibility(View.VISIBLE);
			btnMoreDown.setVisibility(View.VISIBLE);
			btnLastPage.setVisibility(View.VISIBLE);
		} else {
			txtDown.setVisibility(View.GONE);
			btnMoreDown.setVisibility(View.GONE);
			btnLastPage.setVisibility(View.INVISIBLE);
		}
		progressBarMoreItensDown.setVisibility(View.GONE);
		
		// The header and footer are added before setListAdapter below, the order that older
		// ListView versions require for header views.
		getListView().addHeaderView(moreUp);
		getListView().addFooterView(moreDown);
		
		
		btnFirstPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress bar sits beside the button, so it is found through the button's
				// parent in the dialog layout.
				View parent = (View) btnFirstPage.getParent();
				View progressBarFirstBtn = parent.findViewById(R.id.progressBarFirstBtn);
				progressBarFirstBtn.setVisibility(View.VISIBLE);
				btnFirstPage.setVisibility(View.INVISIBLE);
				// Direction -2 jumps to the first page. It passes -1 in place of an item id,
				// because the jump does not start from any row.
				int dir = -2;
				String urlParams = listDlgFrg.getYearSel() + "/" + 
						"-1" + "/" + Constants.PAGE_SIZE_BASE + "/" + dir;
				pageLoader.getFirstPage(urlParams, dir, btnFirstPage, btnLastPage, moreUp, moreDown);
			}
		});
		
		btnLastPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View parent = (View) btnLastPage.getParent();
				View progressBarLastBtn = parent.findViewById(R.id.progressBarLastBtn);
				progressBarLastBtn.setVisibility(View.VISIBLE);
				btnLastPage.setVisibility(View.INVISIBLE);
				// Direction 2 jumps to the last page, again with -1 in place of an item id.
				int dir = 2;
				String urlParams = listDlgFrg.getYearSel() + "/" + 
						"-1" + "/" + Constants.PAGE_SIZE_BASE + "/" + dir;
				pageLoader.getLastPage(urlParams, dir, btnFirstPage, btnLastPage, moreUp, moreDown);
			}
		});
		
		setListAdapter(adapter);
		
		// This reverses the dialog's onStart: loading is hidden and the list is shown once the
		// adapter has been set.
		View v = listDlgFrg.getView();
		View panel = v.findViewById(R.id.loadingPanel);
		panel.setVisibility(View.INVISIBLE);
		
		panel = v.findViewById(R.id.listPanel);
		panel.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void addListAdapter(GenericListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void addPageLoader(GenericPageLoader pageLoader) {
		this.pageLoader = pageLoader;
	}

}
