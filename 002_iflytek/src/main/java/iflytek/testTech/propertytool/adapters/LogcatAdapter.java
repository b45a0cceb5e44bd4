/*
 * Lists strings in an AdapterView, one text row per string, and reuses row views through a
 * ViewHolder stored in each view's tag. setItems only swaps the list reference; it does not call
 * notifyDataSetChanged.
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

import java.util.List;

/**
 * logcat手机日志adapter
 */

public class LogcatAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    public LogcatAdapter(Context context){
        this.context = context;
    }

    public void setItems(List<String> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the string itself; it is not guarded against a null list.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LogcatAdapter.ViewHolder viewHolder;
        // A recycled view already holds its ViewHolder in the tag, so the lookups done by
        // ButterKnife.bind run only once per inflated row.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // Inflated without a parent, so the row is not attached here; the AdapterView adds it
            // itself.
            view = LayoutInflater.from(context)
                    .inflate(R.layout.listview_pkg_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        viewHolder.itemPkgName.setText(items.get(i));
        return view;
    }

    class ViewHolder {
        @BindView(R.id.item_pkg_name)
        TextView itemPkgName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
