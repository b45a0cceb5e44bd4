package iflytek.testTech.propertytool.download;

import android.content.Intent;

import b.aa;
import b.ac;
import b.u;
import b.x;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.activity.LoginActivity;
import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BaseApi {

    private final x client = new x.a_2()
            .a(10, TimeUnit.SECONDS)
            .b(60, TimeUnit.SECONDS)
            .c(60, TimeUnit.SECONDS)
            .a(new HeaderInterceptor())
            .a(new LoggingInterceptor())
            .a();

    public x getClient() {
        return client;
    }

    class LoggingInterceptor implements u {

        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa request = chain.a();
            long t1 = System.nanoTime();
            // 请求头含有token，不写入日志
            Logger.info(String.format("发送请求 %s on %s",
                    request.a(),
                    chain.b()
            ));

            ac response = chain.a(request);
            long t2 = System.nanoTime();

            String json = response.a(1048576).string();
            Logger.info(String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s",
                    response.a().a(),
                    json,
                    (t2 - t1) / 1e6d,
                    response.f()
            ));

            JSONObject respJson = JSONObject.parseObject(json);
            if (null != respJson && (respJson.getIntValue("code") == 402 || respJson.getIntValue("code") == 401)) {
                PrefsCache.putString2("token", "");
                Intent i = new Intent(LauncherApplication.getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LauncherApplication.getContext().startActivity(i);
            }

            return response;
        }
    }

    class HeaderInterceptor implements u {

        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa request = chain.a().e()
                    .b("Content-Type", "application/json; charset=utf-8")
                    .b("token", PrefsCache.getString("token"))
                    .b();
            return chain.a(request);
        }
    }
}
