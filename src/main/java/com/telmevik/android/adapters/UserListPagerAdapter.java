/*
 * Supplies two user-list tabs to a ViewPager: page 0 is a new UserListActiveFragment and page 1 a
 * new UserListArchiveFragment, with titles and page count taken from UserTabs.
 */
package com.telmevik.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telmevik.android.UserListActiveFragment;
import com.telmevik.android.UserListArchiveFragment;

public class UserListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles in page order; the array's length is the page count, so a new title also needs a
     * matching case in getItem.
     */
    String[] UserTabs = {"Active", "Archived"};

    public UserListPagerAdapter(FragmentManager fm) {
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
                fragment = UserListArchiveFragment.newInstance();
                break;
        }

        // A position above 1 returns null, but FragmentPagerAdapter only asks for positions below
        // getCount.
        return fragment;
    }

    @Override
    public int getCount() {

        return UserTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return UserTabs[position];
    }
}
