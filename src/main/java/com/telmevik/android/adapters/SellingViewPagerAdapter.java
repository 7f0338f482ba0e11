/*
 * Supplies the three selling tabs to a ViewPager. Titles come from sellingTabs, the page count is
 * that array's length, and getItem creates a new fragment for positions 0 to 2.
 */
package com.telmevik.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmevik.android.UserListActiveFragment;
import com.telmevik.android.UserListArchiveFragment;

public class SellingViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles in page order; getCount and getPageTitle both read this array, so its length sets
     * the number of pages.
     */
    String[] sellingTabs = {"Active", "Pending", "Archive"};

    public SellingViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = UserListActiveFragment.newInstance();
                break;

            case 1:
                // The pending tab shows the archive fragment
                fragment = UserListArchiveFragment.newInstance();
                break;

            case 2:
                fragment = UserListArchiveFragment.newInstance();
                break;
        }

        // A position outside 0 to 2 returns null, but FragmentPagerAdapter only asks for positions
        // below getCount.
        return fragment;
    }

    @Override
    public int getCount() {

        return sellingTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sellingTabs[position];
    }
}
