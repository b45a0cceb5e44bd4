/*
 * Shows a row of monitored-app tiles, one per package name, plus a trailing add tile. setPackages
 * sorts the given list, rebuilds every tile only when the sorted contents differ from the stored
 * copy, and fills each tile with the app's icon and label. toggleEditMode switches between edit
 * mode, where delete marks show and a tap removes a tile at once and queues its package, and
 * normal mode, where the queued packages are removed from the list that getPackages returns. The
 * add tile uses the same layout as the app tiles and is detached while editing.
 */
package iflytek.testTech.propertytool.widgets;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecMonitorLinearLayout extends LinearLayout {
    /**
     * Sorted copy of the last list that differed, minus any deletions from edit mode. getPackages
     * returns this list itself, so changes a caller makes to it affect the next comparison in
     * setPackages.
     */
    private List<String> packages = new ArrayList<String>();
    /**
     * Inflated from the same layout as the app tiles; setPackages and toggleEditMode re-add it
     * without changing its visibility.
     */
    private View addButton;
    /**
     * Package names tapped in edit mode, kept until edit mode ends.
     */
    private List<String> pendingDeletes = new ArrayList<String>();
    private LayoutInflater inflater = null;
    /**
     * Weight 1 makes the tiles share the row; every add in this class goes through these params.
     */
    private LinearLayout.LayoutParams itemLayoutParams = null;
    private PackageManager packageManager = null;
    private boolean isEditMode = false;

    public void hideAddButton() {
        addButton.setVisibility(GONE);
    }

    public void showAddButton() {
        addButton.setVisibility(VISIBLE);
    }

    //java直接实例化动态创建时调用此函数
    public SpecMonitorLinearLayout(Context context) {
        super(context);
        initViews(context);
    }

    //从xml加载时,调用此函数
    public SpecMonitorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SpecMonitorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        packageManager = context.getPackageManager();
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root params are dropped and
        // itemLayoutParams apply.
        addButton = inflater.inflate(R.layout.item_monitor_app, null);
        // addView(View) passes through the overridden addView(View, int), so this tile also gets
        // itemLayoutParams.
        addView(addButton);
    }

    /**
     * Compares element by element in order; callers sort first, so two lists with the same names
     * in any order match. For example, [a, b] against [a, b] is true, and [a] against [a, b] is
     * false.
     */
    private static <T extends Comparable<T>> boolean sameContents(List<T> list1, List<T> list2) {
        boolean same = false;
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).equals(list2.get(i)) == false) {
                    return same;
                }
            }
            same = true;
        }
        return same;
    }

    public void setAddClickListener(final OnClickListener addClickListener) {
        addButton.setOnClickListener(addClickListener);
    }

    public void setPackages(List<String> packageList) {
        if (packageList == null) {
            packageList = new ArrayList<String>();
        }
        int size = packageList.size();
        // Sorts the caller's list in place. packages keeps a copy, so a later call with that same
        // list, changed, is still compared against the old contents.
        Collections.sort(packageList);

        // Equal contents leave the current tiles untouched, edit-mode state included.
        if (sameContents(packageList, packages) == false) {
            this.packages = new ArrayList<String>(packageList);
            // Also detaches the add tile; it is re-added below when there are fewer than 20
            // packages.
            removeAllViews();
            requestLayout();
            invalidate();
            // Each tile is inserted at index 0, so the row shows the packages in reverse sorted
            // order; for example, [a, b, c] appears as c, b, a, then the add tile.
            for (int i = 0; i < size; i++) {
                View itemView = inflater.inflate(R.layout.item_monitor_app, null);
                ImageView iconImageView = itemView
                        .findViewById(R.id.app_icon);
                TextView nameTextView = itemView
                        .findViewById(R.id.app_name);

                String packageName = packageList.get(i);
                try {
                    // The "overall" entry gets the launcher icon and the label 全局 instead of a
                    // package lookup.
                    if("overall".equals(packageName)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            iconImageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher, null));
                        } else {
                            //noinspection deprecation
                            iconImageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                        }
                        nameTextView.setText("全局");
                    } else {
                        // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data
                        // kept.
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(
                                packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        iconImageView.setImageDrawable(appInfo
                                .loadIcon(packageManager));
                        nameTextView.setText(appInfo.loadLabel(packageManager));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package gets the launcher icon and its raw package name.
                    iconImageView.setImageResource(R.mipmap.ic_launcher);
                    nameTextView.setText(packageName);
                }
                addItemInLayout(itemView, 0);
            }
            if (size < 20) {
                addItemInLayout(addButton, -1);
            }
        }
    }

    /**
     * Returns the new mode: true after entering edit mode, false after leaving it.
     */
    public boolean toggleEditMode() {
        boolean result = false;
        if (isEditMode) {
            // The add tile was removed on entering edit mode, so this counts only the app tiles
            // left after deletions.
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.findViewById(R.id.app_del).setVisibility(View.GONE);
                child.setOnClickListener(null);
            }
            // removeAll drops every occurrence of each queued name.
            packages.removeAll(pendingDeletes);
            pendingDeletes.clear();
            requestLayout();
            invalidate();
            // Counts remaining tiles here, while setPackages counts packages.
            if (count < 20) {
                addItemInLayout(addButton, -1);
            }
        } else {
            // Removed first, so the count and the positions below cover only the app tiles.
            removeView(addButton);
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                // Undoes the front insertion: child 0 maps to the last package. Positions are
                // fixed when edit mode starts and index into packages, which stays unchanged until
                // edit mode ends, so removing one tile does not shift the others.
                final int position = count - i - 1;
                child.findViewById(R.id.app_del).setVisibility(View.VISIBLE);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeView(child);
                        if (position >= 0 && position < packages.size()) {
                            pendingDeletes.add(packages.get(position));
                        }
                    }
                });
            }
        }
        // result is the inverse of the old mode, so isEditMode simply flips.
        if (isEditMode == false) {
            result = true;
        }
        isEditMode = result;
        return result;
    }

    public List<String> getPackages() {
        return packages;
    }

    /**
     * Every addView with an index replaces the child's own params with itemLayoutParams.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index, itemLayoutParams);
    }

    /**
     * addViewInLayout does not request a layout itself; both callers call requestLayout in the
     * same pass.
     */
    private boolean addItemInLayout(View child, int index) {
        return super.addViewInLayout(child, index, itemLayoutParams);
    }
}
