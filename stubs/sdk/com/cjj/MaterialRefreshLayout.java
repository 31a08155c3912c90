// Stand-in for MaterialRefreshLayout (not served by any registry): a plain FrameLayout that keeps the listener and the load-more flag and calls the listener when a refresh is asked for; draws no refresh animation.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /** The pull-down gesture: starts a refresh unless one is running. */
    public void autoRefresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    /** The pull-up gesture at the end of the list: loads more when that is switched on. */
    public void autoRefreshLoadMore() {
        if (loadMore && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onRefreshLoadMore(this);
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }
}
