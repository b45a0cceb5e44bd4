/*
 * Supplies the tool menu rows: an icon, a title and a state line shown gray when the state is
 * "未启动" and red otherwise. The list starts with five built-in tools whose states are read from the
 * CpuMonitor, MemTool, WeakNetController and LogcatRecorder singletons when the adapter is built,
 * and refreshStates reads them again. addExtraItems appends the Monkey, flash-light and screen
 * items at most once each. The terminal item is built but never added here; refreshStates updates
 * it only if a caller puts it in the list through getItems.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.CpuSimulatorActivity;
import iflytek.testTech.propertytool.activity.LogcatActivity;
import iflytek.testTech.propertytool.activity.MemKitActivity;
import iflytek.testTech.propertytool.activity.MonkeyActivity;
import iflytek.testTech.propertytool.activity.SelectAppActivity;
import iflytek.testTech.propertytool.activity.WeakNetActivity;
import iflytek.testTech.propertytool.beans.MenuItem;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.tools.CpuMonitor;
import iflytek.testTech.propertytool.tools.LogcatRecorder;
import iflytek.testTech.propertytool.tools.MemTool;
import iflytek.testTech.propertytool.tools.WeakNetController;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends BaseAdapter {


    private Context context;



    //1.Monkey工具
    private MenuItem monkeyItem = new MenuItem("Monkey", R.mipmap.monkeyicon, MonkeyActivity.class, "");

    //2. 超级终端
    private MenuItem terminalItem = new MenuItem("超级终端", R.mipmap.terminalicon, "htmlServer", "com.testTech.propertytool.server.MainActivity", PrefsCache.getBoolean("terminalIsRun",false)?"已启动":"未启动");

    //3. 闪光灯测试工具
    private MenuItem lightItem = new MenuItem("闪光灯测试", R.mipmap.camera, "light", "iflytek.testTech.plugin.light.MainActivity", "");

    //4. 屏幕长亮测试工具
    private MenuItem lcdItem = new MenuItem("屏幕长亮测试",R.mipmap.lcd,"lcd","iflytek.testTech.plugin.lcd.MainActivity","");


    //5. 非插件
    private List<MenuItem> items = new ArrayList<MenuItem>() {
        {   //CPU模拟
            // Initializer block of an anonymous ArrayList subclass: it runs once at construction,
            // so these states are snapshots until refreshStates runs.
            String cpuState = CpuMonitor.getInstance().isRunning()?"模拟CPU占有率"+CpuMonitor.getInstance().getPercent()+"%":"未启动";
            // The order of these adds matters: refreshStates updates indexes 0 to 3 by position,
            // expecting CPU, memory, weak network and Logcat in that order.
            add(new MenuItem("CPU模拟",
                    R.mipmap.cpuicon,
                    CpuSimulatorActivity.class,
                    cpuState));

            //内存填充
            String memState = MemTool.getInstance().isRunning()?"填充"+ MemTool.getInstance().getAllocatedSize() +"M":"未启动";
            add(new MenuItem("内存填充",
                    R.mipmap.memicon,
                    MemKitActivity.class,
                    memState));

            //弱网工具
            String weakState = WeakNetController.getInstance().isOpen()?"已启动":"未启动";
            add(new MenuItem("弱网工具(需要root)",
                    R.mipmap.weakneticon,
                    WeakNetActivity.class,
                    weakState));
            //Logcat工具
            String logcatState = LogcatRecorder.getInstance().isRunning()?"已启动":"未启动";
            add(new MenuItem("Logcat工具",
                    R.mipmap.logcaticon,
                    LogcatActivity.class,
                    logcatState));
            //安装包分析
            add(new MenuItem("安装包分析",
                    R.mipmap.analyseicon,
                    SelectAppActivity.class,
                    ""));
        }
    };


    public ToolsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each field holds the same instance on every call, so after the first call contains finds it
     * and a repeat adds nothing.
     */
    public void addExtraItems() {
        if (!items.contains(monkeyItem)) {
            items.add(monkeyItem);
        }
        if (!items.contains(lightItem)) {
            items.add(lightItem);
        }
        if (!items.contains(lcdItem)) {
            items.add(lcdItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; callers that add or remove items change what the adapter
     * shows and can shift the positions refreshStates relies on.
     */
    public List<MenuItem> getItems() {
        return items;
    }

    /**
     * Requires the four built-in items at the front in their original order; e.g. a running CPU
     * monitor at 50 yields the state "模拟CPU占有率50%".
     */
    public void refreshStates() {
        items.get(0).setState(CpuMonitor.getInstance().isRunning() ? "模拟CPU占有率" + CpuMonitor.getInstance().getPercent() + "%" : "未启动");
        items.get(1).setState(MemTool.getInstance().isRunning() ? "填充" + MemTool.getInstance().getAllocatedSize() + "M" : "未启动");
        items.get(2).setState(WeakNetController.getInstance().isOpen()?"已启动":"未启动");
        items.get(3).setState(LogcatRecorder.getInstance().isRunning()?"已启动":"未启动");
        // terminalItem is not in the built-in list, so this runs only if it was added from
        // outside.
        if (items.contains(terminalItem)){
            terminalItem.setState(PrefsCache.getBoolean("terminalIsRun",false)?"已启动":"未启动");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * A recycled row keeps its holder in the tag; every field is set again below so no previous
     * row's content remains.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        MenuItem menuItem = items.get(position);
        holder.itemIvLogo.setImageResource(menuItem.getIconRes());
        holder.itemTvSubTitle.setText(menuItem.getTitle());
        holder.itemTvState.setText(menuItem.getState());
        // Any state other than exactly "未启动", including an empty one, is shown in red.
        holder.itemTvState.setTextColor(menuItem.getState().equals("未启动")?context.getResources().getColor(R.color.gray):context.getResources().getColor(R.color.red));
        return convertView;
    }


    class ViewHolder {
        @BindView(R.id.item_ivLogo)
        ImageView itemIvLogo;
        @BindView(R.id.item_tvSubTitle)
        TextView itemTvSubTitle;
        @BindView(R.id.item_tvState)
        TextView itemTvState;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
