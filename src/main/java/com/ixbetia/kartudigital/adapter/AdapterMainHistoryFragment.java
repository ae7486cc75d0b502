/*
 * Supplies the history tabs to a ViewPager2: position 0 gets the start fragment and every other
 * position gets the end fragment. The caller sets the tab count.
 */
package com.ixbetia.kartudigital.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixbetia.kartudigital.fragment.MainHistoryFragmentEnd;
import com.ixbetia.kartudigital.fragment.MainHistoryFragmentStart;

public class AdapterMainHistoryFragment extends FragmentStateAdapter {

    int totalTabs;

    public AdapterMainHistoryFragment(@NonNull FragmentActivity fragmentActivity, int totalTabs) {
        super(fragmentActivity);
        this.totalTabs = totalTabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A new fragment is made per request; with totalTabs set to 3, positions 1 and 2 would
        // both get an end fragment.
        if (position == 0) {
            return new MainHistoryFragmentStart();
        }
        return new MainHistoryFragmentEnd();
    }

    @Override
    public int getItemCount() {
        return totalTabs;
    }
}
