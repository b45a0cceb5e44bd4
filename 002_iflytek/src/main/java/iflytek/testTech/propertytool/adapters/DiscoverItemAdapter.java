/*
 * Shows a list of JSON articles in a RecyclerView, with one extra footer row at the end that
 * reports loading progress. getItemCount adds one to the item count, and getItemViewType marks
 * that last position as the footer. onCreateViewHolder and onBindViewHolder then pick the holder
 * and the binding by that type. The footer's appearance comes from footState, which setFootState
 * changes before redrawing the whole list. When a GridLayoutManager is used, the footer is made to
 * span the full row.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.util.ImageLoader;
import iflytek.testTech.propertytool.monitor.interfaces.OnItemClickListener;

import java.util.List;

public class DiscoverItemAdapter extends RecyclerView.Adapter {

    /**
     * Distinct view-type codes; getSpanSize and onCreateViewHolder compare against them, so they
     * must stay different.
     */
    private final int normalViewType = 0x0001;
    private final int footViewType = 0x0002;
    /**
     * Starts at 2, so the footer first shows neither the progress views nor the end marker.
     */
    private int footState = 2;

    private Context context;
    private List<JSONObject> items;
    private OnItemClickListener itemClickListener;

    public DiscoverItemAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public List<JSONObject> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items the count is 6, so position 5 (the last one) is the footer and positions 0
        // to 4 are articles.
        return position + 1 == getItemCount() ? footViewType : normalViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than the two codes produces a null holder.
        return viewType == normalViewType ? new NormalViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_discover, parent, false)) : viewType == footViewType
                ? new FootViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_refresh_footer, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder vh = (NormalViewHolder) holder;

            // Reads the fields "title", "createToNow", "author" and "icon" from the item object.
            // Normal rows only occur at positions below items.size(), so this index is in range.
            JSONObject itemJson = items.get(position);
            vh.itemTitle.setText(itemJson.getString("title"));
            vh.itemTime.setText(itemJson.getString("createToNow"));
            vh.itemBy.setText(itemJson.getString("author") + "▪分享");

            ImageLoader.loadImage(context, vh.itemImg, itemJson.getString("icon"));

            // The listener captures the position it was bound with and reports only that index to
            // itemClickListener; nothing is called if no listener is set.
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder vh = (FootViewHolder) holder;

            // footer states: 1 loading, 2 loading complete, 3 no more data
            switch (footState) {
                case 1:
                    vh.pbLoading.setVisibility(View.VISIBLE);
                    vh.tvLoading.setVisibility(View.VISIBLE);
                    vh.llEnd.setVisibility(View.GONE);
                    break;
                case 2:
                    // INVISIBLE keeps the space taken by the progress views, so the footer keeps
                    // its height; state 3 uses GONE and lets llEnd take that space instead.
                    vh.pbLoading.setVisibility(View.INVISIBLE);
                    vh.tvLoading.setVisibility(View.INVISIBLE);
                    vh.llEnd.setVisibility(View.GONE);
                    break;
                case 3:
                    vh.pbLoading.setVisibility(View.GONE);
                    vh.tvLoading.setVisibility(View.GONE);
                    vh.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows and no footer row. An empty list still gives 1 row, which is
        // the footer alone.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        //在屏幕底部显示加载更多,当GridView显示底部提示时显示，横向占满一行
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3, the footer takes 3 spans and fills the row,
                    // while each article takes 1.
                    return getItemViewType(position) == footViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Redraws every row, not only the footer, because it calls notifyDataSetChanged.
     */
    public void setFootState(int state) {
        this.footState = state;
        notifyDataSetChanged();
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_img)
        ImageView itemImg;
        @BindView(R.id.item_time)
        TextView itemTime;
        @BindView(R.id.item_by)
        TextView itemBy;

        /**
         * Kept so that onBindViewHolder can attach the click listener to the whole row.
         */
        View rootView;

        public NormalViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            ButterKnife.bind(this, itemView);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pb_loading)
        ProgressBar pbLoading;
        @BindView(R.id.tv_loading)
        TextView tvLoading;
        @BindView(R.id.ll_end)
        LinearLayout llEnd;

        FootViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
