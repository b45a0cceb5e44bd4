/*
 * Turns the samples a CoreModel reports into floating-window text, per-metric log files and, when
 * monitoring ends, an upload of those files. startMonitor records the package list, starts the
 * model and waits for a writer thread with its own Looper. Each update is split in display into
 * two maps: one shared map posted to the UI handler, and one fresh map posted to FileHandler,
 * which appends every entry to a file in FileHelper.saveDir. monitorFinish stops that writer and
 * then zips, splits and uploads the save directory, sending one request per slice.
 */
package iflytek.testTech.propertytool.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.InstallChecker;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the model's callback, so monitorStarting, update and monitorFinish run on whatever
 * threads CoreModel calls them from, while the UI work goes through the held Handler.
 */
public class CorePresenter implements CoreModel.ICoreModel<Map<String, String[]>> {

    /**
     * Receives message 0 (floating-window text map), 1 (monitor started, with pkg and quota in the
     * bundle) and 2 (monitor finished); get() is used without a null check, so the handler must
     * outlive monitoring.
     */
    private WeakReference<Handler> handlerWeakReference;

    /**
     * Cast to CoreService in display for isMax(), so it must hold a CoreService; upload also uses
     * it for toasts and returns early once it is cleared.
     */
    private WeakReference<Context> contextWeakReference;


    /**
     * Comma-separated package names, or the literal "overall"; display maps sample columns to
     * these names by position.
     */
    private String pkgs;

    /**
     * 业务逻辑层
     */
    private CoreModel coreModel;

    /**
     * 浮窗更新界面的key val
     */
    private Map<String, String> mapUI = new HashMap<>();


    /**
     * Read once per startMonitor, so changing the preference mid-run has no effect until the next
     * start.
     */
    private boolean isFloat;

    //FileHandler; volatile, as samples reach display on the model's threads
    private volatile FileHandler fileHandler;

    /**
     * SHA-1 of the zipped save directory, set on the io thread in upload and sent with every slice
     * of that upload.
     */
    private String totalShal;

    /**
     * Slices of the last upload whose response has arrived.
     */
    private int answeredSlices;

    /**
     * The model is built with this presenter as its listener, so it can report back as soon as
     * startMonitor is called.
     */
    public CorePresenter(Handler handler, Context context) {
        handlerWeakReference = new WeakReference<>(handler);
        contextWeakReference = new WeakReference<>(context);
        coreModel = new CoreModel(this);
    }

    /**
     * The writer thread is started after the model, but initFileHandler blocks until fileHandler
     * exists before this method returns.
     */
    public void startMonitor(final String pkgs, final String quotas, final int interval) {
        this.pkgs = pkgs;
        //浮窗不显示则不刷新到界面
        isFloat = PrefsCache.getBoolean("isFloatWindow", true);
        if (coreModel != null) {
            coreModel.startMonitor(pkgs, quotas, interval);
        }

        initFileHandler();
    }

    public void stopMonitor() {
        if (coreModel != null) {
            coreModel.stopMonitor();
        }
    }

    public void clearNet() {
        if (coreModel != null) {
            coreModel.clearNet();
        }
    }

    public void clearBattery() {
        if (coreModel != null) {
            coreModel.clearBattery();
        }
    }


    /**
     * Posts message 1 with the package and quota in a Bundle, so the UI handler reads them by the
     * keys "pkg" and "quota".
     */
    @Override
    public void monitorStarting(String pkg, String quota) {
        Logger.info("监控开始,pkg:" + pkg + ",quota:" + quota);
        Message msg = handlerWeakReference.get().obtainMessage();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("pkg", pkg);
        data.putString("quota", quota);
        msg.setData(data);
        handlerWeakReference.get().sendMessage(msg);
    }

    /**
     * Runs in a fixed order: tell the UI (message 2), stop the writer, reset shared state, then
     * upload what was written.
     */
    @Override
    public void monitorFinish() {
        Logger.info("monitorFinish thread id:" + Thread.currentThread().getId());
        Message msg = handlerWeakReference.get().obtainMessage();
        msg.what = 2;
        handlerWeakReference.get().sendMessage(msg);

        if (fileHandler != null) {
            // Drops writes still waiting in their 500 ms delay, so samples from the last half
            // second are not saved; quitSafely then lets any already-due write finish, while the
            // pre-JELLY_BEAN_MR2 quit discards it.
            fileHandler.removeMessages(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                fileHandler.getLooper().quitSafely();
            } else {
                fileHandler.getLooper().quit();
            }
        }
        // With the field null, display skips writing for any sample that still arrives.
        fileHandler = null;
        if (mapUI != null) {
            mapUI.clear();
        }
        totalShal = null;
        // Runs after the writer is told to stop; on newer SDKs a write already due may still be
        // finishing while the zip is made.
        upload();
        PrefsCache.putString("Tips", "");
    }

    @Override
    public void update(Map<String, String[]> map) {
        long now = System.currentTimeMillis();
        display(map);
        Logger.info("得到所有数据，进行数据更新和本地化spend : " + (System.currentTimeMillis() - now));
    }

    /**
     * Each metric arrives as a String array whose column 0 is the sample time; every stored value
     * becomes "time\tvalue" under a file key, and floating text is built only when isFloat is set
     * and the service's isMax() is true.
     */
    private void display(Map<String, String[]> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        Map<String, String> strMap = new HashMap<>();

        // Package i here lines up with column i+2 for cpu and pss and with column i+1 for net, so
        // the model must report packages in the order they were passed.
        String[] pkgArr = pkgs.split(",");
        //cpu信息
        if (map.containsKey("cpu")) {
            String[] valArr = map.get("cpu");
            if (valArr == null) {
                // A null cpu array ends the whole call, so nothing from that sample is written or
                // shown.
                return;
            }
            String strCpu = "";
            // For "overall" the array is [time, system]; otherwise it is [time, system, pkg1,
            // pkg2...]. For pkgs "com.a,com.b" and ["t","50","12","34"], the keys become cpu_com_a
            // = "t\t12" and cpu_com_b = "t\t34", and the text becomes "CPU:12,34,整机:50".
            if (pkgs.equals("overall") && valArr.length == 2) {

                if (isFloat && ((CoreService) contextWeakReference.get()).isMax())
                    strCpu = "CPU:" + valArr[1];
            } else {
                for (int i = 2; i < valArr.length; i++) {
                    if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                        strCpu += valArr[i] + ",";
                    }
                    strMap.put("cpu_" + pkgArr[i - 2].replaceAll("\\.", "_"), valArr[0] + "\t" + valArr[i]);
                }
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    strCpu = "CPU:" + strCpu + "整机:" + valArr[1];
                }
            }
            // The system-wide CPU value is stored in every mode, under cpuSystem.
            strMap.put("cpuSystem", valArr[0] + "\t" + valArr[1]);
            if (isFloat && ((CoreService) contextWeakReference.get()).isMax())
                mapUI.put("cpu", strCpu);
        }


        //mem信息
        if (map.containsKey("pss")) {
            String[] valArr = map.get("pss");
            if (valArr == null) {
                return;
            }
            String strPss = "";
            // The "overall" form is [time, remaining, total pss]; the per-package form is [time,
            // remaining, "pss,privateDirty"...], and each entry is split into two files per
            // package.
            if (pkgs.equals("overall") && valArr.length == 3) {
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax())
                    strPss = "内存:" + valArr[2] + ",剩余:" + valArr[1];
                strMap.put("pssSystem", valArr[0] + "\t" + valArr[2]);

            } else {
                for (int i = 2; i < valArr.length; i++) {
                    String[] arr = valArr[i].split(",");
                    String key = pkgArr[i - 2].replaceAll("\\.", "_");
                    if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                        strPss += arr[0] + ",";
                    }
                    strMap.put("pss_" + key, valArr[0] + "\t" + arr[0]);
                    strMap.put("privateDirty_" + key, valArr[0] + "\t" + arr[1]);
                }
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax())
                    strPss = "内存:" + strPss + "剩余:" + valArr[1];
            }
            // Column 1, the remaining memory, is stored in both forms.
            strMap.put("pssSystemLeft", valArr[0] + "\t" + valArr[1]);
            if (isFloat && ((CoreService) contextWeakReference.get()).isMax())
                mapUI.put("pss", strPss);

        }

        //net信息
        if (map.containsKey("net")) {
            String[] valArr = map.get("net");
            if (valArr != null && valArr.length > 1) {
                String time = valArr[0];
                String strUpload = "", strUploadSum = "", strDownload = "", strDownloadSum = "";
                String key = "system";
                // Each entry is "up,upSum,down,downSum"; for "overall" every entry writes under
                // the key "system", otherwise entry i belongs to package i-1.
                for (int i = 1; i < valArr.length; i++) {
                    String[] arr = valArr[i].split(",");
                    if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                        strUpload += arr[0] + ",";
                        strUploadSum += arr[1] + ",";
                        strDownload += arr[2] + ",";
                        strDownloadSum += arr[3] + ",";
                    }
                    if (!pkgs.equals("overall")) {
                        key = pkgArr[i - 1].replaceAll("\\.", "_");
                    }
                    strMap.put("upflow_" + key, time + "\t" + arr[0]);
                    strMap.put("upflowSum_" + key, time + "\t" + arr[1]);
                    strMap.put("downflow_" + key, time + "\t" + arr[2]);
                    strMap.put("downflowSum_" + key, time + "\t" + arr[3]);
                }
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    String strNet = "上传:" + strUpload + "累计:" + strUploadSum + "\r\n下载:" + strDownload + "累计:" + strDownloadSum;
                    mapUI.put("net", strNet);
                }
            }
        }

        if (map.containsKey("battery")) {
            String[] valArr = map.get("battery");
            // Only a nine-column sample is used; columns 6 and 8 appear in the floating text but
            // are not written to a file.
            if (valArr != null && valArr.length == 9) {
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    String batteryUI = "电池:\t瞬时电流:" + valArr[1] + "mA\r\n         \t均值:" + valArr[2] +
                            "mA\r\n         \t温度:" + valArr[3] + "℃\r\n         \t电量:" + valArr[4]
                            + "%\r\n         \t电压:" + valArr[5] + "mV\r\n         \t供电状态:" + valArr[6] +
                            "\r\n         \t充电状态:" + valArr[8] + "\r\n         \t充电功率:" + valArr[7] + "mW";
                    mapUI.put("battery", batteryUI);
                }
                strMap.put("batteryInstant", valArr[0] + "\t" + valArr[1]);
                strMap.put("batteryAvg", valArr[0] + "\t" + valArr[2]);
                strMap.put("batteryTemperature", valArr[0] + "\t" + valArr[3]);
                strMap.put("batteryLevel", valArr[0] + "\t" + valArr[4]);
                strMap.put("batteryVoltage", valArr[0] + "\t" + valArr[5]);
                strMap.put("batteryPower", valArr[0] + "\t" + valArr[7]);
            }
        }

        if (map.containsKey("cpuTemp")) {
            String[] temperatureArr = map.get("cpuTemp");
            // Only a [time, temperature] pair is used; any other length is ignored without a log
            // line.
            if (temperatureArr != null && temperatureArr.length == 2) {

                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    String temperatureStr = "CPU:" + temperatureArr[1] + "℃";
                    mapUI.put("cpuTemp", temperatureStr);
                }

                strMap.put("cpuTemperature", temperatureArr[0] + "\t" + temperatureArr[1]);
            }
        }

        if (map.containsKey("fps")) {
            String[] fpsArr = map.get("fps");
            // Columns are time, frame rate, count, longest delay and share, each written to its
            // own file.
            if (fpsArr != null && fpsArr.length == 5) {
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    String fpsUI = "FPS:\t帧率:" + fpsArr[1] + "\r\n        \t延迟数:" + fpsArr[2] + "\r\n        \t最长延迟:" + fpsArr[3] + "\r\n        \t延迟占比:" + fpsArr[4];
                    mapUI.put("fps", fpsUI);
                }

                strMap.put("fps", fpsArr[0] + "\t" + fpsArr[1]);
                strMap.put("fpsJunkCount", fpsArr[0] + "\t" + fpsArr[2]);
                strMap.put("fpsMaxJunk", fpsArr[0] + "\t" + fpsArr[3]);
                strMap.put("fpsJunkPercent", fpsArr[0] + "\t" + fpsArr[4]);
            }

        }

        if (map.containsKey("response")) {
            String[] responseArr = map.get("response");
            // Column 3 is not displayed but is kept as a third tab-separated field in both the
            // response and refresh files.
            if (responseArr != null && responseArr.length == 4) {
                if (isFloat && ((CoreService) contextWeakReference.get()).isMax()) {
                    String responseUI = "响应耗时:" + responseArr[1] + "ms,刷新耗时" + responseArr[2] + "ms";
                    mapUI.put("response", responseUI);
                }

                strMap.put("response", responseArr[0] + "\t" + responseArr[1] + "\t" + responseArr[3]);
                strMap.put("refresh", responseArr[0] + "\t" + responseArr[2] + "\t" + responseArr[3]);
            }
        }

        // mapUI is the same map object every time and is only ever added to, so the UI handler
        // reads a map this thread keeps changing.
        if (isFloat && mapUI != null && ((CoreService) contextWeakReference.get()).isMax()) {
            //发送给悬浮窗
            Message msg = handlerWeakReference.get().obtainMessage();
            msg.what = 0;
            msg.obj = mapUI;
            handlerWeakReference.get().sendMessage(msg);
            Logger.info("发送给悬浮窗更新,数据大小;" + mapUI.size());
        }

        // A sample that arrives after monitorFinish dropped the handler is not written.
        FileHandler handler = fileHandler;
        if (strMap.size() != 0 && handler != null) {
            //数据本地化
            Message localMsg = Message.obtain();
            localMsg.what = 0;
            localMsg.obj = strMap;
            // The delay gives the 500 ms window that monitorFinish's removeMessages can cancel.
            handler.sendMessageDelayed(localMsg, 500);
            Logger.info("发送给数据本地化,数据大小;" + strMap.size());
        }


    }

    /**
     * A new thread prepares a Looper, builds FileHandler on it so its messages run there, then
     * releases the latch and blocks in loop() until monitorFinish quits the Looper.
     */
    private void initFileHandler() {
        // startMonitor returns once the handler exists, so the first sample has a writer.
        final CountDownLatch ready = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                super.run();
                Thread.currentThread().setName("FileHandlerThread");
                Logger.info("initFileHandler thread id:" + Thread.currentThread().getId());
                Looper.prepare();
                // An existing handler is kept, so calling startMonitor twice without monitorFinish
                // still writes through the first thread.
                if (fileHandler == null)
                    fileHandler = new FileHandler();
                ready.countDown();
                Looper.loop();
                Logger.info("FileHandler end loop");
            }
        }.start();
        try {
            // If the caller is interrupted, this returns early and the first samples may be
            // skipped because fileHandler is still null.
            ready.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Static, so it holds no reference to the presenter; all file writes happen one at a time on
     * the Looper thread.
     */
    private static class FileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long now = System.currentTimeMillis();
            if (msg.what == 0) {
                // Each entry is appended with a CRLF to saveDir/key.txt; for example cpuSystem →
                // "t\t50" adds the line "t\t50" to cpuSystem.txt.
                Map<String, String> data = (Map<String, String>) msg.obj;
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    FileHelper.writeString(new File(FileHelper.saveDir, entry.getKey() + ".txt"), entry.getValue() + "\r\n", true);
                }
                // The map came from a single display call and no one else holds it, so clearing it
                // after the write affects nothing else.
                data.clear();
            }
            Logger.info("write spend : " + (System.currentTimeMillis() - now));
        }
    }

    /**
     * Nothing is uploaded without a live context or when either InstallChecker check fails, and no
     * toast is shown then.
     */
    private void upload() {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }
        final Context context = contextWeakReference.get();
        if (!InstallChecker.isReady(context) || !InstallChecker.isOnline(context)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                // Zipping, hashing and splitting run on the io scheduler; only the slice list
                // comes back to the main thread.
                File rootFile = new File(FileHelper.saveDir);
                File zipFile = FileHelper.zipToTemp(rootFile);
                // Set before the zip is emitted, so the main-thread subscriber sees the hash
                // before it sends any slice.
                totalShal = FileHelper.getFileSha1(zipFile);
                emitter.onNext(zipFile);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Function<File, ObservableSource<List<File>>>() {
                    @Override
                    public ObservableSource<List<File>> apply(File file) throws Exception {
                        // Slices go into the zip's own directory, the directory uploadFile deletes
                        // when every slice has been answered.
                        return Observable.just(FileHelper.splitFile(file, file.getParent()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                               @Override
                               public void accept(List<File> files) throws Exception {
                                   // An empty or null slice list shows the toast and sends
                                   // nothing.
                                   if (files == null || files.size() == 0) {
                                       Toast.makeText(context,
                                               "上传失败请重新上传", Toast.LENGTH_SHORT).show();
                                   } else {
                                       if (files != null && files.size() != 0) {
                                           // Reset and incremented only on the main thread, since
                                           // every request's result is observed there.
                                           answeredSlices = 0;
                                           for (int i = 0; i < files.size(); i++) {
                                               uploadFile(context,
                                                       files.get(i), i, files.size(), totalShal, FileHelper.saveDir);
                                           }
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(context,
                                        "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Sends one slice; sliceIndex and sliceTotal tell the server where it fits, and uploadPath is
     * the directory whose upload.tmp is truncated on success. With three slices, the third
     * response to arrive removes the slice directory.
     */
    private void uploadFile(final Context context,
                            final File file, final int sliceIndex, final int sliceTotal, String totalShal, final String uploadPath) {
        ApiClient.getInstance()
                .uploadFile(file, sliceIndex, sliceTotal, totalShal, "ITEST_MONITOR")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                               @Override
                               public void accept(JSONObject jsonObject) throws Exception {
                                   // The slices' directory is removed once every slice has its
                                   // response, whatever its code; the others may still be sending.
                                   if (++answeredSlices == sliceTotal) {
                                       FileHelper.deleteRecursively(file.getParentFile());
                                   }
                                   if (jsonObject != null) {
                                       // Code 0 counts as success, and upload.tmp in the save
                                       // directory is truncated to empty. Code 1 and a null body
                                       // both cancel the client's running calls and show the failure toast.
                                       if (jsonObject.getIntValue("code") == 0) {
                                           Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                           FileHelper.writeString(new File(uploadPath
                                                   , "upload.tmp"), "", false);
                                       } else if (jsonObject.getIntValue("code") == 1) {
                                           // Cancels every request running on the shared client,
                                           // including this upload's other slices.
                                           for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
                                               call.cancel();
                                           }
                                           Toast.makeText(context,
                                                   "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                                       } else {
                                           Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                       }
                                   } else {
                                       for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
                                           call.cancel();
                                       }
                                       Toast.makeText(context,
                                               "文件上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            // Unlike the success path, this does not count toward answeredSlices,
                            // so after a transport error the slice directory is not removed.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A transport error cancels the same calls but shows no toast.
                                for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
                                    call.cancel();
                                }
                            }
                        });
    }

}
