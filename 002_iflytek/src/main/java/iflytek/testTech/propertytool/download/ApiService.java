/*
 * Declares the backend endpoints for Retrofit, which ApiClient turns into a working proxy; each
 * path is relative to the base URL set there. Every method returns an Observable of a fastjson
 * JSONObject, so responses stay untyped and callers read fields by name. The POST methods take a
 * body that is already built, the GET methods pass their values as query parameters, and the two
 * multipart methods take lists of form parts built by ApiClient.
 */
package iflytek.testTech.propertytool.download;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {

    @POST("user/loginIn")
    Observable<JSONObject> login(@Body RequestBody param);

    @POST("user/register")
    Observable<JSONObject> register(@Body RequestBody param);

    @GET("tool/lastVersion")
    Observable<JSONObject> getLastVersion(@Query("tool") String tool);

    @POST("iTest/device/update")
    Observable<JSONObject> updateDevice(@Body RequestBody param);

    @POST("feedback/add")
    Observable<JSONObject> submitFeedback(@Body RequestBody param);

    @POST("user/resetPassword")
    Observable<JSONObject> resetPassword(@Body RequestBody param);

    @POST("user/findBack")
    Observable<JSONObject> findBack(@Body RequestBody param);

    @GET("dictionary/getValue")
    Observable<JSONObject> getDictionary(@Query("name") String name);

    @POST("article/add")
    Observable<JSONObject> addArticle(@Body RequestBody param);

    @GET("article/get")
    Observable<JSONObject> getArticles(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") String type);

    @POST("user/reActivate")
    Observable<JSONObject> reActivate(@Body RequestBody param);

    @Multipart
    @POST("data/upload")
    Observable<JSONObject> uploadFiles(@Part List<MultipartBody.Part> parts);

    @Multipart
    @POST("user/update")
    Observable<JSONObject> updateUser(@Part List<MultipartBody.Part> parts);
}
