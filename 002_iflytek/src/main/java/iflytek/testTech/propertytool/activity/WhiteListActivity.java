/*
 * Lets the user pick entries for a white list. The launching intent supplies a comma-separated
 * package list, plus an optional "data" list of entries already chosen. Each package's activity
 * names are gathered through PackageQuery into one list that WhiteListAdapter shows. The adapter
 * reports every selection change back through onSelected, which keeps the header count and the
 * select-all label current. Confirming puts the last reported selection into the launching intent
 * as "data" and finishes with RESPONSE_CODE.
 */
package iflytek.testTech.propertytool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.WhiteListAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.PackageQuery;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements WhiteListAdapter.OnSelectedListener {
    /**
     * PKG is the extra key for the comma-separated package list. A caller that starts this
     * activity with REQUEST_CODE gets RESPONSE_CODE back, with the chosen list under "data".
     */
    public static final String PKG = "pkg";
    public static final int REQUEST_CODE = 2000;
    public static final int RESPONSE_CODE = 2001;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.data_bottom)
    RelativeLayout bottomLayout;
    @BindView(R.id.selectOptions)
    TextView selectOptions;

    private List<String> selectedItems;
    private WhiteListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_white;
    }

    @Override
    protected void readExtras(Bundle extras) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        String pkgs = getIntent().getStringExtra(PKG);
        ArrayList<String> selectedApps = getIntent().getStringArrayListExtra("data");
        // Nothing is built when the package list is null or empty, which leaves adapter null, and
        // the select-all click then does nothing. Example: "a,b", where a has two activity names
        // and b has none, gives a list of two items.
        if(!TextUtils.isEmpty(pkgs)){
            List<String> items = new ArrayList<>();
            PackageQuery query = PackageQuery.getInstance(this);
            for(String pkg : pkgs.split(",")){
                List<String> names = query.getActivityNames(pkg);
                if(names == null || names.size() == 0) continue;
                items.addAll(names);
            }

            adapter = new WhiteListAdapter(this, items, this, selectedApps);
            recycleView.setAdapter(adapter);

            // The header starts at 0 selected out of all items; onSelected updates it afterwards.
            appBack.setText("白名单设置 " + getString(R.string.quota_apps, 0, items.size()));
            bottomLayout.setVisibility(items == null || items.size() == 0?View.GONE:View.VISIBLE);
            selectOptions.setText(adapter.isAllSelected()?"全不选":"全选");

            showAlertDialog("提示", getString(R.string.white_alert));
        }
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.tips, R.id.app_confirm, R.id.selectOptions})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.tips:
                showAlertDialog("提示", getString(R.string.white_alert));
                break;
            case R.id.app_confirm:
                Intent intent = getIntent();
                // Writes the selection back onto the launching intent and returns it.
                // selectedItems is null until onSelected has run at least once, and the cast only
                // succeeds when the adapter reports an ArrayList.
                intent.putStringArrayListExtra("data", (ArrayList<String>)selectedItems);
                setResult(RESPONSE_CODE, intent);
                finish();
                break;
            case R.id.selectOptions:
                if(adapter != null){
                    if(adapter.isAllSelected())
                        adapter.clearSelection();
                    else
                        adapter.selectAll();
                }
                break;
        }
    }

    @Override
    public void onSelected(List<String> selectedItems) {
        // Ignores callbacks that arrive before the views or the adapter exist. Example: with 3 of
        // 10 items selected, the header shows 3 and 10 and the toggle label follows isAllSelected.
        if(appBack == null || selectedItems == null || adapter == null) return;
        this.selectedItems = selectedItems;
        int selectedCount = selectedItems.size();
        int totalCount = adapter.getItemCount();
        appBack.setText("白名单设置 " + getString(R.string.quota_apps, selectedCount, totalCount));
        selectOptions.setText(adapter.isAllSelected()?"全不选":"全选");
    }
}
