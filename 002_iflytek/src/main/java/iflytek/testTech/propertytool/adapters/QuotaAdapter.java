/*
 * Shows a checklist of metric names and records which ones are ticked, in a map keyed by list
 * position. getView draws each CheckBox from quotaNames and checkedStates, and routes every change
 * back to onCheckedChanged. That method stores plain changes directly, but for two specific labels
 * it first asks PermissionRequester and keeps the tick only if the callback reports success. lock
 * and unlock disable or enable all boxes and redraw them.
 */
package iflytek.testTech.propertytool.adapters;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.util.PermissionRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuotaAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

    @Override
    public Object getItem(int i) {
        return getQuotaName(i);
    }

    /**
     * Starts with three entries; addExtraQuotas can bring this to seven.
     */
    private List<String> quotaNames = new ArrayList<String>() {{
        add("CPU");
        add("PSS内存");
        add("网络");
    }};

    private boolean locked = false;

    /**
     * Holds one entry per position in quotaNames, with a false default. getView reads it with
     * auto-unboxing, so every shown position must have an entry.
     */
    private Map<Integer, Boolean> checkedStates = new LinkedHashMap<>();

    private Context context;

    public QuotaAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < quotaNames.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    public void lock() {
        locked = true;
        notifyDataSetChanged();
    }

    public void unlock() {
        locked = false;
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void addExtraQuotas() {

        // The size check lets the extra names be appended only once: the list goes from 3 to 7,
        // and a later call sees 7 and does nothing.
        if (quotaNames.size() < 7) {
            quotaNames.add("电池");
            quotaNames.add("CPU温度");
            quotaNames.add("FPS");
            quotaNames.add("响应耗时");

            for (int i = 0; i < quotaNames.size(); i++) {
                // Keeps existing true entries and writes false where an entry is missing or false.
                // Example: after the first call, positions 3 to 6 are added as false.
                if (checkedStates.get(i) == null || !checkedStates.get(i)) {
                    checkedStates.put(i, false);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return quotaNames == null ? 0 : quotaNames.size();
    }

    public String getQuotaName(int position) {
        return quotaNames == null ? null : quotaNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quota, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.checkView.setText(getQuotaName(position));
        // The position is stored in the CheckBox tag so that onCheckedChanged knows which map
        // entry to update.
        viewHolder.checkView.setTag(position);
        // The listener is attached before setChecked, so restoring the saved state below also
        // passes through onCheckedChanged for this position.
        viewHolder.checkView.setOnCheckedChangeListener(this);

        if (locked) {
            viewHolder.checkView.setEnabled(false);
        } else {
            viewHolder.checkView.setEnabled(true);
        }

        viewHolder.checkView.setChecked(checkedStates.get(position));
        return convertView;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

        final int position = (int) buttonView.getTag();

        // Compares the visible label, so these branches depend on the exact text of the list
        // entries.
        if (buttonView.getText().equals("响应耗时") && isChecked) {
            // The context is cast to Activity here, so it must be an Activity whenever this option
            // is ticked, or a ClassCastException is thrown.
            PermissionRequester.requestPermissions(Collections.singletonList(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                    new WeakReference<Activity>((Activity) context), new PermissionRequester
                            .PermissionCallback() {

                /**
                 * @param result 请求结果
                 */
                @Override
                public void onResult(boolean result, String message) {

                    if(result){
                        checkedStates.put(position, result);
                    } else {
                        // Unticking the box calls onCheckedChanged again with isChecked false;
                        // that call takes the last branch and stores false for this position.
                        buttonView.setChecked(false);
                    }

                }
            });
        }else if(buttonView.getText().equals("FPS") && isChecked) {
            // The request string is used as it stands, with the same allow-or-revert handling as
            // the branch above.
            PermissionRequester.requestPermissions(Collections.singletonList("toast:请在设置里\"开发人员选项\"" +
                    "中开启\"GPU呈现模式分析\"选项"),
                    new WeakReference<Activity>((Activity) context), new PermissionRequester
                            .PermissionCallback() {

                        /**
                         * @param result 请求结果
                         */
                        @Override
                        public void onResult(boolean result, String message) {

                            if(result){
                                checkedStates.put(position, result);
                            } else {
                                buttonView.setChecked(false);
                            }

                        }
                    });
        } else {
            // Covers every other change, including unticking the two permission-gated options, and
            // stores the new state directly.
            checkedStates.put(position, isChecked);
        }
    }

    class ViewHolder {
        @BindView(R.id.quoto_check)
        CheckBox checkView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
