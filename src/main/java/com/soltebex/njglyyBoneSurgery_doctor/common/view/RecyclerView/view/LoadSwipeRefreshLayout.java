/*
 * Owns a RecyclerView that fills the whole layout and routes two events to one
 * OnLoadRefreshListener: the pull gesture goes to onRefresh, and reaching the last row while
 * scrolling down goes to onLoadMore. The loading flag is set here when a load-more starts and is
 * cleared only by the caller through setLoading(false), so the caller must reset it after each
 * page or no further load-more fires.
 */
package com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A pull-to-refresh list: holds its own vertical RecyclerView and asks for more when the list is
 * scrolled to its last row, unless loading, refreshing or setCanLoadMore(false).
 */
public class LoadSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean canLoadMore = true;
    private boolean loading = false;
    private OnLoadRefreshListener listener;

    public interface OnLoadRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public LoadSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means scrolling down, so reaching the end while scrolling up does not
                // trigger; with 20 rows, this fires once row 19 is the last visible one.
                if (dy > 0 && canLoadMore && !loading && !isRefreshing() && listener != null
                        && layoutManager.findLastVisibleItemPosition() == view.getAdapter().getItemCount() - 1) {
                    // Set before the callback so that further scroll events during the load do not
                    // call onLoadMore again.
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadRefreshListener(OnLoadRefreshListener listener) {
        this.listener = listener;
    }
}
