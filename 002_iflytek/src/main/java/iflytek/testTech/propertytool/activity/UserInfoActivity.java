/*
 * Profile screen that shows the stored account details, lets the user edit several of them through
 * dialogs or pick a new photo, and sends each change to the server. initViews reads the values
 * from PrefsCache. An edit goes from a UserInfoDialog or the Boxing image picker into
 * submitUserInfo, which calls ApiClient.updateUser off the main thread. When the reply carries a
 * success code, the server's returned user data is written back to PrefsCache; initViews then runs
 * again, so the screen shows what is cached rather than what was typed. Logging out clears the
 * stored user info and closes the screen.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.dialogs.UserInfoDialog;

import java.io.File;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
    @BindView(R.id.user_photo)
    ImageView userPhoto;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.name1)
    TextView name1;
    @BindView(R.id.name2)
    TextView name2;
    @BindView(R.id.name3)
    TextView name3;
    @BindView(R.id.name4)
    TextView name4;
    @BindView(R.id.name5)
    TextView name5;
    @BindView(R.id.levelText)
    TextView levelText;
    @BindView(R.id.name7)
    TextView name7;

    /**
     * Glide options for the profile photo; they are built in readExtras and used by initViews.
     */
    private RequestOptions requestOptions;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        // The photo is circle-cropped, with a placeholder while it loads and a fallback image if
        // loading fails. Memory and disk caching are both off, so every load fetches the image
        // again instead of reusing an earlier copy.
        requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_image_loading)
                .error(R.mipmap.headphoto)
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Each view is null-checked before use. This method runs again with a null bundle after
        // every server reply, to redraw the screen from the cache.
        if (userName != null)
            userName.setText(PrefsCache.getString("account"));
        if (name1 != null)
            name1.setText(PrefsCache.getString("account"));
        if (name2 != null)
            name2.setText(PrefsCache.getString("qq"));
        if (name3 != null)
            name3.setText(PrefsCache.getString("city"));
        if (name4 != null)
            name4.setText(PrefsCache.getString("phone"));
        if (name5 != null)
            name5.setText(PrefsCache.getString("email"));
        if (name7 != null)
            name7.setText(PrefsCache.getString("weChat"));
        if (levelText != null) {
            // Level 0 hides the badge but its text is still set, to "V0"; level 3 shows "V3".
            levelText.setVisibility(PrefsCache.getInt("level", 0) == 0 ? View.INVISIBLE : View.VISIBLE);
            levelText.setText("V" + PrefsCache.getInt("level", 0));
        }
        if (userPhoto != null)
            Glide.with(this).load(PrefsCache.getString("iconUrl")).apply(requestOptions).into(userPhoto);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.relativeLayout_modify2, R.id.relativeLayout_modify3, R.id.relativeLayout_modify4, R.id.relativeLayout_modify6, R.id.relativeLayout_modify7, R.id.btn_quit_login, R.id.user_photo})
    public void onViewClicked(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.relativeLayout_modify2:
                // The dialog gets the current trimmed text and a mode number: 1 here, and 2, 3 and
                // 0 in the other rows. A request is sent only when the new value is non-null and
                // differs after trimming, so " 12345 " compared with "12345" sends nothing. The
                // value that is sent is the untrimmed one.
                new UserInfoDialog(name2.getText().toString().trim(), 1, new UserInfoDialog.OnInfoSubmitListener() {
                    @Override
                    public void onInfoSubmitted(String newInfo) {
                        if (newInfo != null && !newInfo.trim().equals(name2.getText().toString().trim())) {
                            submitUserInfo("qq", newInfo);
                        }
                    }
                }).showDialog(fragmentManager, "define");
                break;
            case R.id.relativeLayout_modify3:
                // This row, shown as the city, is sent under the server field "area", which
                // handleResponse copies back into the cached "city".
                new UserInfoDialog(name3.getText().toString().trim(), 2, new UserInfoDialog.OnInfoSubmitListener() {
                    @Override
                    public void onInfoSubmitted(String newInfo) {
                        if (newInfo != null && !newInfo.trim().equals(name3.getText().toString().trim())) {
                            submitUserInfo("area", newInfo);
                        }
                    }
                }).showDialog(fragmentManager, "define");
                break;
            case R.id.relativeLayout_modify4:
                new UserInfoDialog(name4.getText().toString().trim(), 3, new UserInfoDialog.OnInfoSubmitListener() {
                    @Override
                    public void onInfoSubmitted(String newInfo) {
                        // In the same way, the server field "phoneNum" maps to the cached "phone".
                        if (newInfo != null && !newInfo.trim().equals(name4.getText().toString().trim())) {
                            submitUserInfo("phoneNum", newInfo);
                        }
                    }
                }).showDialog(fragmentManager, "define");
                break;
            case R.id.relativeLayout_modify6:
                startActivity(new Intent(this, ModifyActivity.class));
                break;
            case R.id.relativeLayout_modify7:
                new UserInfoDialog(name7.getText().toString().trim(), 0, new UserInfoDialog.OnInfoSubmitListener() {
                    @Override
                    public void onInfoSubmitted(String newInfo) {
                        if (newInfo != null && !newInfo.trim().equals(name7.getText().toString().trim())) {
                            submitUserInfo("weChat", newInfo);
                        }
                    }
                }).showDialog(fragmentManager, "define");
                break;
            case R.id.btn_quit_login:
                showToast("登出成功");
                // Clears the stored user info first, then closes this screen.
                AppConfig.UserInfoCleaner.clearUserInfo();
                this.finish();
                break;
            case R.id.user_photo:
                IBoxingMediaLoader imageLoader = new IBoxingMediaLoader() {
                    @Override
                    public void displayThumbnail(@NonNull ImageView imageView, @NonNull String imgPath, int width, int height) {
                        String url = "file://" + imgPath;
                        try {
                            Glide.with(imageView.getContext()).
                                    load(url).
                                    placeholder(R.mipmap.ic_image_loading).centerCrop().override(width, height).
                                    into(imageView);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }

                    @Override
                    public void displayRaw(@NonNull ImageView imageView, @NonNull String imgPath, int width, int height, IBoxingCallback imageLoaderCallback) {
                        String url = "file://" + imgPath;
                        try {
                            Glide.with(imageView.getContext()).
                                    load(url).
                                    placeholder(R.mipmap.ic_image_loading).centerCrop().override(width, height).
                                    into(imageView);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                };
                // the picker needs a media loader before it can show images
                if (BoxingMediaLoader.getInstance().getLoader() == null) {
                    // Only the first loader is installed; loaders built on later clicks are
                    // discarded.
                    BoxingMediaLoader.getInstance().init(imageLoader);
                }
                BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withMediaPlaceHolderRes(R.mipmap.ic_image_loading);
                // The picker runs in single-image mode, and its result comes back to
                // onActivityResult under request code 0x800.
                Boxing.of(config).withIntent(this, BoxingActivity.class).start(this, 0x800);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks stop here, before the result is parsed.
        if (resultCode != RESULT_OK) {
            return;
        }
        List<BaseMedia> medias = Boxing.getResult(data);
        // Only the first item of a non-empty result for this request code is used, and only if it
        // is an ImageMedia.
        if (requestCode == 0x800 && medias != null && medias.size() != 0) {
            BaseMedia baseMedia = medias.get(0);
            if (baseMedia instanceof ImageMedia) {
                // The picked image is compressed first, and the File at the path that comes back
                // is submitted with the type "icon".
                String filePath = MiscUtils.compressImage(((ImageMedia) baseMedia).getPath());
                File file = new File(filePath);
                submitUserInfo("icon", file);
            }
        }
    }

    private void submitUserInfo(final String type, Object data) {
        // An empty type or null data sends no request and shows no dialog.
        if (TextUtils.isEmpty(type) || data == null) return;
        // Shown before the request starts, and dismissed on the success path, the error path and
        // the end of the stream (also when the activity is destroyed).
        final ProgressDialog progressDialog = ProgressDialog.show(this, "正在提交", "提交中，请稍候……");
        // The request runs on the io scheduler and its callbacks run on the main thread;
        // bindUntilEvent ends the subscription when the activity is destroyed.
        ApiClient.getInstance().updateUser(type, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        handleResponse(jsonObject);
                    }

                    private void handleResponse(JSONObject jsonObject) throws Exception {
                        // The server message is shown whatever the code is. Only code 0 copies the
                        // returned data into the cache, mapping area to city and phoneNum to
                        // phone.
                        showToast(jsonObject.getString("message"));
                        if (jsonObject.getIntValue("code") == 0) {
                            PrefsCache.putString("email", jsonObject.getJSONObject("data").getString("email"));
                            PrefsCache.putString("iconUrl", jsonObject.getJSONObject("data").getString("iconUrl"));
                            PrefsCache.putString("city", jsonObject.getJSONObject("data").getString("area"));
                            PrefsCache.putString("phone", jsonObject.getJSONObject("data").getString("phoneNum"));
                            PrefsCache.putString("qq", jsonObject.getJSONObject("data").getString("qq"));
                            PrefsCache.putString("weChat", jsonObject.getJSONObject("data").getString("weChat"));
                            PrefsCache.putInt("level", jsonObject.getJSONObject("data").getIntValue("level"));
                        }
                        // The screen is redrawn from the cache after every reply, so an edit the
                        // server rejected shows the old values again.
                        initViews(null);

                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        // The dialog is dismissed before the error is reported.
                        if (progressDialog != null) progressDialog.dismiss();
                        ApiClient.showError(throwable, UserInfoActivity.this);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion dismisses the dialog again; dismissing a dialog that is no
                        // longer showing has no effect.
                        progressDialog.dismiss();
                    }
                });
    }

}
