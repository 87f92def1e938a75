/*
 * Gives a ViewPager a fixed list of tab fragments, each titled by the entry at the same index in
 * titles. The page count comes from the fragment list, so titles needs at least as many entries,
 * or getPageTitle throws.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvenia.librarycommonui.fragment.BaseFragment;

import java.util.List;

/**
 * The pages of the chat files screen, one fragment per tab, titled by titles.
 */
public class ChatFilePagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final List<BaseFragment> fragments;

    public ChatFilePagerAdapter(FragmentManager fm, String[] titles, List<BaseFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment. FragmentPagerAdapter keeps the fragments it has added and
        // asks getItem only for a page it has not made yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
