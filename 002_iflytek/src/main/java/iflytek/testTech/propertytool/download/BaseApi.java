/*
 * Holds the OkHttp client that ApiClient hands to Retrofit, with fixed timeouts and two
 * interceptors. HeaderInterceptor runs first and stamps each request with a JSON content type and
 * the stored token. LoggingInterceptor then logs the request, times the call and logs a copy of
 * the response body. On code 401 or 402 it clears the token and opens LoginActivity, so the token
 * in PrefsCache is read by one interceptor and cleared by the other.
 */
package iflytek.testTech.propertytool.download;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.activity.LoginActivity;
import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseApi {

    /**
     * Connecting may take up to 10 s, while reads and writes get 60 s each. Interceptors run in
     * the order they were added.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor())
            .addInterceptor(new LoggingInterceptor())
            .build();

    public OkHttpClient getClient() {
        return client;
    }

    class LoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();
            // 请求头含有token，不写入日志
            Logger.info(String.format("发送请求 %s on %s",
                    request.url(),
                    chain.connection()
            ));

            Response response = chain.proceed(request);
            long t2 = System.nanoTime();

            // peekBody copies up to 1048576 bytes (1 MiB) without consuming the body, so the
            // caller can still read the full response; a longer body is logged cut short.
            String json = response.peekBody(1048576).string();
            // Dividing (t2 - t1) by 1e6 turns nanoseconds into milliseconds; for example,
            // 250000000 ns prints as 250.0ms.
            Logger.info(String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s",
                    response.request().url(),
                    json,
                    (t2 - t1) / 1e6d,
                    response.headers()
            ));

            JSONObject respJson = JSONObject.parseObject(json);
            // The code check is skipped when parsing yields null. NEW_TASK is needed because the
            // activity is started from the application context rather than from an activity. The
            // response is still returned to the caller afterwards.
            if (null != respJson && (respJson.getIntValue("code") == 402 || respJson.getIntValue("code") == 401)) {
                PrefsCache.putString("token", "");
                Intent i = new Intent(LauncherApplication.getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LauncherApplication.getContext().startActivity(i);
            }

            return response;
        }
    }

    class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // The token is read from PrefsCache on every request, so a new login takes effect
            // without rebuilding the client; header replaces any value already set.
            Request request = chain.request().newBuilder()
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("token", PrefsCache.getString("token"))
                    .build();
            return chain.proceed(request);
        }
    }
}
