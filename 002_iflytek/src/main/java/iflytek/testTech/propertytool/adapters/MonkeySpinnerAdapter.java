/*
 * Feeds a spinner from a fixed list of strings that is passed in at construction, showing each
 * string in a single TextView row. Inflated rows are reused through a ViewHolder kept in the
 * view's tag.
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
 * monkey配置制定
 */

public class MonkeySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public MonkeySpinnerAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; otherwise it returns items.get(i) with no further
        // range check.
        return items != null && items.size() != 0? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A reused row carries its holder in its tag, so only newly inflated rows are bound.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_monkey_spinner, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        // Reads the list directly; since getCount is 0 for a null list, no row is requested in
        // that case.
        viewHolder.recordTimeSelectTitle.setText(items.get(i));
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
