/*
 * Shows the files under AppConfig.appDir in a list: taps open folders in place and open files in
 * an external text viewer, and a multi-select mode lets the user delete or upload entries. The
 * edit button's visibility doubles as the mode flag: when it is GONE, the bottom bar is up and
 * item taps toggle selection instead of navigating. An upload zips the chosen path, splits the zip
 * and sends the parts in parallel, counting replies so that only the last success finishes the
 * job. Back navigation walks up the adapter's current path until it reaches the app folder.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.DataFileAdapter;
import iflytek.testTech.propertytool.adapters.AppListAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.util.List;

/**
 * 数据管理界面
 */
public class DataManageActivity extends BaseActivity
    implements DataFileAdapter.OnFileUploadClickListener, AppListAdapter.SelectionListener {

  @BindView(R.id.app_back) TextView mLeftView;
  @BindView(R.id.app_confirm) Button mRightView;
  @BindView(R.id.app_edit) Button mEditView;
  @BindView(R.id.app_select) TextView mCenterView;
  @BindView(R.id.list_datam) ListView mDataView;
  @BindView(R.id.data_bottom) RelativeLayout mBottomView;

  /**
   * The listing, the selection and the multi-select state live in this adapter; the activity reads
   * them back from it.
   */
  private DataFileAdapter fileAdapter;

  @Override protected int getLayoutResId() {
    return R.layout.activity_data_manage;
  }

  @Override protected void readExtras(Bundle bundle) {

  }

  /**
   * Starts in browse mode: the title shows on the left and the edit button is visible, while
   * select-all, the count and the bottom bar are hidden.
   */
  @Override protected void initViews(Bundle bundle) {
    mLeftView.setText(R.string.data_manager_title);
    mRightView.setText(R.string.all_select);
    mRightView.setVisibility(View.GONE);
    mEditView.setText(R.string.edit_btn);
    mEditView.setVisibility(View.VISIBLE);
    mCenterView.setVisibility(View.GONE);
    mBottomView.setVisibility(View.GONE);
    fileAdapter = new DataFileAdapter(this);
    fileAdapter.setOnFileUploadClickListener(this);
    mDataView.setAdapter(fileAdapter);
  }

  @Override protected void initData() {
    listShow(AppConfig.appDir);
  }

  @Override protected void initListeners() {
    // The bottom bar's upload button has no generated binding; it reaches onViewClicked too.
    findViewById(R.id.data_upload).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onViewClicked(v);
      }
    });
  }

  @OnItemClick(R.id.list_datam) public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    // A GONE edit button means multi-select mode; showBottomBar sets it and hideBottomBar undoes
    // it.
    if (mEditView.getVisibility() == View.GONE) {
      fileAdapter.toggleSelection(position);
    } else {
      String filePath = fileAdapter.getPathAt(position);
      if (new File(filePath).isDirectory()) {
        listShow(filePath);
      } else {
        openFile(filePath);
      }
    }
  }

  @OnClick({
      R.id.app_back, R.id.app_confirm, R.id.app_edit, R.id.data_cancel, R.id.data_del, R.id.data_upload
  }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.app_back:
        onBackPressed();
        break;
      case R.id.app_confirm:
        // 全选
        fileAdapter.selectAll();
        // After select-all, the count shown is getCount(), which is every row of the current
        // folder.
        mCenterView.setText(getString(R.string.data_manager_check, fileAdapter.getCount()));
        break;
      case R.id.app_edit:
        // 编辑
        fileAdapter.toggleSelection(-1);
        // showBottomBar switches the header into selection mode, and onChanged then fills in its
        // selected count.
        showBottomBar();
        onChanged();
        break;
      case R.id.data_cancel:
        // 取消
        hideBottomBar();
        // The adapter leaves multi-select at once, but the header and bar are restored only when
        // the slide-out animation ends.
        fileAdapter.exitMultiSelect();
        break;
      case R.id.data_del:
        // 删除
        deleteData(fileAdapter.getSelectedPaths());
        break;
      case R.id.data_upload:
        // 上传：每个选中项各自上传，与行内的上传按钮相同
        for (String path : fileAdapter.getSelectedPaths()) {
          onFileUploadClick(path);
        }
        break;
    }
  }

  public void listShow(String dirPath) {
    fileAdapter.loadDirectory(dirPath);
    fileAdapter.notifyDataSetChanged();
  }

  @Override public void onBackPressed() {
    // At a path ending in AppConfig.appDir the activity closes; deeper down, e.g. appDir/handTest,
    // the list moves to the parent folder and the activity stays open.
    String path = DataFileAdapter.currentPath;
    if (path != null && path.endsWith(AppConfig.appDir)) {
      super.onBackPressed();
    } else {
      listShow(new File(path).getParent());
    }
  }

  @Override public void onChanged() {
    List<String> checkedList = fileAdapter.getSelectedPaths();
    // A null selection is shown as a count of 0.
    mCenterView.setText(
        getString(R.string.data_manager_check, checkedList == null ? 0 : checkedList.size()));
  }

  @Override public void onOutOfBounds() {
  }

  private void showBottomBar() {
    // The visibility guard keeps repeated edit taps from replaying the slide-in.
    if (mBottomView.getVisibility() == View.GONE) {
      mBottomView.setVisibility(View.VISIBLE);
      float h = getResources().getDimension(R.dimen.bottom_bar_height);
      // Slides the bar in from h pixels below its resting place up to 0 over 300 ms, where h is
      // the bottom_bar_height dimension.
      TranslateAnimation trans =
          new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
              Animation.ABSOLUTE, h, Animation.ABSOLUTE, 0f);
      trans.setDuration(300);
      mBottomView.startAnimation(trans);

      mLeftView.setText("");
      mEditView.setVisibility(View.GONE);
      mCenterView.setVisibility(View.VISIBLE);
      mRightView.setVisibility(View.VISIBLE);
    }
  }

  private void hideBottomBar() {
    float h = getResources().getDimension(R.dimen.bottom_bar_height);
    // The reverse slide, from 0 down to h; the bar stays visible until onAnimationEnd hides it.
    TranslateAnimation trans =
        new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, h);
    trans.setDuration(300);
    trans.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        // The header widgets return to browse mode only here, after the slide finishes, so the
        // mode flag flips once the bar is gone.
        mBottomView.clearAnimation();
        mBottomView.setVisibility(View.GONE);
        mLeftView.setText(R.string.data_manager_title);
        mEditView.setVisibility(View.VISIBLE);
        mCenterView.setVisibility(View.GONE);
        mRightView.setVisibility(View.GONE);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    mBottomView.startAnimation(trans);
  }

  public void deleteData(final List<String> paths) {
    // A null or empty selection only shows a toast; nothing is deleted and no dialog opens.
    if (paths == null || paths.size() == 0) {
      showToast("请选择要删除的目录或者文件");
      return;
    } else {
      String msg = getString(R.string.confirm_delete);
      showAlertDialog("提示", msg, "确定", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
          int count = paths.size();
          boolean hasInMonitor = false;
          for (int i = 0; i < count; i++) {
            File item = new File(paths.get(i));
            if (item.exists()) {
              if (!hasInMonitor) {//未发现正在监控的数据文件夹，需要再次检查当前要删除的文件夹中是否有正在监控的
                // The folder currently being recorded comes from PrefsCache: isStarted (default
                // false) and saveDir (default "handTest").
                boolean isStarted = PrefsCache.getBoolean("isStarted", false);
                String saveDir = PrefsCache.getString("saveDir", "handTest");

                // Only the last path segment is compared: ".../data/handTest" yields "handTest",
                // which is skipped with a toast while isStarted is true.
                int position = item.toString().lastIndexOf("/");
                String inputPath = item.toString().substring(position + 1).trim();
                if (inputPath.equals(saveDir) && isStarted) {
                  hasInMonitor = true;
                  showToast("无法删除正在监控的数据文件夹" + saveDir);
                  continue;
                }
              }
              // Any other existing path is removed together with its contents; a path that does
              // not exist is only logged.
              FileHelper.deleteRecursively(item);
              Logger.debug("成功删除数据: " + item.toString());
            } else {
              Logger.error("数据不存在：" + item.toString());
            }
          }
          if (paths.size() > 0) {
            // The listing is reloaded from the parent folder of the first selected path.
            File firstFile = new File(paths.get(0));
            String parentPath = firstFile.getParentFile().getAbsolutePath();
            fileAdapter.loadDirectory(parentPath); // 刷新
            fileAdapter.notifyDataSetChanged();
            if (firstFile.getParentFile().listFiles().length == 0) {//当文件夹中没有文件时，直接返回上一个文件夹目录;
              onBackPressed();
              // Leaving the emptied folder also ends multi-select, hiding the bar and clearing the
              // adapter's selection.
              hideBottomBar();
              fileAdapter.exitMultiSelect();
            }
          }
        }
      }, "取消", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
    }
  }

  private void openFile(String filePath) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(this,
            "iflytek.testTech.propertytool" + ".provider", new File(filePath));
        // Every file is offered as text/plain, whatever its extension.
        intent.setDataAndType(uri, "text/plain");
      } else {
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "text/plain");
      }
      startActivity(intent);
    } catch (Exception e) {
      // Failures, such as having no app that can view the file, end in a toast carrying the
      // exception message.
      showToast("系统应用无法打开文件，" + e.getMessage());
    }
  }

  /**
   * Zips the path, keeps the zip's SHA-1 in zipSha1, splits the zip into parts and uploads each
   * part. The subscription is dropped when the activity reaches DESTROY. Several uploads may run at
   * once (the bottom bar's upload), so each keeps its own SHA-1 and part count.
   */
  @Override public void onFileUploadClick(final String path) {

    if (TextUtils.isEmpty(path)) {
      return;
    }

    final ProgressDialog dialog = ProgressDialog.show(this, "正在上传",
        getResources().getString(R.string.uploading));
    // A one-element array lets the subscribe callback, running on an io thread, pass the SHA-1 to
    // the main-thread consumer.
    final String[] zipSha1 = new String[1];

    Observable.create(new ObservableOnSubscribe<File>() {
          @Override public void subscribe(ObservableEmitter<File> e) {
            File tempZip = FileHelper.zipToTemp(new File(path));
            // zipSha1 is set before onNext, so every part upload sends the SHA-1 of the whole
            // zip.
            zipSha1[0] = FileHelper.getFileSha1(tempZip);
            e.onNext(tempZip);
            e.onComplete();
          }
        }).subscribeOn(Schedulers.io())
        .flatMap(new Function<File, ObservableSource<List<File>>>() {
          @Override public ObservableSource<List<File>> apply(File file) throws Exception {
            // Splitting also runs on the io thread, and the parts are written next to the zip, in
            // its parent folder.
            return Observable.just(FileHelper.splitFile(file, file.getParent()));
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<List<File>>bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new Consumer<List<File>>() {
          @Override public void accept(List<File> files) throws Exception {
            // A null or empty part list ends the upload with a toast and closes the dialog.
            if (files == null || files.size() == 0) {
              showToast("文件分割失败，上传失败请重新上传");
              dialog.cancel();
              return;
            }

            if (files != null && files.size() != 0) {
              // partsLeft is shared by all part uploads of this call: with 3 parts, the replies
              // take it from 3 to 2 to 1 to 0, and only the third reply finishes the job.
              final int[] partsLeft = {files.size()};
              for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // All parts start at once on separate subscriptions, each carrying its index, the
                // total count and the whole zip's SHA-1, so replies may arrive in any order.
                uploadFile(file, i, files.size(), zipSha1[0], dialog, path, partsLeft);
              }
            }
          }
        }, new Consumer<Throwable>() {
          // A zip or split failure ends up here with a toast and a closed dialog, and no part
          // uploads start.
          @Override public void accept(Throwable throwable) throws Exception {
            showToast("文件上传失败，请重新上传" + throwable.getMessage());
            dialog.cancel();
          }
        });
  }

  /**
   * Sends one part and handles its JSON reply on the main thread; the dialog and partsLeft are
   * shared with the other part uploads for the same path.
   */
  private void uploadFile(final File partFile, int partIndex, int partCount,
      String expectedFileSha1, final ProgressDialog dialog, final String path, final int[] partsLeft) {
    ApiClient.getInstance()
        .uploadFile(partFile, partIndex, partCount, expectedFileSha1, "ITEST_MONITOR")
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<JSONObject>bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new Consumer<JSONObject>() {
          @Override public void accept(JSONObject json) throws Exception {
            if (json != null) {
              // Code 0 for the last part to answer writes "upload success" into upload.tmp inside
              // path and deletes this upload's zip and parts, then their folder once it is empty
              // (another upload may still be using it).
              if (json.getIntValue("code") == 0) {
                // Earlier successes only decrement the counter and leave the dialog open.
                if (--partsLeft[0] > 0) {
                  return;
                }
                dialog.cancel();
                showToast(json.getString("message"));
                FileHelper.writeString(new File(path, "upload.tmp"), "upload success", false);
                for (File temp : partFile.getParentFile().listFiles()) {
                  // Matches by name prefix: for folder "handTest", it removes every file whose
                  // name begins with "handTest.zip".
                  if (temp.getName().startsWith(new File(path).getName() + ".zip")) temp.delete();
                }
                partFile.getParentFile().delete();
                fileAdapter.notifyDataSetChanged();
              } else if (json.getIntValue("code") == 1) {
                dialog.cancel();
                for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
                  call.cancel();
                }
                showToast("文件上传失败，请重新上传，" + json.getString("message"));
              }
            } else {
              dialog.cancel();
              for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
                call.cancel();
              }
              showToast("文件上传失败，请重新上传");
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            // Transport errors go to ApiClient.showError, followed by the same close-and-cancel
            // steps as code 1.
            ApiClient.showError(throwable, DataManageActivity.this);
            dialog.cancel();
            for (Call call : ApiClient.getInstance().getClient().dispatcher().runningCalls()) {
              call.cancel();
            }
          }
        });
  }
}
