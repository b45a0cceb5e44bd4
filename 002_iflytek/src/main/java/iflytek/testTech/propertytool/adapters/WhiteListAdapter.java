/*
 * Lists names with a check box each and keeps two records of the selection in step: checkedStates
 * maps each position to its checked flag, and selectedItems holds the checked names. The
 * constructor checks the names found in the passed list; onCheckedChanged, selectAll and
 * clearSelection update both records. Each check box change sends selectedItems to the
 * OnSelectedListener, while selectAll and clearSelection change both records directly and then
 * refresh the rows.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import iflytek.testTech.propertytool.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WhiteListAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Keyed by position, so it stays valid only while items keeps the order and size it had when
     * the adapter was built.
     */
    private Map<Integer, Boolean> checkedStates;
    private List<String> items;
    private Context context;
    private List<String> selectedItems;//被勾选的包名
    private OnSelectedListener listener;

    public interface OnSelectedListener {
        void onSelected(List<String> selectedItems);
    }

    /**
     * A null selectedPks checks nothing. Example: items [a, b, c] with selectedPks [c, a] give
     * states {0:true, 1:false, 2:true} and selectedItems [a, c], in item order.
     */
    public WhiteListAdapter(Context context, List<String> items, OnSelectedListener listener,List<String> selectedPks) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        checkedStates = new LinkedHashMap<>();
        selectedItems = new ArrayList<>();
        for (int i=0;i<this.items.size();i++){
            if (selectedPks!=null&&selectedPks.contains(items.get(i))){
                checkedStates.put(i,true);
                selectedItems.add(items.get(i));
            }else{
                checkedStates.put(i,false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_white_list, parent, false));

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder viewHolder = (NormalViewHolder) holder;
            viewHolder.name.setText(items.get(position));

            // The tag is set before the listener and setChecked because setChecked fires the
            // callback when the recycled box had a different state, and the callback reads the
            // position from this tag.
            viewHolder.checkbox.setTag(Integer.valueOf(position));
            viewHolder.checkbox.setOnCheckedChangeListener(this);
            // Unboxing the map value needs an entry for every position; the constructor creates
            // one for each item.
            viewHolder.checkbox.setChecked(checkedStates.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    class NormalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        NormalViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The contains checks mean repeated calls with the same state never add a name twice or try to
     * remove an absent one.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Integer pos = (Integer) compoundButton.getTag();
        checkedStates.put(pos,isChecked);
        if (selectedItems!=null){
            if (checkedStates.get(pos)){
                if (!selectedItems.contains(items.get(pos))){
                    selectedItems.add(items.get(pos));
                }
            }else{
                if (selectedItems.contains(items.get(pos))){
                    selectedItems.remove(items.get(pos));
                }
            }
            if (listener!=null){
                // Passes the adapter's own list, not a copy, so the listener sees later changes to
                // it.
                listener.onSelected(selectedItems);
            }
        }
    }

    public void selectAll(){
        if (items!=null&&checkedStates!=null){
            for (int i=0;i<items.size();i++){
                checkedStates.put(i,true);
                if (!selectedItems.contains(items.get(i))){
                    selectedItems.add(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearSelection(){
        if (items!=null&&checkedStates!=null){
            for (int i=0;i<items.size();i++){
                checkedStates.put(i,false);
                if (selectedItems.contains(items.get(i))){
                    selectedItems.remove(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Also true for an empty list, since an empty map contains no false value.
     */
    public boolean isAllSelected(){
        return (checkedStates!=null&&!checkedStates.containsValue(false));
    }


}
