package iflytek.testTech.propertytool.download;

import a.a.l;

import b.ab;
import b.w;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {

    @POST("user/loginIn")
    l<JSONObject> login(@Body ab param);

    @POST("user/register")
    l<JSONObject> register(@Body ab param);

    @GET("tool/lastVersion")
    l<JSONObject> getLastVersion(@Query("tool") String tool);

    @POST("iTest/device/update")
    l<JSONObject> updateDevice(@Body ab param);

    @POST("feedback/add")
    l<JSONObject> submitFeedback(@Body ab param);

    @POST("user/resetPassword")
    l<JSONObject> resetPassword(@Body ab param);

    @POST("user/findBack")
    l<JSONObject> findBack(@Body ab param);

    @GET("dictionary/getValue")
    l<JSONObject> getDictionary(@Query("name") String name);

    @POST("article/add")
    l<JSONObject> addArticle(@Body ab param);

    @GET("article/get")
    l<JSONObject> getArticles(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") String type);

    @POST("user/reActivate")
    l<JSONObject> reActivate(@Body ab param);

    @Multipart
    @POST("data/upload")
    l<JSONObject> uploadFiles(@Part List<w.b_2> parts);

    @Multipart
    @POST("user/update")
    l<JSONObject> updateUser(@Part List<w.b_2> parts);
}
