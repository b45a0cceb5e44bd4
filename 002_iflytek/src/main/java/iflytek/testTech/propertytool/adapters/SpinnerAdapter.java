/*
 * Lists File objects in a spinner and shows each file's name in a TextView row. setFiles only
 * replaces the list reference and does not call notifyDataSetChanged. Rows are recycled through a
 * ViewHolder stored in the view tag, as in the other list adapters.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import iflytek.testTech.propertytool.R;

import java.io.File;
import java.util.List;

/**
 * 录制日志文件列表呈现适配器
 */

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<File> files;

    public SpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<File> files){
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public int getCount() {
        // With no list set, the spinner has no rows.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; otherwise it returns the File at i with no range
        // check.
        return files != null && files.size() != 0? files.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_record_time_select, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // Only the last path segment is shown, for example "a.log" for a file at
        // /sdcard/logs/a.log.
        viewHolder.recordTimeSelectTitle.setText(files.get(i).getName());
        return view;
    }

    class ViewHolder {
        @BindView(R.id.record_time_select_title)
        TextView recordTimeSelectTitle;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
