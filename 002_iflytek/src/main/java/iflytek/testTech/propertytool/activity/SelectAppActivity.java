/*
 * Lets the user pick installed apps from a searchable, letter-indexed list, either to hand a
 * package selection back to the calling screen (monitor mode) or to analyse one app's APK.
 * initData loads package lists on an io thread. It can narrow them to launchable apps other than
 * this one, turns them into items with pinyin initials, sorts them and gives them to the list
 * adapter on the main thread. allItems keeps the full sorted list for the search box to filter
 * from. The adapter's selection callbacks keep the quota label, the confirm button and the
 * whole-device header in step. maxSelect is 3 in monitor mode (1 while the whole-device header is
 * checked) and 1 otherwise.
 */
package iflytek.testTech.propertytool.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.AppListAdapter;
import iflytek.testTech.propertytool.apkinfo.ApkProcessor;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.AppInfo;
import iflytek.testTech.propertytool.beans.AppItem;
import iflytek.testTech.propertytool.beans.ItemComparator;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.ImageLoader;
import iflytek.testTech.propertytool.util.PackageQuery;
import iflytek.testTech.propertytool.util.PinyinHelper;
import iflytek.testTech.propertytool.widgets.ClearEditText;
import iflytek.testTech.propertytool.widgets.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own search-box watcher, adapter selection listener and side-bar letter listener;
 * all three callbacks act on the same adapter.
 */
public class SelectAppActivity extends BaseActivity implements TextWatcher,
        AppListAdapter.SelectionListener, SideBar.OnTouchingLetterChangedListener {
    @BindView(R.id.app_select)
    TextView appSelect;
    @BindView(R.id.filter_edit)
    ClearEditText filterEdit;
    @BindView(R.id.appList)
    ListView appList;
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.sidebar)
    SideBar sideBar;
    @BindView(R.id.app_confirm)
    Button appConfirm;
    @BindView(R.id.loading_progress)
    ProgressBar progressBar;
    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    /**
     * The header row and its check box are only created in monitor mode and stay null otherwise,
     * so code that touches them checks isMonitor first.
     */
    private CheckBox headerCheckBox;
    private LinearLayout headerView;

    private AppListAdapter adapter;
    // 全部应用，搜索从中筛选
    private List<AppItem> allItems;
    /**
     * Result code given to setResult when monitor mode returns its selection.
     */
    public static final int CHOOSE_APP = 0x01;
    /**
     * Mirrors the whole-device header check box; on confirm it decides whether "overall" is sent
     * when no app is selected.
     */
    private boolean allChecked;
    /**
     * Upper bound on selectable entries, shown in the quota label and compared with the selected
     * count to enable or disable further selection.
     */
    private int maxSelect = 3;

    // 是否是监控界面
    private boolean isMonitor;

    /**
     * When true, the loaded list keeps only launcher apps and drops this app's own package.
     */
    private boolean isFilterMain;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_app;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        // Both extras default to false, so a plain launch gives analysis mode with no filtering.
        isMonitor = getIntent().getBooleanExtra("isMonitor", false);
        isFilterMain = getIntent().getBooleanExtra("isFilterMain", false);
        setStatusBarColor(getResources().getColor(isMonitor ? R.color.monitor_title_blue :
                R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The search box stays hidden until the list has loaded; the success consumer in initData
        // shows it.
        filterEdit.setVisibility(View.GONE);
        filterEdit.addTextChangedListener(this);
        sideBar.setTextView(dialog);
        // Letters touched on the side bar come back through onTouchingLetterChanged, which scrolls
        // the list.
        sideBar.setOnTouchingLetterChangedListener(this);
        titleLayout.setBackgroundColor(getResources().getColor(isMonitor ? R.color.monitor_title_blue : R.color.toolbox_title_blue));
        // Monitor mode adds a whole-device row above the app list, built from the same item layout
        // with catalog and package name hidden.
        if (isMonitor) {
            // 整机选项
            headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_app, null);
            headerView.findViewById(R.id.catalog).setVisibility(View.GONE);
            ((TextView) headerView.findViewById(R.id.appName)).setText("整机");
            headerView.findViewById(R.id.packageName).setVisibility(View.GONE);
            ImageLoader.loadImage(this, headerView.findViewById(R.id.appicon), getResources().getDrawable(R.mipmap.ic_launcher));
            headerCheckBox = headerView.findViewById(R.id.package_check);
            headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the header counts as one selection and caps maxSelect at 1, so
                    // count < maxSelect is false and the adapter stops taking app selections.
                    // Unchecking restores 0 of 3.
                    allChecked = isChecked;
                    int count = 0;
                    if (allChecked) {
                        count = 1;
                        maxSelect = 1;
                    } else {
                        count = 0;
                        maxSelect = 3;
                    }
                    appSelect.setText(getString(R.string.quota_apps, count, maxSelect));
                    adapter.setSelectionEnabled(count < maxSelect);
                    appConfirm.setEnabled(count > 0);
                }
            });
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the header row toggles its check box, which runs the
                    // listener above.
                    headerCheckBox.toggle();
                }
            });
            // The header takes list position 0, so app positions are shifted by
            // getHeaderViewsCount when scrolling by letter.
            appList.addHeaderView(headerView);
        } else {
            // Analysis mode allows exactly one app, matching the single-package check in
            // onViewClicked.
            maxSelect = 1;
        }
        appConfirm.setText(getString(isMonitor ? R.string.ensure : R.string.analyse));
        appSelect.setText(getString(R.string.quota_apps, 0, maxSelect));
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        // If PackageQuery.getInstance returns null, nothing is emitted and the stream just
        // completes. The success consumer then never runs and the progress bar stays visible.
        Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> emitter) throws Exception {
                PackageQuery pkgQuery = PackageQuery
                        .getInstance(SelectAppActivity.this);

                if (null != pkgQuery) {
                    List<AppInfo> applicationList = new ArrayList<>(
                            pkgQuery.getUserApps());
                    // System apps are added only in monitor mode; analysis mode lists user apps
                    // alone.
                    if (isMonitor) {
                        applicationList.addAll(pkgQuery.getSystemApps());
                    }
                    emitter.onNext(applicationList);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<List<AppInfo>, ObservableSource<List<AppInfo>>>() {
            @Override
            public ObservableSource<List<AppInfo>> apply(List<AppInfo> appInfos) throws Exception {
                if (appInfos == null) {
                    return null;
                }
                if (!isFilterMain) {
                    return Observable.just(appInfos);
                }
                if (0 != appInfos.size()) {
                    // The loop walks backwards so remove(i) only shifts items already checked.
                    // With 5 items, removing index 3 moves just index 4, which was visited first.
                    for (int i = appInfos.size() - 1; i >= 0; --i) {
                        AppInfo appInfo = appInfos.get(i);
                        if (appInfo.getPackageName().equals(getPackageName())) {
                            appInfos.remove(i);
                        } else if (!PackageQuery.getInstance(SelectAppActivity.this).isLauncherApp(appInfo.getPackageName())) {
                            appInfos.remove(i);
                        }
                    }
                }
                return Observable.just(appInfos);
            }
        }).flatMap(new Function<List<AppInfo>, ObservableSource<List<AppItem>>>() {
            @Override
            public ObservableSource<List<AppItem>> apply(List<AppInfo> appInfos) throws Exception {
                // Items are sorted here, once, so the adapter and allItems start in ItemComparator
                // order.
                List<AppItem> appItems = buildAppItems(appInfos);
                Collections.sort(appItems, new ItemComparator());
                return Observable.just(appItems);
            }

            /**
             * 构建app条目列表
             * @param appInfoList app信息
             */
            private List<AppItem> buildAppItems(List<AppInfo> appInfoList) {
                // The letter is the uppercased first character of the name's pinyin. A pinyin of
                // "abc" gives "A", and "1abc" gives "#". An empty pinyin leaves the letter unset.
                final PinyinHelper pinyinHelper = PinyinHelper.getInstance();
                List<AppItem> appItems = new ArrayList<>();
                for (int i = 0; i < appInfoList.size(); i++) {
                    AppItem appItem = new AppItem();
                    String itemName = appInfoList.get(i).getLabel();
                    appItem.setName(itemName);
                    appItem.setInfo(appInfoList.get(i));
                    String pinyin = pinyinHelper.toPinyin(itemName);
                    if (!TextUtils.isEmpty(pinyin)) {
                        String sortStr = pinyin.substring(0, 1).toUpperCase(Locale.US);
                        if (sortStr.matches("[A-Z]")) {
                            appItem.setLetter(sortStr.toUpperCase(Locale.US));
                        } else {
                            appItem.setLetter("#");
                        }
                    }
                    appItems.add(appItem);
                }
                return appItems;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(SelectAppActivity.this.<List<AppItem>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<List<AppItem>>() {
                    @Override
                    public void accept(List<AppItem> items) throws Exception {
                        progressBar.setVisibility(View.GONE);
                        sideBar.setVisibility(View.VISIBLE);
                        filterEdit.setVisibility(View.VISIBLE);
                        // The adapter is created only once, with allItems set in the same step, so
                        // filterApps always searches the list the adapter started with.
                        if (adapter == null) {
                            allItems = items;
                            adapter = new AppListAdapter(SelectAppActivity.this, items);
                        }
                        appList.setAdapter(adapter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the progress bar is hidden; the side bar and search box
                        // stay hidden.
                        throwable.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        showToast("apk获取失败，请重新获取");
                    }
                });
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Tapping anywhere on a row toggles that row's check box rather than acting on the item
     * directly.
     */
    @OnItemClick(R.id.appList)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = view.findViewById(R.id.package_check);
        checkBox.toggle();
    }

    /**
     * Finds the installed APK path, runs ApkProcessor.main on it and writes the result to a JSON
     * file, all off the main thread, then opens ApkAnalyseActivity with that file. A blank package
     * name returns before any dialog is shown.
     */
    @SuppressLint("CheckResult")
    private void analyseApk(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(SelectAppActivity.this, "正在分析(时间可能较长，请耐心等待)",
                "分析中，请稍候……");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // 获取apk路径
                String apkPath = FileHelper.getApkPath(packageName, SelectAppActivity.this);
                if (TextUtils.isEmpty(apkPath)) {
                    // An empty path ends the stream with an error; the onComplete call after it
                    // has no effect because the stream has already terminated.
                    emitter.onError(new Exception("apk路径获取失败"));
                } else {
                    emitter.onNext(apkPath);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String apkPath) throws Exception {
                // 分析apk
                String apkData = ApkProcessor.main(apkPath);
                return Observable.just(apkData);
            }
        }).flatMap(new Function<String, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(String apkData) throws Exception {
                // 存储结果
                File file = new File(AppConfig.appDir + File.separator + "apkInfos", packageName + ".json");
                FileHelper.writeString(file, apkData, false);
                return Observable.just(file);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(SelectAppActivity.this.<File>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // A missing file counts as a failure and gets the same toast as an error.
                        if (file != null && file.exists()) {
                            Intent intent = new Intent(SelectAppActivity.this, ApkAnalyseActivity.class);
                            intent.putExtra("file", file);
                            startActivity(intent);
                        } else {
                            showToast("apk分析失败，请重新分析");
                        }
                        // The progress dialog is cancelled on the success, failure and error paths
                        // alike.
                        dialog.cancel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("apk分析失败，请重新分析");
                        dialog.cancel();
                    }
                });
    }

    @OnClick({R.id.app_back, R.id.app_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.app_confirm:
                // Monitor mode returns the selected packages in the "packageName" list extra with
                // result code CHOOSE_APP and closes.
                if (isMonitor) {
                    Intent intent = getIntent();
                    List<String> packageName = adapter.getSelectedPackages();
                    // With no app selected but the header checked, the list becomes ["overall"].
                    // "allPackage" then gets the comma-joined packages of the items the adapter
                    // currently shows, which after a search is only the filtered subset.
                    if (packageName.size() == 0 && allChecked) {
                        packageName.add("overall");
                        if (!TextUtils.isEmpty(getSelectedPackages())) {
                            intent.putExtra("allPackage", getSelectedPackages());
                        }
                    }
                    // The list is copied into an ArrayList because putStringArrayListExtra takes
                    // only that type.
                    intent.putStringArrayListExtra("packageName", new ArrayList<>(packageName));
                    setResult(CHOOSE_APP, intent);
                    finish();
                } else {
                    // Analysis starts only when exactly one package is selected; any other count
                    // does nothing.
                    List<String> packageName = adapter.getSelectedPackages();
                    if (packageName != null && packageName.size() == 1) {
                        analyseApk(packageName.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Returns every item the adapter holds, not only checked ones, joined with commas: items a and
     * b give "a,b". The result is null when there is no adapter or the item list is null or empty.
     */
    private String getSelectedPackages() {
        String packages = null;
        if (adapter != null && adapter.getItems() != null &&
                adapter.getItems().size() != 0) {
            packages = "";
            for (AppItem item : adapter.getItems()) {
                if (item != null && item.getInfo() != null) {
                    packages += item.getInfo().getPackageName() + ",";
                }
            }
            if (packages.endsWith(",")) {
                packages = packages.substring(0, packages.length() - 1);
            }
        }

        return packages;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change to the search text re-runs the filter.
        filterApps(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 搜索apk
     *
     * @param filterStr apk名字（完整或者部分都可以）
     */
    private void filterApps(String filterStr) {
        // Does nothing before the adapter exists. An empty query restores allItems (sorted in
        // place, since the same list object is used). Otherwise it keeps items whose name contains
        // the query or whose pinyin starts with it. Both tests are case-sensitive.
        List<AppItem> filterDateList = new ArrayList<>();
        if (adapter != null) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = allItems;
            } else {
                filterDateList.clear();
                for (AppItem sortModel : allItems) {
                    String name = sortModel.getName();
                    if (name.indexOf(filterStr.toString()) != -1
                            || PinyinHelper.getInstance().toPinyin(name)
                            .startsWith(filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
            Collections.sort(filterDateList, new ItemComparator());
            adapter.setItems(filterDateList);
        }
    }

    @Override
    public void onTouchingLetterChanged(String str) {
        int position;
        if (adapter != null) {
            // 该字母首次出现的位置
            position = adapter.getPositionForSection(str.charAt(0));
            if (position != -1) {
                appList.setSelection(position + appList.getHeaderViewsCount());
            }
        }
    }

    @Override
    public void onChanged() {
        // The count comes only from the adapter's selection, so the whole-device header is not
        // included here.
        int count = adapter.getSelectedPackages().size();

        if (isMonitor) {
            // 一旦选中应用后就不能选择整机了
            if (count != 0) {
                headerCheckBox.setEnabled(false);
                headerView.setEnabled(false);
            } else {
                headerCheckBox.setEnabled(true);
                headerView.setEnabled(true);
            }
        }

        appSelect.setText(getString(R.string.quota_apps, count, maxSelect));
        // The same three updates as the header listener: label, adapter selection limit and
        // confirm button.
        adapter.setSelectionEnabled(count < maxSelect);
        appConfirm.setEnabled(count > 0);
    }

    @Override
    public void onOutOfBounds() {
        // Shakes the quota label as feedback when the selection limit is exceeded.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_left_right);
        appSelect.startAnimation(shake);
    }
}
