// Stand-in for the loadingviewfinal library fork (not served by any registry): only the members this app calls.
package cn.finalteam.loadingviewfinal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 支持 header/footer、空视图和加载更多的 RecyclerView。
 * setAdapter 传入的 adapter 被包在 HeaderAndFooterRecyclerViewAdapter 里；
 * 有更多数据（setHasMore(true)）时滚动到列表末尾会触发 OnLoadMoreListener。
 */
public class RecyclerViewFinal extends RecyclerView {

    private final HeaderAndFooterRecyclerViewAdapter mWrapAdapter = new HeaderAndFooterRecyclerViewAdapter();

    private OnLoadMoreListener mOnLoadMoreListener;
    private ILoadMoreView mLoadMoreView;
    private boolean mHasMore;
    private boolean mLoadingMore;

    private View mEmptyView;

    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewFinal(Context context) {
        this(context, null);
    }

    public RecyclerViewFinal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFinal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mHasMore && !mLoadingMore && mOnLoadMoreListener != null && isLastItemVisible()) {
                    executeLoadMore();
                }
            }
        });
    }

    private boolean isLastItemVisible() {
        LayoutManager lm = getLayoutManager();
        if (lm == null || lm.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        return last >= lm.getItemCount() - 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = mWrapAdapter.getInnerAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mEmptyObserver);
        }
        mWrapAdapter.setInnerAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(mWrapAdapter);
        updateEmptyView();
    }

    /**
     * setAdapter 传入的原始 adapter（不含 header/footer 包装）
     */
    public Adapter getInnerAdapter() {
        return mWrapAdapter.getInnerAdapter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 设置加载更多的底部视图，点击它可在失败后重试。
     */
    public void setLoadMoreView(ILoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
        View footer = loadMoreView.getFooterView();
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                executeLoadMore();
            }
        });
        mWrapAdapter.setLoadMoreView(footer);
        if (mHasMore) {
            loadMoreView.showNormal();
        } else {
            loadMoreView.hide();
        }
    }

    /**
     * 是否还有更多数据：true 时显示待加载状态并允许触发加载更多，false 时显示没有更多。
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (mLoadMoreView != null) {
            if (hasMore) {
                mLoadMoreView.showNormal();
            } else {
                mLoadMoreView.showNoMore();
            }
        }
    }

    /**
     * 一次加载更多结束。errorMessage 不为空时底部显示失败，否则按 hasMore 显示。
     */
    public void onLoadMoreComplete(boolean hasMore, String errorMessage) {
        mLoadingMore = false;
        if (!TextUtils.isEmpty(errorMessage)) {
            mHasMore = hasMore;
            if (mLoadMoreView != null) {
                mLoadMoreView.showFail(new Exception(errorMessage));
            }
        } else {
            setHasMore(hasMore);
        }
    }

    /**
     * 主动触发加载更多（需有更多数据且当前未在加载）。
     */
    public void executeLoadMore() {
        if (!mHasMore || mLoadingMore || mOnLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        if (mLoadMoreView != null) {
            mLoadMoreView.showLoading();
        }
        mOnLoadMoreListener.loadMore();
    }

    public void addHeaderView(View view) {
        mWrapAdapter.addHeaderView(view);
    }

    public void removeHeaderView(View view) {
        mWrapAdapter.removeHeaderView(view);
    }

    public int getHeaderViewCount() {
        return mWrapAdapter.getHeaderViewCount();
    }

    public void addFooterView(View view) {
        mWrapAdapter.addFooterView(view);
    }

    public void removeFooterView(View view) {
        mWrapAdapter.removeFooterView(view);
    }

    /**
     * 内部 adapter 没有数据时显示 emptyView，否则隐藏。
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        Adapter inner = mWrapAdapter.getInnerAdapter();
        boolean empty = inner == null || inner.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击回调中的 position 为数据位置（不含 header）。
     */
    public void setOnItemClickListener(HeaderAndFooterRecyclerViewAdapter.OnItemClickListener listener) {
        mWrapAdapter.setOnItemClickListener(listener);
    }

    /**
     * 数据位置 position 对应的条目 View，未布局时为 null。
     */
    public View getChildAtPosition(int position) {
        LayoutManager lm = getLayoutManager();
        return lm == null ? null : lm.findViewByPosition(position + getHeaderViewCount());
    }
}
