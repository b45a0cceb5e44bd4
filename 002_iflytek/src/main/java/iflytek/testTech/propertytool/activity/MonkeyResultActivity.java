/*
 * Shows the result screen after a monkey run. On load, `initData` opens a progress dialog and
 * reads two extras: `pkgs` (comma-separated package names, or "overall") and `dumpHeap`. On an IO
 * thread it may dump the heap of each package into the monkey output directory and writes a
 * coverage report if one is missing. It then emits each file of that directory as styled text,
 * which the main thread appends to `content`. The dumps and the report are written before the
 * directory is listed, so they appear in that listing. The back button leaves the screen.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.ActivityEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PackageQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

public class MonkeyResultActivity extends BaseActivity {
    @BindView(R.id.content)
    TextView content;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_monkey_result;
    }

    /**
     * Only sets the status bar color; the extras are read later, in initData.
     */
    @Override
    protected void readExtras(Bundle savedInstanceState) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // The dialog is dismissed on the first emitted item or on an error. Both branches below
        // emit at least one item, so a successful run always closes it.
        final ProgressDialog dialog = ProgressDialog.show(this, "正在获取结果", "获取中，请稍后...");
        final String pkgs = getIntent().getStringExtra("pkgs");
        final boolean dumpHeap = getIntent().getBooleanExtra("dumpHeap",false);
        // The whole body runs on an IO thread because it sends shell commands, sleeps, and reads
        // and writes files.
        Observable.create(new ObservableOnSubscribe<SpannableString>() {
            @Override
            public void subscribe(ObservableEmitter<SpannableString> emitter) throws Exception {
                // Order matters: the heap dumps and the coverage log must exist in the output
                // directory before it is listed below.
                dumpHeapForPackages(dumpHeap,pkgs);
                writeCoverageReport(pkgs);
                File dir = new File(FileHelper.monkeyOutDir);
                // `listFiles()` returns null when the path is not a directory or cannot be read. A
                // missing, unreadable or empty directory all produce the single grey message at
                // size 40.
                if (!dir.exists() || dir.listFiles() == null || dir.listFiles().length==0) {
                    SpannableString ss = new SpannableString("没有发现异常!!!");
                    ss.setSpan(new AbsoluteSizeSpan(40), 0, ss.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, ss.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                    emitter.onNext(ss);
                }else {
                    // A header with the directory's absolute path comes first, so the dialog
                    // closes before any file is read.
                    SpannableString ss = new SpannableString("输出目录:" + dir.getAbsolutePath() + "\n\n");
                    ss.setSpan(new AbsoluteSizeSpan(50), 0, ss.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, ss.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                    emitter.onNext(ss);

                    for (File file:dir.listFiles()){
                        // Subdirectories are skipped. Each file yields two items: its name in
                        // blue, then its whole content in pink. A heap dump (.hprof) is binary
                        // and large, so only its name is listed.
                        if (!file.isFile())continue;
                        SpannableString name = new SpannableString(file.getName() + "\n");
                        name.setSpan(new AbsoluteSizeSpan(50), 0, name.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                        name.setSpan(new ForegroundColorSpan(Color.parseColor("#58a4eb")), 0, name.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                        emitter.onNext(name);
                        if (file.getName().endsWith(".hprof"))continue;

                        // Reads the whole file with no charset given, so the platform default
                        // encoding is used.
                        SpannableString result = new SpannableString(FileUtils.readFileToString(file) + "\n");
                        result.setSpan(new AbsoluteSizeSpan(50), 0, result.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")), 0, result.length(), SPAN_INCLUSIVE_EXCLUSIVE);
                        emitter.onNext(result);
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SpannableString>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<SpannableString>() {
                    @Override
                    public void accept(SpannableString spannableString) throws Exception {
                        dialog.dismiss();
                        if (spannableString != null) {
                            content.append(spannableString);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure anywhere in the pipeline, including IO errors from the two
                        // helper steps, replaces any text shown so far with the failure message.
                        dialog.dismiss();
                        content.setText("结果读取失败:\n" + throwable.getMessage());
                    }
                });
    }

    /**
     * Does nothing unless `dumpHeap` is true and `pkgs` names explicit packages; "overall" is
     * skipped. For `pkgs` "a.b,c.d" it dumps `/data/local/tmp/a.b.hprof` and then `c.d.hprof`,
     * copying each into the monkey output directory.
     */
    private void dumpHeapForPackages(boolean dumpHeap,String pkgs){
        if (! dumpHeap||TextUtils.isEmpty(pkgs)||"overall".equals(pkgs))return;
        String[] packages = pkgs.split(",");
        for (String pkg: packages){
            String hprofPath = "/data/local/tmp/" + pkg + ".hprof"; //内存镜像文件
            SocketClient.sendCommand("cmd:am dumpheap " + pkg + " " + hprofPath);
            try {
                // A fixed two-second wait gives the dump time to be written before the copy
                // command runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the copy is still sent.
                e.printStackTrace();
            }
            SocketClient.sendCommand("cmd:cp " + hprofPath + " " + FileHelper.monkeyOutDir + File.separator);
        }
    }

    /**
     * Runs only when the statistics log is absent and `pkgs` is non-empty, so an existing report
     * is never overwritten. It writes JSON with TestedActivity, TotalActivity and a Coverage
     * percentage.
     */
    private void writeCoverageReport(String pkgs) throws IOException {
        File file = new File(FileHelper.monkeyOutDir,"max.activity.statistics.log");
        File windowFile = new File(FileHelper.monkeyOutDir+ File.separator + "window.txt");
        if (! file.exists() && !TextUtils.isEmpty(pkgs)){
            PackageQuery query = PackageQuery.getInstance(this);
            List<String> totalData = new ArrayList<>();
            // For "overall", the package list comes from a file with one name per CRLF line. If
            // that file is empty, `pkgs` stays "overall" and is queried as if it were a package
            // name.
            if (pkgs.equals("overall")){
                String apps = FileUtils.readFileToString(new File(FileHelper.appsStringsPath));
                if (!TextUtils.isEmpty(apps))pkgs = apps.replaceAll("\r\n",",");
            }
            String[] pkgNames = pkgs.split(",");
            for (String pkg:pkgNames){
                List<String> pkgData = query.getActivityNames(pkg);
                // Packages with no activity list, or an empty one, add nothing to the total.
                if (pkgData != null && pkgData.size() != 0){
                    totalData.addAll(pkgData);
                }
            }

            // window.txt holds the tested activity names, separated by commas. If it is missing,
            // the read throws, and that error reaches the subscriber's error handler.
            String data = FileUtils.readFileToString(windowFile,"utf-8");
            List<String> activityList = null;
            // An empty window.txt leaves `activityList` null, so Coverage stays 0.
            if (! TextUtils.isEmpty(data))activityList = new ArrayList<>(Arrays.asList(data.split(",")));
            JSONObject object = new JSONObject();
            object.put("TestedActivity",activityList);
            object.put("TotalActivity",totalData);
            double percent = 0.00d;
            if (activityList != null && totalData.size() != 0){
                try {
                    // Keeps only tested names that also appear in the total. Example: tested
                    // [A,B,X] and total [A,B,C,D] leave [A,B], so 2/4 gives 0.5. A duplicate
                    // tested name is counted once for each time it appears.
                    activityList.retainAll(totalData);
                    percent = activityList.size()/(double)totalData.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stored as a percentage, so 0.5 is written as 50.0.
            object.put("Coverage",percent*100);
            FileHelper.writeString(file,object.toJSONString(),false);
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Bound with no arguments, because this screen has only one click target.
     */
    @OnClick(R.id.app_back)
    public void onViewClicked() {
        onBackPressed();
    }
}
