/*
 * Pager adapter that serves pages from a fixed list of fragments; the list order is the page
 * order.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The passed list replaces the default empty list, so the caller's list is the one read.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The empty body skips FragmentPagerAdapter's usual detaching of the page's fragment when it
     * leaves the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
