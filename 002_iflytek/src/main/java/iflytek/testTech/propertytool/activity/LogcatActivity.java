/*
 * Lets the user pick package names to filter logcat recording, and start or stop the recorder
 * through a broadcast. initData fills a package list from a comma-separated preference and
 * registers a receiver for the "refreshUI" action. Both that receiver and onResume call
 * refreshState, which reads the LogcatRecorder singleton's running flag and filter and sets every
 * control from them. Tapping the start button only sends a "LogcatTool" broadcast, so the screen
 * changes once a "refreshUI" broadcast arrives or the activity resumes. Tapping the field's
 * right-hand icon shows the package list, and picking a package hides it again.
 */
package iflytek.testTech.propertytool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.LogcatAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.tools.LogcatRecorder;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class LogcatActivity extends BaseActivity implements View.OnTouchListener {

	@BindView(R.id.edit_filter_by_application_name)
	EditText editFilterByApplicationName;
	@BindView(R.id.listview_pkg)
	ListView listviewPkg;
	@BindView(R.id.logcat_start)
	Button logcatStart;
	/**
	 * Holds the package names parsed in initData; item clicks read names back from it by position.
	 */
	private LogcatAdapter adapter;
	/**
	 * Kept so onDestroy can unregister this same instance; it stays null if initData never ran.
	 */
	private LogcatReceiver receiver;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_logcat;
	}

	@Override
	protected void readExtras(Bundle bundle) {
		setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
	}

	@Override
	protected void initViews(Bundle bundle) {

	}

	@Override
	protected void initData() {

		adapter = new LogcatAdapter(this);
		listviewPkg.setAdapter(adapter);
		// Splitting an unset or empty preference gives a one-element list holding "", which the
		// check on the first item below catches; "a,b" gives [a, b].
		List<String> pkgList = Arrays.asList(PrefsCache.getString("TargetPackageName").split(","));
		if (pkgList == null || pkgList.size() == 0 || TextUtils.isEmpty(pkgList.get(0))) {
			listviewPkg.setVisibility(View.GONE);
		} else {
			listviewPkg.setVisibility(View.VISIBLE);
			adapter.setItems(pkgList);
			adapter.notifyDataSetChanged();
		}

		// Any broadcast with the action "refreshUI" makes the screen re-read the recorder state.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshUI");
		receiver = new LogcatReceiver(this);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, and after initData on first start, so the controls
		// match a recorder that was started or stopped while away.
		refreshState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initData registered the receiver.
		if (receiver != null) unregisterReceiver(receiver);
	}

	@Override
	protected void initListeners() {
		editFilterByApplicationName.setOnTouchListener(this);
	}

	@OnClick({R.id.logcat_app_back, R.id.logcat_start})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.logcat_app_back:
				onBackPressed();
				break;
			case R.id.logcat_start:
				Intent intent = new Intent();
				intent.setAction("LogcatTool");
				// "open" is true when the recorder is idle, so the same button toggles it; the
				// filter text is sent only when opening.
				intent.putExtra("open", !LogcatRecorder.getInstance().isRunning());
				if (!LogcatRecorder.getInstance().isRunning())
					intent.putExtra("filter", editFilterByApplicationName.getText().toString());

				showToast(LogcatRecorder.getInstance().isRunning() ? "正在关闭logcat工具，请稍候。" :
						"正在打开logcat工具，请稍候.");
				// The UI is not updated here; it waits for a "refreshUI" broadcast or the next
				// resume.
				sendBroadcast(intent);
				break;
		}
	}

	@OnItemClick(R.id.listview_pkg)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An empty field takes the tapped name as it is. Otherwise the name is appended after a
		// comma unless it is already one of the comma-separated entries. For example, "a" plus a
		// tap on b gives "a,b", and a second tap on a leaves it unchanged.
		if (adapter == null || adapter.getItems() == null) return;
		if (editFilterByApplicationName.getText().length() < 1) {
			editFilterByApplicationName.setText(adapter.getItems().get(position));
		} else {
			if (!TextUtils.isEmpty(editFilterByApplicationName.getText().toString()) && !Arrays.asList(editFilterByApplicationName.getText().toString().split(",")).contains(adapter.getItems().get(position))) {
				editFilterByApplicationName.setText(
						editFilterByApplicationName.getText().toString() + "," + adapter.getItems().get(position));
			}
		}
		// The list is hidden after each pick and comes back only through the right-hand icon or
		// refreshState.
		listviewPkg.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A tap on the right-hand drawable of the filter field shows the package list
		Drawable drawableRight = editFilterByApplicationName.getCompoundDrawables()[2];
		// Only the release of a touch counts. An x beyond width minus right padding minus icon
		// width lies over the icon.
		if (drawableRight != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (motionEvent.getX() > editFilterByApplicationName.getWidth()
					- editFilterByApplicationName.getPaddingRight()
					- drawableRight.getIntrinsicWidth()) {
				listviewPkg.setVisibility(View.VISIBLE);
			}
		}
		// Returning false lets the field still handle the touch, so focus and cursor behaviour are
		// kept.
		return false;
	}

	/**
	 * While the recorder runs, the list and field are disabled, the button turns gray with the
	 * stop label, the field shows the active filter and the list is hidden. When the recorder is
	 * idle, the field is cleared and the list is shown.
	 */
	private void refreshState() {
		listviewPkg.setEnabled(!LogcatRecorder.getInstance().isRunning());
		editFilterByApplicationName.setEnabled(!LogcatRecorder.getInstance().isRunning());
		logcatStart.setBackgroundResource(LogcatRecorder.getInstance().isRunning() ? R.drawable.button_gray_un : R.drawable.button_blue_un);
		logcatStart.setText(LogcatRecorder.getInstance().isRunning() ? "停止" : "启动");
		editFilterByApplicationName.setText(LogcatRecorder.getInstance().isRunning() ? LogcatRecorder.getInstance().getFilter() : "");
		listviewPkg.setVisibility(LogcatRecorder.getInstance().isRunning() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Static, and holds only a weak reference, so a registered receiver does not keep a destroyed
	 * activity in memory; broadcasts that arrive after the activity is gone are ignored.
	 */
	private static class LogcatReceiver extends BroadcastReceiver {
		private WeakReference<LogcatActivity> activityRef;

		public LogcatReceiver(LogcatActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().refreshState();
			}
		}
	}
}
