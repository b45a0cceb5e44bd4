/*
 * Shows one category's articles as a paged list with pull-to-refresh and endless scrolling, and a
 * tap opens the article's url in a web view. A refresh resets the page to 1 and loads, and
 * scrolling near the end loads the next page. Each reply is checked against the page it asked for.
 * It replaces the list on page 1 or is appended on later pages, and it moves the page on only when
 * it brings items. A footer in the adapter shows loading, done or no more.
 */
package iflytek.testTech.propertytool.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.WebViewX5Activity;
import iflytek.testTech.propertytool.adapters.DiscoverItemAdapter;
import iflytek.testTech.propertytool.base.BaseFragment;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.monitor.interfaces.OnItemClickListener;
import iflytek.testTech.propertytool.widgets.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现精彩 子页面
 */
public class DiscoverItemFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.emptyView)
    TextView emptyView;
    /**
     * The adapter holds this same list, so it is cleared and filled in place rather than replaced.
     */
    private List<JSONObject> dataList;
    private DiscoverItemAdapter adapter;
    private String type;
    /**
     * The next page to request, starting at 1. It goes up only after a reply that returns items.
     */
    private int page = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_discover_item;
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.monitor_title_blue, R.color.toolbox_title_blue, R.color.chart_title_blue);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycleView.setLayoutManager(layoutManager);
        // Kept when the view is built again, so the new adapter gets the rows already loaded.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        adapter = new DiscoverItemAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        recycleView.setAdapter(adapter);
        recycleView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // footer state 1: loading more
                adapter.setFootState(1);
                tryLazyLoad();
            }
        });
        // Shows the spinner at once for the first load, which initListeners starts.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void initListeners() {
        // The category is read before onRefresh because every request sends it.
        type = getArguments().getString("type");
        onRefresh();
    }

    @Override
    protected void lazyLoadData() {
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), WebViewX5Activity.class);
        // The position indexes the adapter's items, and that item's url key is what the web view
        // loads.
        intent.putExtra("url", adapter.getItems().get(position).getString("url"));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // The page asked for; a response to an older request is dropped.
        final int requestPage = page;
        // Asks for ten articles of the current category per page.
        ApiClient.getInstance().getArticles(page, 10, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        handleSuccess(jsonObject);
                    }

                    public void handleSuccess(JSONObject jsonObject) throws Exception {
                        // The spinner and the loading footer are reset before the staleness check,
                        // so even a dropped reply ends the loading state.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (adapter != null) {
                            // footer state 2: load complete
                            adapter.setFootState(2);
                        }
                        // For example, a load-more for page 3 is in flight when a pull-to-refresh
                        // sets page to 1. When the page-3 reply arrives, 3 differs from 1 and the
                        // reply is ignored.
                        if (requestPage != DiscoverItemFragment.this.page) {
                            return;
                        }
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            // This local shadows the page field, so the code below reaches the
                            // field through DiscoverItemFragment.this.
                            JSONObject page = jsonObject.getJSONObject("data");
                            // Parsing the inner array again gives a plain list of objects that can
                            // be added to the adapter's list.
                            List<JSONObject> tmpList = JSONArray.parseArray(page.getJSONArray("data").toJSONString(), JSONObject.class);
                            // On page 1 the old rows are cleared, and the empty text shows only if
                            // the first page has no items. On later pages an empty reply switches
                            // the footer to no more.
                            if (DiscoverItemFragment.this.page == 1 && dataList != null) {
                                dataList.clear();
                                if (emptyView != null) {
                                    if (tmpList == null || tmpList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (tmpList == null || tmpList.size() == 0) {
                                    if (adapter != null) {
                                        // footer state 3: no more data
                                        adapter.setFootState(3);
                                    }
                                }
                            }
                            // Only a reply with items moves the page on, so after an empty reply
                            // the next scroll asks for the same page again.
                            if (tmpList != null && tmpList.size() != 0) {
                                DiscoverItemFragment.this.page++;
                                if (adapter != null && dataList != null) {
                                    dataList.addAll(tmpList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            String msg = jsonObject.getString("message");
                            showToast(msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Here page is the field, so the footer is reset only when a load past the
                        // first page fails.
                        if (page != 1) {
                            if (adapter != null)
                                adapter.setFootState(2);
                        }
                        ApiClient.showError(throwable, getContext());
                    }
                });
    }
}
