/*
 * Lets a list fragment receive its adapter and page loader.
 */
package com.garbenia.games.capsracing.android.adapter;

public interface AttachListElements {
    void addListAdapter(GenericListAdapter listAdapter);
    void addPageLoader(GenericPageLoader pageLoader);
}
