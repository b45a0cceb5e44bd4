/*
 * Gives a view pager one DiscoverItemFragment per element of a JSON array. setItems stores the
 * array and builds the fragment list, getItem returns a fragment by position, and getPageTitle
 * reads the tab title from the same array, so both lists stay the same length.
 */
package iflytek.testTech.propertytool.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSONArray;

import iflytek.testTech.propertytool.fragments.DiscoverItemFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends FragmentPagerAdapter {

    public DiscoverAdapter(FragmentManager fm) {
        super(fm);
    }

    private List<Fragment> fragments;
    /**
     * Each element is a JSON object: its "name" becomes the fragment's "type" argument and its
     * "value" becomes the page title.
     */
    private JSONArray items;

    public JSONArray getItems() {
        return items;
    }

    public void setItems(JSONArray items) {

        this.items = items;
        // A new list replaces the fragments of the previous items.
        fragments = null;

        // The items are stored before this loop because getCount reads them. If the array is null
        // or empty the loop never runs, fragments stays null, and getItem then returns null.
        for (int i = 0; i < getCount(); i++) {

            if (fragments == null) {
                fragments = new ArrayList<>();
            }

            Fragment discoverItemFragment = new DiscoverItemFragment();

            Bundle bundle = new Bundle();
            bundle.putString("type", this.items.getJSONObject(i).getString("name"));
            discoverItemFragment.setArguments(bundle);

            fragments.add(discoverItemFragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when no array is set or when the element at position is not a JSON object.
        return items != null && items.getJSONObject(position) != null
                ? items.getJSONObject(position).getString("value") : null;
    }
}
