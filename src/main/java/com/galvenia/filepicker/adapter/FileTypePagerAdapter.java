/*
 * Keeps fragments and titles in two parallel lists that addFragment fills together, so position n
 * gives the nth added fragment and its title; getCount, getItem and getPageTitle all read from
 * them.
 */
package com.galvenia.filepicker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per added fragment, titled for the TabLayout in the order they were added.
 */
public class FileTypePagerAdapter extends FragmentPagerAdapter {

    /**
     * This list is public; adding to it directly instead of through addFragment leaves the titles
     * shorter, and getPageTitle then throws for the extra positions.
     */
    public List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    public FileTypePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        mTitleList.add(title);
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
