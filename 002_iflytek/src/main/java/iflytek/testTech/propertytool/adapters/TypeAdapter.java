/*
 * Shows each JSON object's "value" string as a row and paints the row whose value equals
 * selectedValue green. Row clicks pass the holder's current adapter position to an
 * OnItemClickListener. setSelectedValue only stores the new value; the caller must notify the
 * adapter before the highlight moves.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.monitor.interfaces.OnItemClickListener;

/**
 * 类别适配器
 */

public class TypeAdapter extends RecyclerView.Adapter {

    private JSONArray items;
    private Context context;

    private OnItemClickListener itemClickListener;

    /**
     * Compared with each item's value using equals; a null here highlights no row.
     */
    private String selectedValue;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public JSONArray getItems(){
        return items;
    }

    public void setSelectedValue(String selectedValue){
        this.selectedValue = selectedValue;
    }


    public TypeAdapter(Context context, JSONArray items,String selectedValue) {
        this.items = items;
        this.context = context;
        this.selectedValue = selectedValue;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_type, parent, false));

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder viewHolder = (NormalViewHolder) holder;
            viewHolder.itemType.setText(items.getJSONObject(position).getString("value"));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getAdapterPosition is read at click time, so the index stays current if
                        // rows move after binding, unlike the captured position.
                        itemClickListener.onItemClick(viewHolder.getAdapterPosition());
                    }
                }
            });
            // Both branches set the background, so a recycled row never keeps another row's
            // highlight.
            if (items.getJSONObject(position).getString("value").equals(selectedValue)){
                viewHolder.rootView.setBackgroundColor(Color.parseColor("#69C38A"));
            }else{
                viewHolder.rootView.setBackground(null);
            }

        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    class NormalViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        @BindView(R.id.typeName)
        TextView itemType;
        NormalViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(this, view);
        }
    }


}
