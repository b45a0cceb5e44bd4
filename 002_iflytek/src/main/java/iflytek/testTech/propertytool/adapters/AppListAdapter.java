/*
 * Backs a list of installed apps, one row per AppItem, grouping rows under letter headers and
 * tracking which package names the user has checked. getView fills a recycled row through a
 * ViewHolder. It shows the letter header only on the first row of each letter, using the two
 * SectionIndexer methods at the bottom, and it wires the check box to the shared selectedPackages
 * list. The Context given to the constructor must implement SelectionListener, because every check
 * change casts it and calls onChanged or onOutOfBounds.
 */
package iflytek.testTech.propertytool.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.beans.AppInfo;
import iflytek.testTech.propertytool.beans.AppItem;
import iflytek.testTech.propertytool.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 已安装应用适配器
 * */
public class AppListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	//选择监听器
	public interface SelectionListener {
		/**
		 * 当多选框状态改变时回调此方法
		 * */
		public void onChanged();
		/**
		 * 超出范围时
		 * */
		public void onOutOfBounds();
	}
	
	private List<AppItem> items = null;
	
	/**
	 * When false, new checks are refused and reported through onOutOfBounds, while unchecking
	 * still works.
	 */
	private boolean selectionEnabled = true;//是否允许选择
	/**
	 * Holds package names rather than positions, so choices survive setItems and row recycling;
	 * getSelectedPackages hands out this same list object.
	 */
	private List<String> selectedPackages = Collections.synchronizedList(new ArrayList<String>());//已选中的包名
	
	public AppListAdapter(Context context, List<AppItem> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * 获取应用列表信息
	 * @return
	 */
	public List<AppItem> getItems(){
		return this.items;
	}
	
	/**
	 * 获取已选中项
	 * @return
	 */
	public List<String> getSelectedPackages() {
		return selectedPackages;
	}
	
	/**
	 * 更新应用列表
	 */
	public void setItems(List<AppItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever setItems swaps the list.
		return position;
	}
	
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		AppItem item = this.items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app, null);
			holder.header = convertView.findViewById(R.id.app_head);
			holder.name = convertView.findViewById(R.id.appName);
			holder.packageName = convertView.findViewById(R.id.packageName);
			holder.icon = convertView.findViewById(R.id.appicon);
			holder.catalog = convertView.findViewById(R.id.catalog);
			holder.checkBox = convertView.findViewById(R.id.package_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The section is the char code of the item's letter. A row gets a header when it is the
		// first position with that letter; for example, letters A, A, B show the catalog on rows 0
		// and 2, and the divider above it is hidden only on row 0.
		int section = getSectionForPosition(position);
		final AppInfo appInfo = items.get(position).getInfo();
		final String packageName = appInfo.getPackageName();
		
		holder.name.setText(appInfo.getLabel());// 设置名称
		holder.packageName.setText(packageName);// 设置包名

		// 加载图标
		ImageLoader.loadImage(context,holder.icon,appInfo.getIcon());
		
		if (position == getPositionForSection(section)) {// TextView显示字母表，同时显示下方分割线
			holder.header.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(item.getLetter());
			holder.checkBox.setVisibility(View.GONE);
		}else{// TextView隐藏
			holder.header.setVisibility(View.GONE);
			holder.catalog.setVisibility(View.GONE);
		}
		
		//设置CheckBox
		holder.checkBox.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind, before setChecked below, so a recycled row never
		// acts on the package it showed before.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				boolean selectChanged = false;
				if(isChecked && !selectedPackages.contains(packageName)){
					if(selectionEnabled){
						selectedPackages.add(packageName);
					}else{
						// Unchecking here re-enters this listener with isChecked false; the
						// package is not in the list, so that pass changes nothing and raises no
						// callback.
						holder.checkBox.setChecked(false);
						SelectionListener listener = (SelectionListener) context;
						listener.onOutOfBounds();
						return;
					}
					selectChanged = true;
				}else if(!isChecked && selectedPackages.contains(packageName)){
					selectedPackages.remove(packageName);
					selectChanged = true;
				}
				if(selectChanged){//触发回调
					SelectionListener listener = (SelectionListener) context;
					listener.onChanged();
				}
			}
		});
		
		// The list already matches this state, so the listener fired by setChecked finds nothing
		// to change and raises no onChanged.
		boolean checked = selectedPackages.contains(packageName);
		holder.checkBox.setChecked(checked);
		return convertView;

	}

	static final class ViewHolder {
		TextView catalog;// 目录
		ImageView icon;
		TextView name;
		TextView packageName;
		View header;
		CheckBox checkBox;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character's code as it stands, while getPositionForSection compares
		// against the upper-cased first letter.
		String letter = items.get(position).getLetter();
		return letter.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first item whose upper-cased first letter equals the section code,
		// giving -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			if (items.get(i).getLetter().toUpperCase(Locale.US).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	
}
