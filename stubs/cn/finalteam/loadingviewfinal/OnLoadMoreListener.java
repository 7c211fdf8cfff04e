// Stand-in for the loadingviewfinal library fork (not served by any registry): only the members this app calls.
package cn.finalteam.loadingviewfinal;

/**
 * 列表滚动到底部（且还有更多数据）时回调。
 */
public interface OnLoadMoreListener {
    void loadMore();
}
