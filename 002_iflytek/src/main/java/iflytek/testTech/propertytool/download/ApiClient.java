/*
 * Wraps the Retrofit proxy for ApiService behind one lazily created instance and turns plain
 * arguments into request bodies. Most methods build a fastjson object and serialize it; login and
 * resetPassword also DES-encrypt the text before buildBody wraps it, while the two upload methods
 * build multipart form parts instead. Each call returns an RxJava Observable of the server's JSON,
 * and the request is only sent once a caller subscribes. The OkHttp client inherited from BaseApi
 * adds the token header and checks for authorization failures on every response. showError turns a
 * failed call's exception into a toast.
 */
package iflytek.testTech.propertytool.download;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.util.DesCipher;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.RootUtil;

import io.reactivex.Observable;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class ApiClient extends BaseApi {

    /** The backend's address when the baseUrl setting is not set. */
    public static final String DEFAULT_BASE_URL = "http://api.example:8090/v2/api/v1/";

    /**
     * Holds the single shared client. It stays null until getInstance runs for the first time.
     */
    private static ApiClient instance;

    /**
     * Every public call goes through this Retrofit proxy, which is created once in the
     * constructor.
     */
    private ApiService service;

    /**
     * The baseUrl preference is read only here, so changing that setting later has no effect on an
     * instance that already exists. A stored baseUrl must end in a slash, as the default does, or
     * Retrofit's builder rejects it.
     */
    private ApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PrefsCache.getString("baseUrl", DEFAULT_BASE_URL))
                .client(getClient())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * Checks for null twice. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both passed the outer check from each building a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null)
                    instance = new ApiClient();
            }
        }
        return instance;
    }

    /**
     * Wraps text that is already serialized, and possibly encrypted, as an application/json body.
     * Only the length is logged, never the content.
     */
    private RequestBody buildBody(String json) {
        // 请求体可能含有密码，只记录长度
        Logger.info("RequestBody length: " + json.length());
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    /**
     * 登陆
     */
    public Observable<JSONObject> login(String account, String password) {
        // DesCipher encrypts the whole JSON text, not single fields, and the resulting string is
        // sent as the body. toolCode ITEST tags the request with this tool; submitFeedback and
        // getLastVersion use the same code.
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("password", password);
        json.put("toolCode", "ITEST");
        String param = DesCipher.encrypt(json.toString());
        RequestBody body = buildBody(param);
        return service.login(body);
    }

    /**
     * 注册
     */
    public Observable<JSONObject> register(String account, String password, String email, String qq, String wechat) {
        // The JSON is serialized as it is and sent without a DesCipher step. registerMode is
        // always EMAIL for this client.
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("password", password);
        json.put("email", email);
        json.put("qq", qq);
        json.put("weChat", wechat);
        json.put("registerMode", "EMAIL");
        RequestBody body = buildBody(json.toString());
        return service.register(body);
    }

    /**
     * 获取资讯分类
     */
    public Observable<JSONObject> getDictionaryTypes() {
        // Asks the dictionary endpoint for the entries named ARTICLE_TYPE, which are the article
        // categories.
        return service.getDictionary("ARTICLE_TYPE");
    }

    /**
     * 获取资讯列表
     */
    public Observable<JSONObject> getArticles(int pageNum, int pageSize, String type) {
        // The paging values pass straight through as query parameters, with no range check here.
        return service.getArticles(pageNum, pageSize, type);
    }

    /**
     * 添加资讯
     */
    public Observable<JSONObject> addArticle(String title, String type, String content) {
        // The content argument is stored under the url key, so the server receives it in that
        // field.
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("type", type);
        json.put("url", content);
        String param = json.toString();
        RequestBody body = buildBody(param);
        return service.addArticle(body);
    }

    /**
     * 提交反馈
     */
    public Observable<JSONObject> submitFeedback(String type, String content, String contact) {
        // The feedback type is sent under the title key, not under a key named type.
        JSONObject json = new JSONObject();
        json.put("title", type);
        json.put("content", content);
        json.put("contact", contact);
        json.put("toolCode", "ITEST");
        String param = json.toString();
        RequestBody body = buildBody(param);
        return service.submitFeedback(body);
    }

    /**
     * 上传设备信息
     */
    public Observable<JSONObject> uploadDeviceInfo(Context context) {
        // Collects device facts from DeviceInfoUtil, Build constants and RootUtil into one JSON
        // object. The key spellings are what the server reads, so renaming any key changes what
        // gets stored. The id and serial keys both carry the same getSerial value.
        JSONObject json = new JSONObject();
        json.put("androidVesion", android.os.Build.VERSION.RELEASE);
        json.put("bootLoader", android.os.Build.BOOTLOADER);
        json.put("carrieroperator", DeviceInfoUtil.getOperatorName(context));
        json.put("cpuFreq", DeviceInfoUtil.getCpuMaxFreq());
        json.put("cpuNum", DeviceInfoUtil.getCpuCount());
        json.put("cpuType", DeviceInfoUtil.getCpuModel());
        json.put("hardware", DeviceInfoUtil.getHardware());
        json.put("id", DeviceInfoUtil.getSerial());
        json.put("imei", DeviceInfoUtil.getImei(context));
        json.put("imsi", DeviceInfoUtil.getImsi(context));
        // If the app's own package cannot be found, only the stack trace is printed; the upload
        // goes on with the itestVersion key left out.
        try {
            json.put("itestVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        json.put("mac", DeviceInfoUtil.getMacAddress(context));
        json.put("phoneHrand", DeviceInfoUtil.getBrand());
        json.put("phoneType", DeviceInfoUtil.getModel());
        RootUtil.refresh();
        json.put("root", RootUtil.isRooted());
        json.put("screenDesi", DeviceInfoUtil.getScreenDensity(context));
        json.put("screenHigh", DeviceInfoUtil.getScreenHeight(context));
        json.put("screenWidth", DeviceInfoUtil.getScreenWidth(context));
        json.put("serial", DeviceInfoUtil.getSerial());
        json.put("storageSize", DeviceInfoUtil.getMemorySize(context));
        json.put("sysName", DeviceInfoUtil.getSystemName());
        json.put("sysVersionNum", DeviceInfoUtil.getBuildId());

        String param = json.toString();
        RequestBody body = buildBody(param);
        return service.updateDevice(body);
    }

    /**
     * 获取最新版本
     */
    public Observable<JSONObject> getLastVersion() {
        // Asks for the latest release registered under the tool code ITEST.
        return service.getLastVersion("ITEST");
    }

    /**
     * 重置密码
     */
    public Observable<JSONObject> resetPassword(String oldPassword, String newPassword) {
        // Both passwords go into one JSON object, and the whole text is encrypted before it is
        // sent, as in login.
        JSONObject json = new JSONObject();
        json.put("oldPassword", oldPassword);
        json.put("newPassword", newPassword);
        String password = json.toString();
        String encryptPassword = DesCipher.encrypt(password);
        RequestBody body = buildBody(encryptPassword);
        return service.resetPassword(body);
    }

    /**
     * 重新激活
     */
    public Observable<JSONObject> reActivate(String account, String email) {
        // Uses the same body shape as findBack: account and email as plain JSON.
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("email", email);
        String param = json.toString();
        RequestBody body = buildBody(param);
        return service.reActivate(body);
    }

    /**
     * 上传文件
     *
     * @param file  分片文件
     * @param index 当前分片的索引
     * @param total 分片总数
     * @param sha   文件的SHA值
     * @param type  分片类型
     */
    public Observable<JSONObject> uploadFile(File file, int index, int total, String sha, String type) {
        // Each chunk goes out as its own multipart request. It carries the chunk index and total
        // count as text, a hash of this chunk that FileHelper computes here from the file, the
        // whole file's hash from the caller, and the chunk's bytes. For example, chunk 2 of 5
        // sends chunk=2 and total=5. The chunk hash is computed while the request is built, before
        // anyone subscribes.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder
                .addFormDataPart("chunk", String.valueOf(index))
                .addFormDataPart("deviceId ", DeviceInfoUtil.getSerial())
                .addFormDataPart("perSHA", FileHelper.getFileSha1(file))
                .addFormDataPart("total", String.valueOf(total))
                .addFormDataPart("totalSHA", sha)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        return service.uploadFiles(builder.build().parts());
    }

    public Observable<JSONObject> updateUser(String heading, Object content) {
        // Sends one form part named by heading: a String becomes a text field, and a File becomes
        // a file upload under its own name. Any other content type adds no part, and OkHttp's
        // MultipartBody.Builder.build throws IllegalStateException when no part was added.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (content instanceof String)
            builder.addFormDataPart(heading, (String) content);
        if (content instanceof File) {
            File file = (File) content;
            builder.addFormDataPart(heading, file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        return service.updateUser(builder.build().parts());
    }

    /**
     * 找回密码
     */
    public Observable<JSONObject> findBack(String account, String email) {
        // Sends account and email as plain JSON for the password recovery request.
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("email", email);
        String param = json.toString();
        RequestBody body = buildBody(param);
        return service.findBack(body);
    }

    /**
     * Maps a failed call's exception to a toast. Connection and unknown-host errors get a network
     * message, timeouts get a timeout message, and any other error shows its own message. When the
     * context is not a BaseActivity, nothing is shown at all.
     */
    public static void showError(Throwable e, Context context) {
        if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            if (context instanceof BaseActivity)
                ((BaseActivity) context).showToast("网络异常，请检查网络");
        } else if (e instanceof TimeoutException
                || e instanceof SocketTimeoutException) {
            if (context instanceof BaseActivity)
                ((BaseActivity) context).showToast("网络连接超时异常，请检查网络");
        } else {
            if (context instanceof BaseActivity)
                ((BaseActivity) context).showToast(e.getMessage());
        }
    }


}
