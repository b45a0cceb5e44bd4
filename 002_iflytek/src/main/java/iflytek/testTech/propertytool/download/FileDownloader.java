/*
 * Downloads a URL with OkHttp and saves the body in AppConfig.downloadDir under the name taken
 * from the Content-Disposition header. It reports percentage progress, the saved file or an error
 * message to the TransferListener on OkHttp's background callback threads. download returns once
 * the call is enqueued, so every outcome arrives through the listener.
 */
package iflytek.testTech.propertytool.download;

import android.util.Log;

import iflytek.testTech.propertytool.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public static void download(String url, TransferListener listener) {


        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder().get().url(url).build();
        // A one-element array, so the anonymous callback can update the last reported percentage
        // while the local itself stays effectively final.
        final int[] progress = {0}; // 当前进度
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only failures that carry a message reach the listener.
                if (listener != null && e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                    listener.onError(e.getMessage());
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                try {
                    long totalSize = 0;  // 文件总大小
                    long receivedSize = 0;  // 当前收到的文件大小
                    bis = new BufferedInputStream(response.body().byteStream());

                    // OkHttp gives -1 when the length is unknown. Only 0 is rejected below; -1
                    // just suppresses progress callbacks.
                    totalSize = response.body().contentLength();
                    String disposition = response.header("Content-Disposition");
                    // Takes the text between the first and last double quote; for example,
                    // attachment; filename="tool.apk" gives tool.apk. A missing header throws here
                    // and is reported through the catch as a generic failure.
                    String name = disposition.substring(disposition.indexOf("\"") + 1, disposition.lastIndexOf("\""));
                    // 只保留文件名，不允许带路径
                    name = new File(name).getName();
                    // The return still runs the finally block, closing the input stream and
                    // cancelling the call before any file is created.
                    if (totalSize == 0) {
                        if (listener != null) {
                            listener.onError("获取文件大小为0，下载文件失败，请重试");
                        }
                        return;
                    }
                    //存放路径
                    File saveFile = new File(AppConfig.downloadDir, name);

                    //创建目录
                    if (!saveFile.getParentFile().exists()) {
                        saveFile.getParentFile().mkdirs();
                    }

                    //删除旧文件
                    if (saveFile.exists()) {
                        // An existing file with the same name is removed before writing.
                        saveFile.delete();
                    }
                    fos = new FileOutputStream(saveFile);
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        receivedSize = receivedSize + len;
                        fos.write(buffer, 0, len);
                        // 设置当前进度
                        int currentProgress = (int) ((receivedSize * 100) / totalSize);
                        // 接口回调
                        if (totalSize > 0 && currentProgress != progress[0] && listener != null) {
                            // Reported only when the size is known and the whole percentage
                            // changes. With a totalSize of 10240, a first read of 2048 bytes gives
                            // 2048*100/10240 = 20.
                            listener.onProgress(currentProgress);
                        }
                        progress[0] = currentProgress;
                    }
                    fos.flush();
                    if (listener != null) {
                        listener.onSuccess(saveFile);
                    }

                } catch (Exception e) {
                    String errorMsg = "文件下载失败，请重试\n" + e.getMessage();
                    // Connection, DNS and timeout failures get fixed messages; any other
                    // exception, including a missing header, has its message appended.
                    if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        errorMsg = "网络异常，请检查网络后重试";
                    } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                        errorMsg = "网络连接超时异常，请检查网络后重试";
                    }
                    if (listener != null) {
                        listener.onError(errorMsg);
                    }

                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    // The streams close here even after a listener callback has run, and an
                    // exception from close leaves onResponse as an IOException.
                    call.cancel();
                }
            }
        });
    }
}
