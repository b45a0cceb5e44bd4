/*
 * Shows an analysis result read from a JSON file passed in the intent, and uploads that same file.
 * initData parses the file on an io thread and hands the parsed object to ApkAnalyseObserver,
 * which fills the text views on the main thread. uploadApk passes the file through
 * FileHelper.zipToTemp and FileHelper.splitFile in the background and records the SHA-1 in
 * fileSha1. It then calls uploadFile once per part with the part's index, the part count and that
 * SHA-1. Each Rx chain is bound until the DESTROY event, and the progress dialog opened before a
 * chain is cancelled from its success or error consumer.
 */
package iflytek.testTech.propertytool.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Call;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.InstallChecker;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ApkAnalyseActivity extends BaseActivity {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.pkgName)
    TextView pkgName;
    @BindView(R.id.methodCount)
    TextView methodCount;
    @BindView(R.id.multiDex)
    TextView multiDex;
    @BindView(R.id.apkSize)
    TextView apkSize;
    @BindView(R.id.dexSize)
    TextView dexSize;
    @BindView(R.id.resSize)
    TextView resSize;
    @BindView(R.id.assertSize)
    TextView assertSize;
    @BindView(R.id.app_confirm)
    Button app_confirm;

    /**
     * Read from the "file" extra in initData. It is the input both of the JSON read and of
     * uploadApk, and when it is null or absent on disk, neither of them runs.
     */
    private File apkFile;
    /**
     * SHA-1 of the zipped file. It is assigned on the background thread before
     * the parts are emitted, so every part carries the same value.
     */
    private String fileSha1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apk_analyse;
    }

    @Override
    protected void readExtras(Bundle saveInstanceState) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle saveInstanceState) {

    }

    @Override
    protected void initData() {
        apkFile = (File) getIntent().getSerializableExtra("file");
        if (apkFile != null && apkFile.exists()) {
            // The dialog stays up until ApkAnalyseObserver.accept or the error consumer below
            // cancels it.
            ProgressDialog progressDialog = ProgressDialog.show(this, "正在读取结果", "读取中，请稍候……");
            // The read and parse run on the io scheduler and the result arrives on the main
            // thread. Binding until DESTROY disposes the chain, so the views are not touched after
            // the activity is gone.
            Observable.create(new ObservableOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                    // An exception from the read or the parse is routed by Observable.create to
                    // the error consumer, which shows a toast and closes the dialog.
                    e.onNext(JSONObject.parseObject(FileUtils.readFileToString(apkFile)));
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<JSONObject>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new ApkAnalyseObserver(progressDialog), new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    showToast("apk读取失败，请重新分析");
                    progressDialog.cancel();
                }
            });
        }
        // The upload starts on its own only when both permissions are already granted, and only
        // while the analysed file exists, as for the confirm button. Otherwise the confirm button
        // starts it.
        if (InstallChecker.hasInstallPermission(this) && InstallChecker.hasUnknownSourcePermission(this)) {
            if (apkFile != null && apkFile.exists()) {
                uploadApk();
            } else {
                showToast("要上传的文件不存在，请重新分析后上传");
            }
        }
    }

    /**
     * Main-thread consumer of the parsed result that owns the read dialog. If any step throws,
     * RxJava passes the throwable to the error consumer, which still cancels the dialog.
     */
    class ApkAnalyseObserver implements Consumer<JSONObject> {
        ProgressDialog progressDialog;

        public ApkAnalyseObserver(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void accept(JSONObject result) throws Exception {
            name.setText(result.getString("appName"));
            pkgName.setText(result.getString("appPkg"));
            methodCount.setText(result.getString("dexMethodsCount"));
            // The multiDex and dexSize views are only written when "dexList" is present and is an
            // array; otherwise they keep whatever text the layout gives them.
            if (result.containsKey("dexList")) {
                if (result.getJSONArray("dexList") != null) {
                    JSONArray dexList = result.getJSONArray("dexList");
                    multiDex.setText(String.valueOf(dexList.size()));
                    // Sums "size" over the entries that have it and counts entries without it as
                    // zero. Example: sizes 3145728 and 1048576 give 4194304 bytes, and 4194304 /
                    // 1024 / 1024 passes 4.0 to formatFloat.
                    int dexSizeData = 0;
                    for (int i = 0; i < dexList.size(); i++) {
                        if (dexList.getJSONObject(i).containsKey("size")) {
                            dexSizeData += dexList.getJSONObject(i).getLongValue("size");
                        }
                    }
                    dexSize.setText(MiscUtils.formatFloat(dexSizeData / 1024f / 1024f) + " mb");
                }
            }
            // Bytes are converted to megabytes by dividing by 1024 twice, so 5242880 becomes 5.0.
            // A missing key is read as 0 by getLongValue.
            apkSize.setText(MiscUtils.formatFloat(result.getLongValue("apkSize") / 1024f / 1024f) + " mb");
            resSize.setText(MiscUtils.formatFloat(result.getLongValue("resSize") / 1024f / 1024f) + " mb");
            assertSize.setText(MiscUtils.formatFloat(result.getLongValue("assetsSize") / 1024f / 1024f) + " mb");
            // Cancelled only after every view is written, so the dialog covers the whole update.
            progressDialog.cancel();
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * The binding class routes clicks on both the back view and the confirm button here.
     */
    @OnClick({R.id.app_back, R.id.app_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.app_confirm:
                // Same guard as the automatic upload in initData, so a deleted file gives a toast
                // instead of a failed zip.
                if (apkFile != null && apkFile.exists()) {
                    uploadApk();
                } else {
                    showToast("要上传的文件不存在，请重新分析后上传");
                }
                break;
        }
    }

    /**
     * Zip, hash and split run on the io scheduler, and the resulting parts are handed to
     * uploadFile on the main thread. One dialog is shared by all the part uploads.
     */
    private void uploadApk() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "正在上传", this.getResources().getString(R.string.uploading));
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                File zipFile = FileHelper.zipToTemp(apkFile);
                // Assigned before onNext, so by the time the main-thread consumer reads fileSha1,
                // it holds this zip's hash.
                fileSha1 = FileHelper.getFileSha1(zipFile);
                e.onNext(zipFile);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<File, ObservableSource<List<File>>>() {
            @Override
            public ObservableSource<List<File>> apply(File file) throws Exception {
                // The parts are written next to the zip, in its parent directory. A null result
                // makes Observable.just throw, and that throwable reaches the error consumer.
                return Observable.just(FileHelper.splitFile(file, file.getParent()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<File>>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> files) throws Exception {
                // With no parts, nothing is uploaded, and the user gets a toast and the dialog
                // closes.
                if (files == null || files.size() == 0) {
                    showToast("上传失败请重新上传");
                    progressDialog.cancel();
                }
                if (files == null || files.size() == 0) {
                    return;
                }
                // Each part is uploaded separately with its index and the total part count
                if (files.size() != 0) {
                    // Each uploadFile call only subscribes its request on the io scheduler and
                    // returns. The loop therefore starts every part without waiting for the
                    // previous one to finish.
                    for (int i = 0; i < files.size(); i++) {
                        uploadFile(files.get(i), i, files.size(), fileSha1, progressDialog);
                    }
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached for failures in zipping, hashing or splitting, before any part is sent.
                showToast("文件上传失败，请重新上传");
                progressDialog.cancel();
            }
        });
    }

    /**
     * Sends one part through ApiClient with the type "ITEST_APK" and handles the reply on the main
     * thread. The dialog passed in is the one opened by uploadApk.
     */
    private void uploadFile(File file, int index, int total, String sha1, ProgressDialog progressDialog) {
        ApiClient.getInstance().uploadFile(file, index, total, sha1, "ITEST_APK").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<JSONObject>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                if (jsonObject != null) {
                    // Code 0: the dialog closes, the confirm button is hidden so the user cannot
                    // upload again from this screen, and the server's message is shown.
                    if (jsonObject.getIntValue("code") == 0) {
                        progressDialog.cancel();
                        app_confirm.setVisibility(View.GONE);
                        showToast(jsonObject.getString("message"));
                    } else if (jsonObject.getIntValue("code") == 1) {
                        progressDialog.cancel();
                        for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls())
                            call.cancel();
                        showToast("文件上传失败，请重新上传");
                    }
                } else {
                    // A null reply is handled the same way as code 1.
                    progressDialog.cancel();
                    for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls())
                        call.cancel();
                    showToast("文件上传失败，请重新上传");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // ApiClient.showError reports the throwable before the dialog closes and the
                // running calls are cancelled, as in the code 1 case.
                ApiClient.showError(throwable, ApkAnalyseActivity.this);
                progressDialog.cancel();
                for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls())
                    call.cancel();
            }
        });
    }

}
