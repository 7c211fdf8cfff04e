// Stand-in for the loadingviewfinal library fork (not served by any registry): only the members this app calls.
package cn.finalteam.loadingviewfinal;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装内部 adapter，在其前后加上 header、footer 和加载更多视图。
 * 布局顺序：headers, 内部数据, footers, 加载更多视图。
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE / 4;

    private RecyclerView.Adapter mInnerAdapter;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<Integer> mHeaderTypes = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private final List<Integer> mFooterTypes = new ArrayList<>();
    // 每个 header/footer 一个固定的 viewType，增删后不会与旧的 ViewHolder 混用
    private int mNextHeaderType = TYPE_HEADER_BASE;
    private int mNextFooterType = TYPE_FOOTER_BASE;

    private View mLoadMoreView;

    private OnItemClickListener mOnItemClickListener;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerCount = getHeaderViewCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerCount + i, toPosition + headerCount + i);
            }
        }
    };

    public HeaderAndFooterRecyclerViewAdapter() {
    }

    public void setInnerAdapter(RecyclerView.Adapter adapter) {
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        if (mInnerAdapter != null) {
            mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        }
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        mHeaderTypes.add(mNextHeaderType++);
        notifyItemInserted(mHeaderViews.size() - 1);
    }

    public void removeHeaderView(View header) {
        int index = mHeaderViews.indexOf(header);
        if (index < 0) {
            return;
        }
        mHeaderViews.remove(index);
        mHeaderTypes.remove(index);
        notifyItemRemoved(index);
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        mFooterTypes.add(mNextFooterType++);
        notifyItemInserted(getHeaderViewCount() + getInnerItemCount() + mFooterViews.size() - 1);
    }

    public void removeFooterView(View footer) {
        int index = mFooterViews.indexOf(footer);
        if (index < 0) {
            return;
        }
        mFooterViews.remove(index);
        mFooterTypes.remove(index);
        notifyItemRemoved(getHeaderViewCount() + getInnerItemCount() + index);
    }

    /**
     * 加载更多视图，总在列表最后；null 表示去掉。
     */
    public void setLoadMoreView(View loadMoreView) {
        if (mLoadMoreView != null) {
            mLoadMoreView = null;
            notifyItemRemoved(getItemCount());
        }
        if (loadMoreView != null) {
            mLoadMoreView = loadMoreView;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private int getInnerItemCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    private boolean isInnerPosition(int position) {
        int headerCount = getHeaderViewCount();
        return position >= headerCount && position < headerCount + getInnerItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getInnerItemCount() + getFooterViewCount() + (mLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderViewCount();
        if (position < headerCount) {
            return mHeaderTypes.get(position);
        }
        int innerCount = getInnerItemCount();
        if (position < headerCount + innerCount) {
            return mInnerAdapter.getItemViewType(position - headerCount);
        }
        int footerIndex = position - headerCount - innerCount;
        if (footerIndex < getFooterViewCount()) {
            return mFooterTypes.get(footerIndex);
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new FixedViewHolder(mLoadMoreView);
        }
        int index = mHeaderTypes.indexOf(viewType);
        if (index >= 0) {
            return new FixedViewHolder(mHeaderViews.get(index));
        }
        index = mFooterTypes.indexOf(viewType);
        if (index >= 0) {
            return new FixedViewHolder(mFooterViews.get(index));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isInnerPosition(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
            setItemClick(holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isInnerPosition(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount(), payloads);
            setItemClick(holder);
        }
    }

    /**
     * 点击回调中的 position 为内部数据的位置（不含 header）。
     */
    private void setItemClick(final RecyclerView.ViewHolder holder) {
        if (mOnItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && isInnerPosition(position)) {
                    mOnItemClickListener.onItemClick(holder, position - getHeaderViewCount());
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewAttachedToWindow(holder);
        } else {
            // header/footer 在瀑布流中占满整行
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            // header/footer 在网格中占满整行
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            if (lookup instanceof FullSpanLookup) {
                lookup = ((FullSpanLookup) lookup).innerLookup;
            }
            glm.setSpanSizeLookup(new FullSpanLookup(glm, lookup));
        }
        if (mInnerAdapter != null) {
            mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mInnerAdapter != null) {
            mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        final GridLayoutManager layoutManager;
        final GridLayoutManager.SpanSizeLookup innerLookup;

        FullSpanLookup(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup innerLookup) {
            this.layoutManager = layoutManager;
            this.innerLookup = innerLookup;
        }

        @Override
        public int getSpanSize(int position) {
            if (isInnerPosition(position)) {
                return innerLookup.getSpanSize(position - getHeaderViewCount());
            }
            return layoutManager.getSpanCount();
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
