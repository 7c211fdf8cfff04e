// Stand-in for the loadingviewfinal library fork (not served by any registry): only the members this app calls.
package cn.finalteam.loadingviewfinal;

import android.view.View;

/**
 * 加载更多的底部视图，由 RecyclerViewFinal 按加载状态切换显示。
 */
public interface ILoadMoreView {

    /**
     * 还有更多，等待加载
     */
    void showNormal();

    /**
     * 没有更多数据
     */
    void showNoMore();

    /**
     * 加载中
     */
    void showLoading();

    /**
     * 加载失败，点击底部视图可重试
     */
    void showFail(Exception e);

    void hide();

    View getFooterView();
}
