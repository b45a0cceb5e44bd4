/*
 * Shows a tab strip over a pager of categories and lets the user open a screen for adding an
 * entry. initListeners builds the pager adapter and then asks the server for the category list. A
 * zero result code hands that list to the adapter, which the tabs mirror, and reveals the floating
 * button. Any other code or a failed request keeps the button hidden, and a failure also shows a
 * retry label that re-runs the same request.
 */
package iflytek.testTech.propertytool.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.DiscoverAddActivity;
import iflytek.testTech.propertytool.adapters.DiscoverAdapter;
import iflytek.testTech.propertytool.base.BaseFragment;
import iflytek.testTech.propertytool.download.ApiClient;

/**
 * 发现精彩
 */
public class DiscoverFragment extends BaseFragment {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.content_pager)
    ViewPager contentPager;
    @BindView(R.id.loading_progress)
    ProgressBar progressBar;
    @BindView(R.id.retry)
    TextView retry;
    @BindView(R.id.fab)
    FloatingActionButton floatingBtn;
    /**
     * Null until initListeners runs, hence the null checks before each use.
     */
    private DiscoverAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        // No indicator line is drawn, so the selected tab is marked only by its text turning from
        // the dark grey to the chart title blue.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setTabTextColors(Color.parseColor("#2A2A2A"), getActivity().getResources().getColor(R.color.chart_title_blue));
        // Hidden until the category request succeeds, so the add screen cannot be opened before
        // there is a category list to pass to it.
        floatingBtn.hide();
    }

    @Override
    protected void initListeners() {
        adapter = new DiscoverAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // Scrollable mode fits any number of categories, and setupWithViewPager builds one tab per
        // adapter page and keeps the selected tab in step with swipes.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(contentPager);
        tryLazyLoad();
    }

    @OnClick({R.id.fab, R.id.retry})
    public void onViewClicked(View view) {
        // The fab passes the current categories to the add screen as a JSON string under the extra
        // named type, while retry just sends the request again.
        if (view.getId() == R.id.fab) {
            Intent intent = new Intent(getContext(), DiscoverAddActivity.class);
            if (adapter != null) {
                intent.putExtra("type", adapter.getItems().toJSONString());
            }
            startActivity(intent);
        } else if (view.getId() == R.id.retry) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        // The fetch runs on the io scheduler, the result comes back on the main thread, and the
        // subscription is dropped at DESTROY. The binding's unbind may already have nulled the
        // view fields by then, which is why every view use below is null-checked.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getDictionaryTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        handleSuccess(jsonObject);
                    }

                    public void handleSuccess(JSONObject jsonObject) throws Exception {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (retry != null)
                            retry.setVisibility(View.GONE);
                        // A code of 0 means success, and getIntValue also yields 0 when the key is
                        // absent.
                        int code = jsonObject.getIntValue("code");
                        if (code == 0) {
                            if (adapter != null) {
                                adapter.setItems(jsonObject.getJSONArray("data"));
                                // The change notice makes the pager, and through it the tab strip,
                                // rebuild for the new list.
                                adapter.notifyDataSetChanged();
                            }
                            if (floatingBtn != null)
                                floatingBtn.show();
                        } else {
                            if (floatingBtn != null)
                                floatingBtn.hide();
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
                        if (floatingBtn != null) {
                            floatingBtn.hide();
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (retry != null)
                            retry.setVisibility(View.VISIBLE);
                        // ApiClient reports the failure, and the retry label stays visible until a
                        // later request succeeds.
                        ApiClient.showError(throwable, getContext());
                    }
                });
    }

    /**
     * Left empty because loading starts from initListeners and from the retry label.
     */
    @Override
    protected void lazyLoadData() {
    }
}
