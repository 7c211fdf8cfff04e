/*
 * Builds a refreshable, pageable list from a pull-to-refresh frame and a RecyclerView with a
 * load-more footer, bound to a list the caller owns. init reads a Config, sets up the adapter,
 * header and footers, then starts the first load. Later refreshes come from the header or
 * postRefresh and load-more from the footer; both end in onLoadData with a service instance found
 * through the resolved S type. httpGo keeps at most one list call in listCall and sends every
 * result to onItemsLoaded or onItemsLoadError. Those two change the shared list and then update
 * the header, the load-more state and the empty-view footer.
 */
package com.github.zaldetra.library.seed.ui.ptr;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.loadingviewfinal.ILoadMoreView;
import cn.finalteam.loadingviewfinal.OnLoadMoreListener;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seed.http.HttpCacheType;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.HttpUtil;
import com.github.zaldetra.library.seed.ui.base.SeedBaseFragment;
import com.github.zaldetra.library.seed.ui.base.UiFeatures;
import com.github.zaldetra.library.seed.util.Callback;
import com.lorberen.client.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 下拉刷新 + 加载更多的列表
 * 布局默认为 R.layout.seed_fragment_ptr_recyclerview（R.id.ptr_frame 中包含 R.id.recycler_view），
 * 在 onActivityCreated 中通过 getBuilder(...) 配置并调用 init(config)
 * <p>
 * 首次加载：本地数据 / 异步加载 / 先读网络缓存（HttpCacheType.ONLY）再刷新 / 直接请求网络
 * 是否还有更多：默认按本页条数不少于 dataPageLength 判断；dataSorted 的列表（按游标分页，页长由服务端决定）
 * 按本页不为空判断
 *
 * @param <T> 列表项
 * @param <S> Retrofit 接口类型
 */
public abstract class SeedPtrRecyclerViewFragment<T, S> extends SeedBaseFragment<S>
        implements IRowConvert<T>, UiFeatures.BackTopListener {
    /**
     * Default page size: with it, a page of fewer than 20 items means there is nothing more to
     * load.
     */
    public static final int DEFAULT_PAGE_LENGTH = 20;

    protected RecyclerViewFinal recyclerView;
    protected PtrFrameLayout ptrFrame;

    /**
     * Null until init, so getItems returns null before then, and helpers that read the list need
     * init first.
     */
    private Config<T> config;
    private MultiItemTypeAdapter<T> adapter;
    /**
     * Resolved on first use and cached; when resolution gives null, it is tried again on every
     * lookup.
     */
    private Class<?> serviceClass;

    private View emptyView;
    /**
     * Whether emptyView is currently added as a footer, so it is added or removed only when that
     * changes.
     */
    private boolean emptyViewShown;
    /**
     * Set only when load-more is enabled, which is also the only case in which setLoadMoreState
     * runs.
     */
    private ILoadMoreView loadMoreView;

    /**
     * 是否已有一次加载结束（成功或失败）
     */
    private boolean firstLoadDone;
    /**
     * 最近一次刷新失败的提示，成功后清空
     */
    private String emptyErrorMsg;
    /**
     * Last known load-more state; it is reused when a refresh fails, so the footer keeps what it
     * showed before.
     */
    private boolean hasMore;

    /**
     * 正在进行的列表请求，以及它是否为刷新
     */
    private Call<?> listCall;
    /**
     * Lets the load-more listener drop a load-more while a refresh call is running.
     */
    private boolean listCallRefresh;
    /**
     * onLoadData 正在以缓存接口调用（首次加载）
     */
    private boolean loadingFromCache;
    /**
     * True from loadAsync until its result is posted back, so isLoading also covers the worker
     * thread.
     */
    private boolean asyncLoading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param api     接口实例：首次加载可能为只读缓存的实例，其它时候为网络实例
     * @param refresh true 刷新（替换列表），false 加载更多（追加）
     */
    protected abstract void onLoadData(S api, boolean refresh);

    /**
     * 从返回中取出列表项，返回 null 表示不改变列表
     */
    protected abstract List<T> onProvideItemsInResponse(Response response);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewEx(R.layout.seed_fragment_ptr_recyclerview, inflater, container, savedInstanceState);
    }

    /**
     * 使用自定义布局，布局中需包含 R.id.ptr_frame 和其中的 R.id.recycler_view
     */
    protected View onCreateViewEx(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root. Missing
        // ids leave the fields null, and init then fails on them.
        View root = inflater.inflate(layoutId, container, false);
        ptrFrame = (PtrFrameLayout) root.findViewById(R.id.ptr_frame);
        recyclerView = (RecyclerViewFinal) root.findViewById(R.id.recycler_view);
        return root;
    }

    /**
     * 单一布局的列表
     *
     * @param data 列表数据（即 getItems() 返回的列表）
     */
    protected ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        // data is kept by reference, not copied, so every load changes this same list.
        return new ConfigBuilder<>(rvItemLayoutId, data);
    }

    /**
     * 多种布局的列表
     */
    protected ConfigBuilder<T> getBuilder(List<T> data, ItemViewDelegate<T>... delegates) {
        // The builder copies the delegates, and init adds each one to the adapter.
        return new ConfigBuilder<>(data, delegates);
    }

    /**
     * 是否可以先读网络缓存作为首次加载
     */
    boolean canFirstLoadFromCache() {
        // Package-private hook: list fragments whose data does not come through a cached API
        // return false to skip that path.
        return true;
    }

    /**
     * Must run after onCreateView has set recyclerView and ptrFrame.
     */
    protected void init(Config<T> config) {
        this.config = config;
        Context context = getContext();

        // An existing layout manager, such as a grid one set by a subclass, is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        initPtr(context);

        if (config.delegates == null) {
            // Without delegates, every row uses rvItemLayoutId and is bound through onRowConvert.
            adapter = new CommonAdapter<T>(context, config.rvItemLayoutId, config.data) {
                @Override
                protected void convert(ViewHolder holder, T item, int position) {
                    onRowConvert(holder, item, position);
                }
            };
        } else {
            adapter = new MultiItemTypeAdapter<>(context, config.data);
            for (ItemViewDelegate<T> delegate : config.delegates) {
                adapter.addItemViewDelegate(delegate);
            }
        }
        // Registered before setAdapter: observers are notified in reverse order, so the
        // header/footer wrapper forwards each change before the empty footer is added or removed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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
        });
        recyclerView.setAdapter(adapter);

        if (config.enableLoadMore) {
            loadMoreView = config.loadMoreView != null ? config.loadMoreView : new DefaultLoadMoreView(context);
            recyclerView.setLoadMoreView(loadMoreView);
            recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    if (listCall != null && listCallRefresh) {
                        // A running refresh replaces the list anyway, so this load-more is dropped.
                        recyclerView.onLoadMoreComplete(hasMore, null);
                        return;
                    }
                    // Otherwise load-more starts with the network instance, and refresh false
                    // makes the result append.
                    loadFromNetwork(false);
                }
            });
        }

        emptyView = config.emptyView != null ? config.emptyView : new DefaultEmptyView(context);
        // As a list footer the empty view sits below any header and can be pulled to refresh.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Per-view state is reset here, so calling init again for a recreated view starts clean.
        emptyViewShown = false;
        hasMore = false;
        firstLoadDone = false;
        emptyErrorMsg = null;
        if (config.firstLoadFromLocal) {
            // Local data counts as already loaded, so an empty list shows the empty tip instead of
            // nothing or a loading state.
            firstLoadDone = true;
        }
        // Runs now, so an empty list shows its footer before any load finishes.
        updateEmptyView();

        // With autoLoad off, nothing loads until the caller starts a refresh, for example with
        // postRefresh.
        if (config.autoLoad && !config.firstLoadFromLocal) {
            firstLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list request still running belongs to the destroyed views.
        if (listCall != null) {
            // The cancel ends in onCancel only, so no list update or error tip runs against the
            // old views.
            listCall.cancel();
            listCall = null;
        }
    }

    private void initPtr(Context context) {
        // With pull-to-refresh off, the frame is disabled and no header or handler is installed.
        if (!config.enablePtr) {
            ptrFrame.setEnabled(false);
            return;
        }
        ptrFrame.setEnabled(true);
        PtrUIHandler handler = config.ptrUIHandler;
        if (handler == null) {
            PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
            ptrFrame.setHeaderView(header);
            handler = header;
        } else if (handler instanceof View && ptrFrame.getHeaderView() != handler) {
            // A custom handler that is a View becomes the header unless it already is; a handler
            // that is not a View only receives UI callbacks.
            ptrFrame.setHeaderView((View) handler);
        }
        // addPtrUIHandler ignores a handler that is already registered.
        ptrFrame.addPtrUIHandler(handler);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A custom checker replaces the default scroll-position check completely.
                if (config.canDoRefreshChecker != null) {
                    return config.canDoRefreshChecker.canDoRefresh();
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, and every autoRefresh, reaches the list here as a network refresh.
                loadFromNetwork(true);
            }
        });
    }

    private void firstLoad() {
        // Priority order: the async loader, then the cached API, then a network refresh.
        if (config.listLoader != null) {
            loadAsync();
            return;
        }
        if (config.networkCache && canFirstLoadFromCache()) {
            // Only a registered HttpCacheType.ONLY instance enables the cache-first load; without
            // one, the first load goes straight to the network.
            S cacheApi = getApi(HttpCacheType.ONLY);
            if (cacheApi != null) {
                // Set only while onLoadData runs synchronously, so an httpGo call made inside it
                // is tagged as the cache load. The finally block clears the flag even if
                // onLoadData throws.
                loadingFromCache = true;
                try {
                    onLoadData(cacheApi, true);
                } finally {
                    loadingFromCache = false;
                }
                // No refresh starts here; it follows from httpGo's callbacks once the cached
                // result or the cache miss arrives.
                return;
            }
        }
        startRefresh();
    }

    private void loadAsync() {
        asyncLoading = true;
        final ListLoader<T> loader = config.listLoader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the list reaches the adapter only after it is handed
                // to the main thread.
                final List<T> list = loader.onLoadList();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the view check, so isLoading does not stay true when the
                        // view is gone.
                        asyncLoading = false;
                        if (getView() == null) {
                            return;
                        }
                        // A null list leaves the items unchanged but still ends the first load.
                        onItemsLoaded(list, true, false);
                        if (config.refreshAfterFirstLoad) {
                            startRefresh();
                        }
                    }
                });
            }
        }, "SeedListLoader").start();
    }

    /**
     * 刷新：开启下拉刷新且有动画时显示下拉头，否则直接加载
     */
    private void startRefresh() {
        if (config.enablePtr && config.ptrAnimation && !ptrFrame.isRefreshing()) {
            // autoRefresh starts the load through the PtrHandler at once, or does nothing while
            // the header is still moving; then the list is loaded directly.
            ptrFrame.autoRefresh();
            if (ptrFrame.isRefreshing()) {
                return;
            }
        }
        // Reached when pull-to-refresh or the animation is off, when a refresh is already running,
        // or when autoRefresh did not start; a running refresh is not waited on.
        loadFromNetwork(true);
    }

    private void loadFromNetwork(boolean refresh) {
        // Uses the NONE-type instance; when none is registered, onLoadData receives null.
        onLoadData(getApi(HttpCacheType.NONE), refresh);
    }

    @SuppressWarnings("unchecked")
    private S getApi(HttpCacheType cacheType) {
        if (serviceClass == null) {
            serviceClass = resolveServiceClass();
        }
        return serviceClass == null ? null : (S) HttpUtil.getApi(serviceClass, cacheType);
    }

    /**
     * 沿继承链解析 SeedBaseFragment&lt;S&gt; 的实际类型
     */
    private Class<?> resolveServiceClass() {
        // Walks from the runtime class up to SeedBaseFragment, mapping each superclass's type
        // variables to the arguments its subclass gives. Example: Feed extends
        // SeedPtrGridFragment<Item, Api> maps the grid's T and S to Item and Api. The grid's
        // SeedPtrRecyclerViewFragment<T, S> maps through them to Item and Api, and
        // SeedBaseFragment<S> ends with S = Api.
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        Class<?> c = getClass();
        while (c != null && c != SeedBaseFragment.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) sup;
                Class<?> raw = (Class<?>) pt.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    // A variable already mapped by a subclass is replaced by its value; an
                    // unmapped one stays a TypeVariable, and the result becomes null.
                    if (arg instanceof TypeVariable && resolved.containsKey(arg)) {
                        arg = resolved.get(arg);
                    }
                    resolved.put(vars[i], arg);
                }
                c = raw;
            } else {
                // A raw superclass passes on no arguments, so the walk goes on without new
                // mappings.
                c = c.getSuperclass();
            }
        }
        Type s = resolved.get(SeedBaseFragment.class.getTypeParameters()[0]);
        if (s instanceof Class) {
            return (Class<?>) s;
        }
        if (s instanceof ParameterizedType) {
            // A parameterized S, such as Api<X>, yields its raw class.
            return (Class<?>) ((ParameterizedType) s).getRawType();
        }
        return null;
    }

    protected <R> void httpGo(Call<R> call, boolean refresh, HttpLoadListCallback<R, T> cb) {
        // Here the fixed page length decides whether there is more to load.
        httpGo(call, refresh, false, cb);
    }

    /**
     * 执行列表请求并更新列表
     *
     * @param ignorePageLength true 时不按页长判断是否还有更多：本页不为空即认为还有（返回条数不固定的接口）
     * @param cb               可为 null
     */
    protected <R> void httpGo(final Call<R> call, final boolean refresh, final boolean ignorePageLength,
                              final HttpLoadListCallback<R, T> cb) {
        // A newer list request replaces one still running, so stale pages are never applied.
        if (listCall != null) {
            listCall.cancel();
        }
        listCall = call;
        listCallRefresh = refresh;
        // Captured now, because loadingFromCache is cleared as soon as firstLoad's onLoadData
        // returns, before any callback arrives.
        final boolean fromCache = loadingFromCache;
        // http.go with an HttpCallback shows no dialog or toast, and an only-if-cached miss
        // arrives as onError with 504.
        http.go(call, new HttpCallback<R>() {
            @Override
            public void onSuccess(Call<R> c, Response<R> response) {
                // Cleared only if no newer request has replaced this one, so the newer call stays
                // tracked.
                if (listCall == call) {
                    listCall = null;
                }
                // A null result leaves the list as it is; onBeforeUpdate sees the page before it
                // is applied.
                List<T> newItems = onProvideItemsInResponse(response);
                if (cb != null) {
                    cb.onBeforeUpdate(response, newItems);
                }
                onItemsLoaded(newItems, refresh, ignorePageLength);
                if (cb != null) {
                    cb.onAfterUpdate(response);
                }
                // After a cached page is shown, a network refresh follows when
                // refreshAfterFirstLoad is set.
                if (fromCache && config.refreshAfterFirstLoad) {
                    startRefresh();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (listCall == call) {
                    listCall = null;
                }
                if (fromCache) {
                    // A cache miss (504) or unreadable cache falls through to the network.
                    startRefresh();
                    return;
                }
                // The subclass callback runs only after the list has shown the error.
                onItemsLoadError(errorMsg, refresh);
                if (cb != null) {
                    cb.onUpdateError(code, errorMsg);
                }
            }

            @Override
            public void onCancel(Call<R> c) {
                // A cancel, including one caused by a newer httpGo, changes nothing on screen.
                if (listCall == call) {
                    listCall = null;
                }
            }
        });
    }

    /**
     * 加载成功：刷新时替换列表，否则追加；null 不改变列表
     */
    void onItemsLoaded(List<T> newItems, boolean refresh, boolean ignorePageLength) {
        List<T> items = getItems();
        // A null list counts as an empty page for the load-more test.
        int count = newItems == null ? 0 : newItems.size();
        firstLoadDone = true;
        emptyErrorMsg = null;
        if (newItems != null) {
            if (refresh) {
                // The provider may return the list itself after editing it; clearing it first
                // would empty both, so the copy is skipped and only a redraw happens.
                if (newItems != items) {
                    items.clear();
                    items.addAll(newItems);
                }
                adapter.notifyDataSetChanged();
            } else if (count > 0) {
                // Only a non-empty load-more page is appended; an empty or null page sends no
                // notification.
                int start = items.size();
                items.addAll(newItems);
                adapter.notifyItemRangeInserted(start, count);
            }
        }
        refreshComplete();
        if (config.enableLoadMore) {
            // Example with pageLength 20: 20 items means more, 19 means no more. With dataSorted
            // or ignorePageLength, 1 item means more and 0 means no more.
            boolean more = (config.dataSorted || ignorePageLength) ? count > 0 : count >= config.pageLength;
            setLoadMoreState(more, null);
        }
        updateEmptyView();
    }

    /**
     * 加载失败：刷新失败交给 RefreshErrorTipper，没有时列表为空则显示在空视图中，否则提示；加载更多失败显示在底部
     */
    void onItemsLoadError(String msg, boolean refresh) {
        if (refresh) {
            // A failed refresh also ends the first load, so the empty view can show the error.
            firstLoadDone = true;
            // Order of tips: the custom tipper, then the empty view when there are no items, then
            // a toast if the fragment is still attached.
            if (config.refreshErrorTipper != null) {
                config.refreshErrorTipper.onTipError(msg);
            } else if (getItems().isEmpty()) {
                emptyErrorMsg = msg;
            } else if (getContext() != null) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            refreshComplete();
            if (config.enableLoadMore) {
                // The previous hasMore is kept, and the footer is only told that the load has
                // settled.
                setLoadMoreState(hasMore, null);
            }
            updateEmptyView();
        } else if (config.enableLoadMore) {
            // more stays true along with the message, so the footer shows the failure and
            // load-more can be retried; without load-more enabled, the failure is dropped.
            setLoadMoreState(true, msg);
        }
    }

    private void setLoadMoreState(boolean more, String errorMsg) {
        hasMore = more;
        recyclerView.onLoadMoreComplete(more, errorMsg);
        // Example: with noMoreTip on, the no-more footer stays only when there are items; with
        // noMoreTip off, or with an empty list, the footer is hidden.
        if (!more && (!config.noMoreTip || getItems().isEmpty())) {
            loadMoreView.hide();
        }
    }

    private void refreshComplete() {
        // Only a running header animation is ended; direct loads leave the header alone.
        if (ptrFrame.isRefreshing()) {
            ptrFrame.refreshComplete();
        }
    }

    /**
     * 列表为空时在列表底部显示空视图：首次加载前（enableLoadingView 时为加载中）、加载失败或无数据
     */
    private void updateEmptyView() {
        // The adapter observer is registered in init before emptyView is assigned, so calls can
        // arrive while it is still null.
        if (emptyView == null) {
            return;
        }
        // Before the first load ends, the footer appears only when the loading view is enabled;
        // after that, it appears whenever the list is empty.
        boolean show = getItems().isEmpty() && (firstLoadDone || config.loadingView);
        // A custom view that is not IRvEmpty is shown or hidden as it is, with no status text.
        if (show && emptyView instanceof IRvEmpty) {
            IRvEmpty rvEmpty = (IRvEmpty) emptyView;
            if (!firstLoadDone) {
                rvEmpty.setStatusLoading();
            } else if (emptyErrorMsg != null) {
                rvEmpty.setStatusError(emptyErrorMsg);
            } else {
                rvEmpty.setStatusEmpty(config.emptyTip);
            }
        }
        if (show != emptyViewShown) {
            emptyViewShown = show;
            if (show) {
                recyclerView.addFooterView(emptyView);
            } else {
                recyclerView.removeFooterView(emptyView);
            }
        }
    }

    /**
     * 列表数据（即 getBuilder 传入的列表），init 之前为 null
     */
    public List<T> getItems() {
        return config == null ? null : config.data;
    }

    /**
     * 最后一项，列表为空时为 null
     */
    public T getItemOfBottom() {
        List<T> items = getItems();
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public int getPageLength() {
        return config.pageLength;
    }

    /**
     * 列表的 adapter（不含 header/footer，位置与 getItems() 一致）
     */
    public RecyclerView.Adapter getRvAdapter() {
        return adapter;
    }

    public RecyclerViewFinal getRecyclerView() {
        return recyclerView;
    }

    public boolean isLoading() {
        // Counts httpGo list calls and the async loader; loads that use neither, such as a
        // subclass's own loader, are not seen.
        return listCall != null || asyncLoading;
    }

    /**
     * 稍后刷新列表
     */
    public void postRefresh() {
        // Posting defers startRefresh to a later main-thread turn, after the caller has returned.
        ptrFrame.post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    public void scrollToTop() {
        // Position 0 of the RecyclerView's own adapter, so any header comes into view as well.
        recyclerView.scrollToPosition(0);
    }

    /**
     * 回到顶部
     */
    @Override
    public void onBackTop() {
        scrollToTop();
    }

    /**
     * 滚动到最后一项（在当前的数据变化布局之后执行）
     */
    public void scrollToBottom() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The count is read when the posted task runs, so items added just before the call
                // are included.
                int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    recyclerView.scrollToPosition(count - 1);
                }
            }
        });
    }

    /**
     * 平滑滚动到数据位置 position，负数表示最后一项
     */
    public void smoothScrollToPosition(int position) {
        if (position < 0) {
            // Example: with 5 items and 1 header, -1 becomes data position 4 and list position 5;
            // an empty list keeps -1, and nothing scrolls.
            position = getItems().size() - 1;
        }
        if (position < 0) {
            return;
        }
        recyclerView.smoothScrollToPosition(position + recyclerView.getHeaderViewCount());
    }

    /**
     * 平滑滚动到顶部，滚动停止后回调
     */
    public void scrollTopThen(final Callback.Simple then) {
        // Already at the top: the callback runs at once, because no scroll would start and end.
        if (!recyclerView.canScrollVertically(-1)) {
            then.onComplete();
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener is removed at the first idle state, so the callback fires only
                    // once.
                    rv.removeOnScrollListener(this);
                    then.onComplete();
                }
            }
        });
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * 重新绑定 item 所在的行
     */
    public void invalidItem(T item) {
        // indexOf uses equals and takes the first match; an item not in the list is ignored.
        int pos = getItems().indexOf(item);
        if (pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * 在末尾追加
     */
    public void append(List<T> items) {
        int start = getItems().size();
        // Bypasses onItemsLoaded, so hasMore and firstLoadDone stay unchanged; the empty view
        // updates through the adapter observer.
        getItems().addAll(items);
        adapter.notifyItemRangeInserted(start, items.size());
    }

    /**
     * 列表配置的构建者（ConfigBuilder 实现此接口）
     */
    public interface FeedsBuilder<T> {
        Config<T> build();
    }

    /**
     * 异步加载首屏数据（在工作线程执行）
     */
    public interface ListLoader<T> {
        /**
         * Runs on a worker thread; returning null leaves the list unchanged.
         */
        List<T> onLoadList();
    }

    /**
     * 自定义刷新失败的提示
     */
    public interface RefreshErrorTipper {
        /**
         * Called only for failed refreshes, in place of the empty-view or toast tip.
         */
        void onTipError(String msg);
    }

    /**
     * 自定义是否可以下拉刷新
     */
    public interface CanDoRefreshChecker {
        boolean canDoRefresh();
    }

    /**
     * 列表配置（由 ConfigBuilder.build() 生成）
     */
    public static class Config<T> {
        final int rvItemLayoutId;
        final List<T> data;
        final List<ItemViewDelegate<T>> delegates;
        final boolean enablePtr;
        final boolean enableLoadMore;
        final boolean autoLoad;
        final boolean networkCache;
        final boolean noMoreTip;
        final boolean ptrAnimation;
        final boolean refreshAfterFirstLoad;
        final String emptyTip;
        final int pageLength;
        final boolean dataSorted;
        final ListLoader<T> listLoader;
        final boolean firstLoadFromLocal;
        final PtrUIHandler ptrUIHandler;
        final boolean loadingView;
        final View emptyView;
        final ILoadMoreView loadMoreView;
        final RefreshErrorTipper refreshErrorTipper;
        final CanDoRefreshChecker canDoRefreshChecker;

        /**
         * Copies every builder field; data stays the same list object in the builder, the config
         * and the fragment.
         */
        Config(ConfigBuilder<T> b) {
            rvItemLayoutId = b.rvItemLayoutId;
            data = b.data;
            delegates = b.delegates;
            enablePtr = b.enablePtr;
            enableLoadMore = b.enableLoadMore;
            autoLoad = b.autoLoad;
            networkCache = b.networkCache;
            noMoreTip = b.noMoreTip;
            ptrAnimation = b.ptrAnimation;
            refreshAfterFirstLoad = b.refreshAfterFirstLoad;
            emptyTip = b.emptyTip;
            pageLength = b.pageLength;
            dataSorted = b.dataSorted;
            listLoader = b.listLoader;
            firstLoadFromLocal = b.firstLoadFromLocal;
            ptrUIHandler = b.ptrUIHandler;
            loadingView = b.loadingView;
            emptyView = b.emptyView;
            loadMoreView = b.loadMoreView;
            refreshErrorTipper = b.refreshErrorTipper;
            canDoRefreshChecker = b.canDoRefreshChecker;
        }
    }

    /**
     * 列表配置，各选项可链式调用。默认：无下拉刷新、无加载更多、自动加载、首次读缓存后刷新
     */
    public static class ConfigBuilder<T> implements FeedsBuilder<T> {
        private final int rvItemLayoutId;
        private final List<T> data;
        private final List<ItemViewDelegate<T>> delegates;
        private boolean enablePtr;
        private boolean enableLoadMore;
        private boolean autoLoad = true;
        private boolean networkCache = true;
        private boolean noMoreTip = true;
        private boolean ptrAnimation = true;
        private boolean refreshAfterFirstLoad = true;
        private String emptyTip = "暂无数据";
        private int pageLength = DEFAULT_PAGE_LENGTH;
        private boolean dataSorted;
        private ListLoader<T> listLoader;
        private boolean firstLoadFromLocal;
        private PtrUIHandler ptrUIHandler;
        private boolean loadingView;
        private View emptyView;
        private ILoadMoreView loadMoreView;
        private RefreshErrorTipper refreshErrorTipper;
        private CanDoRefreshChecker canDoRefreshChecker;

        /**
         * 单一布局
         */
        public ConfigBuilder(int rvItemLayoutId, List<T> data) {
            this.rvItemLayoutId = rvItemLayoutId;
            this.data = data;
            this.delegates = null;
        }

        /**
         * 多种布局
         */
        public ConfigBuilder(List<T> data, ItemViewDelegate<T>... delegates) {
            // The 0 is never read, because non-null delegates select the multi-layout adapter.
            this.rvItemLayoutId = 0;
            this.data = data;
            // The varargs array is copied, so later changes to it do not reach the config.
            this.delegates = new ArrayList<>(Arrays.asList(delegates));
        }

        /**
         * 开启下拉刷新
         */
        public ConfigBuilder<T> enablePtr() {
            enablePtr = true;
            return this;
        }

        /**
         * 开启加载更多
         */
        public ConfigBuilder<T> enableLoadMore() {
            enableLoadMore = true;
            return this;
        }

        /**
         * init 时不自动加载
         */
        public ConfigBuilder<T> disableAutoLoad() {
            autoLoad = false;
            return this;
        }

        /**
         * 首次加载不读缓存，直接请求网络
         */
        public ConfigBuilder<T> disableNetworkCache() {
            networkCache = false;
            return this;
        }

        /**
         * 没有更多时不显示底部提示
         */
        public ConfigBuilder<T> disableNoMoreTip() {
            noMoreTip = false;
            return this;
        }

        /**
         * 自动刷新时不显示下拉动画
         */
        public ConfigBuilder<T> disablePtrAnimation() {
            ptrAnimation = false;
            return this;
        }

        /**
         * 首次加载（缓存或异步）后不再从网络刷新
         */
        public ConfigBuilder<T> disableRefreshAfterFirstLoad() {
            refreshAfterFirstLoad = false;
            return this;
        }

        /**
         * 列表为空时的提示
         */
        public ConfigBuilder<T> emptyTip(String tip) {
            emptyTip = tip;
            return this;
        }

        /**
         * 每页条数
         */
        public ConfigBuilder<T> dataPageLength(int length) {
            // The value is not checked: with 0, count >= 0 holds for every page, so load-more
            // never ends unless dataSorted is set.
            pageLength = length;
            return this;
        }

        /**
         * 有序数据（按游标分页），本页不为空即认为还有更多
         */
        public ConfigBuilder<T> dataSorted() {
            dataSorted = true;
            return this;
        }

        /**
         * 首次加载在工作线程中执行 loader
         */
        public ConfigBuilder<T> firstLoadAsync(ListLoader<T> loader) {
            // Takes precedence over the cache-first load in firstLoad.
            listLoader = loader;
            return this;
        }

        /**
         * 首次加载只显示传入的数据，不请求
         */
        public ConfigBuilder<T> firstLoadFromLocal() {
            // Also skips the automatic first load, even when autoLoad is on.
            firstLoadFromLocal = true;
            return this;
        }

        /**
         * 自定义下拉头（为 View 时作为下拉头）
         */
        public ConfigBuilder<T> ptrUIHandler(PtrUIHandler handler) {
            ptrUIHandler = handler;
            return this;
        }

        /**
         * 首次加载时在空视图中显示加载中
         */
        public ConfigBuilder<T> enableLoadingView() {
            loadingView = true;
            return this;
        }

        /**
         * 自定义空视图，实现 IRvEmpty 时会按状态更新
         */
        public ConfigBuilder<T> customEmptyView(View view) {
            // init replaces its layout params with MATCH_PARENT.
            emptyView = view;
            return this;
        }

        /**
         * 自定义加载更多的底部视图
         */
        public ConfigBuilder<T> customLoadMoreFooterView(ILoadMoreView view) {
            // Used only when load-more is enabled.
            loadMoreView = view;
            return this;
        }

        public ConfigBuilder<T> customRefreshErrorTipper(RefreshErrorTipper tipper) {
            refreshErrorTipper = tipper;
            return this;
        }

        public ConfigBuilder<T> customCanDoRefresh(CanDoRefreshChecker checker) {
            canDoRefreshChecker = checker;
            return this;
        }

        @Override
        public Config<T> build() {
            // Each build makes a new Config, and all of them share the same data list.
            return new Config<>(this);
        }
    }

    /**
     * 默认空视图：居中文字
     */
    private static class DefaultEmptyView extends TextView implements IRvEmpty {
        /**
         * The empty and error states both just show the given text; the loading state shows a
         * fixed text.
         */
        DefaultEmptyView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
        }

        @Override
        public void setStatusLoading() {
            setText("加载中...");
        }

        @Override
        public void setStatusEmpty(String tip) {
            setText(tip);
        }

        @Override
        public void setStatusError(String tip) {
            setText(tip);
        }
    }

    /**
     * 默认加载更多视图：一行文字
     */
    private static class DefaultLoadMoreView extends TextView implements ILoadMoreView {
        DefaultLoadMoreView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            // 12dp in pixels: with density 2.0, the padding is 24px above and below.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
        }

        private void showText(String text) {
            // Any show call makes the view visible again, undoing an earlier hide.
            setVisibility(VISIBLE);
            setText(text);
        }

        @Override
        public void showNormal() {
            showText("上拉加载更多");
        }

        @Override
        public void showNoMore() {
            showText("没有更多了");
        }

        @Override
        public void showLoading() {
            showText("加载中...");
        }

        @Override
        public void showFail(Exception e) {
            // The exception is not shown, only a fixed retry text.
            showText("加载失败，点击重试");
        }

        @Override
        public void hide() {
            setVisibility(GONE);
        }

        @Override
        public View getFooterView() {
            return this;
        }
    }
}
