/*
 * Puts the ListFragment's list inside a SwipeRefreshLayout built in onCreate and hands that layout
 * back as the view. It forwards the refresh listener, spinner state and colours to the layout.
 */
package com.dorrono.ecsdk.ui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshListFragment extends ListFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made here, before the view, since subclasses load into the list from onCreate.
        mListView = new ListView(getActivity());
        // ListFragment looks the list up by android.R.id.list.
        mListView.setId(android.R.id.list);
        mSwipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        mSwipeRefreshLayout.addView(mListView);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mSwipeRefreshLayout;
    }

    /**
     * Overridden so callers get this list even before onCreateView has run.
     */
    @Override
    public ListView getListView() {
        return mListView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Takes colour resource ids, not colour values.
     */
    public void setColorScheme(int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }
}
