/*
 * Lets a user share an article link. It reads a list of article types from the launching intent
 * and shows the first one as the default. A tap on the type label opens a list for picking another
 * type. Confirm checks the title and URL, then sends title, type name and URL through ApiClient on
 * an io thread. A progress dialog stays up until a result or an error arrives on the main thread.
 * A result with code 0 closes the screen, and any other result only shows the server's message.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.TypeAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.monitor.interfaces.OnItemClickListener;
import iflytek.testTech.propertytool.util.MiscUtils;

public class DiscoverAddActivity extends BaseActivity implements OnItemClickListener {
    @BindView(R.id.app_select)
    TextView appSelect;
    @BindView(R.id.edit_title)
    EditText editTitle;
    @BindView(R.id.typeText)
    TextView typeText;
    @BindView(R.id.typeRecycleView)
    RecyclerView typeRecycleView;
    @BindView(R.id.hintText)
    TextView hintText;
    @BindView(R.id.edit_url)
    EditText editUrl;
    private TypeAdapter typeAdapter;
    /**
     * This is the type's name value, which is sent to the server; typeText shows the same entry's
     * display value.
     */
    private String selectedTypeName;
    /**
     * True while the type list is open; it decides which of the list and the hint is visible.
     */
    private boolean typeExpanded;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover_add;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        setStatusBarColor(getResources().getColor(R.color.chart_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        appSelect.setText("我要分享");
        hintText.setText("小提示:\n1.复制要分享的文章链接URL\n2.将链接URL粘贴到\"原始链接\"的输入框");
        typeRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extra is read as a JSON array of objects with name and value keys. A missing extra
        // makes the array null and leaves no default type.
        JSONArray types = JSONArray.parseArray(intent.getStringExtra("type"));
        if (types != null && types.size() != 0) {
            selectedTypeName = types.getJSONObject(0).getString("name");
            typeText.setText(types.getJSONObject(0).getString("value"));
        }
        // The label's current text becomes the adapter's selected value; with no types, that is
        // whatever text the layout gave the label.
        typeAdapter = new TypeAdapter(this,types , typeText.getText().toString());
        typeAdapter.setOnItemClickListener(this);
        typeRecycleView.setAdapter(typeAdapter);
    }

    @Override
    protected void initListeners() {

    }


    @OnClick({R.id.app_back, R.id.app_confirm, R.id.typeText})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.app_confirm:
                submitArticle(editTitle.getText().toString(), selectedTypeName, editUrl.getText().toString());
                break;
            case R.id.typeText:
                // With typeExpanded false, the first tap shows the list, hides the hint and then
                // sets the flag to true; a second tap reverses all three.
                typeRecycleView.setVisibility(typeExpanded ? View.GONE : View.VISIBLE);
                hintText.setVisibility(typeExpanded ? View.VISIBLE : View.GONE);
                typeExpanded = !typeExpanded;
                // Refreshing the adapter on every tap lets it mark the entry whose value matches
                // the label.
                typeAdapter.setSelectedValue(typeText.getText().toString());
                typeAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (typeAdapter != null) {
            typeText.setText(typeAdapter.getItems().getJSONObject(position).getString("value"));
        }
        selectedTypeName = typeAdapter.getItems().getJSONObject(position).getString("name");
        typeRecycleView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        // The flag is flipped, not cleared. When a typeText tap opened the list, the flag is true
        // here, so it returns to false and the next tap opens the list again.
        typeExpanded = !typeExpanded;
    }

    /**
     * Input checks run before any dialog or request, so invalid input only shows a toast. The type
     * is not checked and stays null when the intent had no types.
     */
    private void submitArticle(final String title, String type, final String url) {
        if (TextUtils.isEmpty(title)) {
            showToast("标题不能为空，请填写标题");
            return;
        }
        if (!MiscUtils.isUrl(url)) {
            showToast("请填写正确的文章链接");
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, "正在分享", "分享中，请稍候……");
        // The stream stops when the activity is destroyed. The result path, the error path and
        // the end of the stream (also when the activity is destroyed) dismiss the progress dialog.
        ApiClient.getInstance().addArticle(title, type, url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((JSONObject) o);
            }

            protected void handleResult(JSONObject result) throws Exception {
                showToast(result.getString("message"));
                // The server's message is shown for every result. Only code 0 ends the activity;
                // other codes keep the entered text for another try.
                if (result.getIntValue("code") == 0) {
                    finish();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            // The dialog goes away before ApiClient.showError reports the failure against this
            // activity.
            protected void handleError(Throwable e) throws Exception {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiClient.showError(e, DiscoverAddActivity.this);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                progressDialog.dismiss();
            }
        });
    }

}
