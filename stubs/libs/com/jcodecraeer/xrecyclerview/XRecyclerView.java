/*
 * WrapAdapter orders its rows as the headers, then the inner adapter's rows, then the foot view if
 * one is set, and ForwardingObserver shifts every inner change by the header count to match.
 * Header view types are 10001 plus the header's index and the footer's is 10000, so inner view
 * types must avoid 10000 and that header range. A refresh or a load-more sets a flag that blocks
 * both until refreshComplete or loadMoreComplete clears it.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XRecyclerView library (not served here): a RecyclerView that shows header
 * views above and one foot view below the adapter's rows, swaps in an empty view while the adapter
 * has no rows, and reports pull-to-refresh (a downward drag at the top) and load-more (scrolling
 * to the bottom) through {@link LoadingListener}.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_FOOTER = 10000;
    private static final int TYPE_HEADER_BASE = 10001;

    private final List<View> mHeaderViews = new ArrayList<>();
    private View mFootView;
    private View mEmptyView;
    private LoadingListener mLoadingListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private final int mPullDistance;
    private Adapter mInnerAdapter;
    private WrapAdapter mWrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setFootView(View view) {
        mFootView = view;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkEmpty();
    }

    public void refreshComplete() {
        mRefreshing = false;
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mInnerAdapter = adapter;
        mWrapAdapter = new WrapAdapter();
        adapter.registerAdapterDataObserver(new ForwardingObserver());
        super.setAdapter(mWrapAdapter);
        checkEmpty();
    }

    private void checkEmpty() {
        if (mEmptyView == null || mInnerAdapter == null) {
            return;
        }
        boolean empty = mInnerAdapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * This stub shows no refresh header and only measures the drag when the finger lifts, unlike
     * XRecyclerView, which shows its own refresh header above the rows and moves it with the drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getRawY() - mDownY > mPullDistance && mPullRefreshEnabled
                        && mLoadingListener != null && !mRefreshing && !mLoadingMore
                        && !canScrollVertically(-1)) {
                    mRefreshing = true;
                    mLoadingListener.onRefresh();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && !mLoadingMore && !mRefreshing
                && mInnerAdapter != null && mInnerAdapter.getItemCount() > 0
                && !canScrollVertically(1)) {
            mLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private int footCount() {
            return mFootView == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mInnerAdapter.getItemCount() + footCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaderViews.size()) {
                return TYPE_HEADER_BASE + position;
            }
            int inner = position - mHeaderViews.size();
            if (inner < mInnerAdapter.getItemCount()) {
                return mInnerAdapter.getItemViewType(inner);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(mFootView);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
                return new FixedHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** Passes the inner adapter's changes on, shifted past the headers. */
    private class ForwardingObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
        }
    }
}
