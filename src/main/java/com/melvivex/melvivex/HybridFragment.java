/*
 * Builds the battery screen as a ViewPager of three child fragments, which an anonymous
 * FragmentPagerAdapter creates on the child fragment manager when each page is first needed.
 * mViewPager is public, so callers such as the tests can switch pages through it.
 */
package com.melvivex.melvivex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through the battery readings (0), the blocks (1) and the rate test (2); each page polls
 * only while mViewPager shows it.
 */
public class HybridFragment extends Fragment {
    /**
     * Set only in onCreateView, so it is null until the view exists.
     */
    public ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hybrid, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions map 0 to the readings and 1 to the blocks, and every other position
                // falls to the rate test, so getCount must stay at 3 to match.
                if (position == 0) return new BatteryFragment();
                if (position == 1) return new BatteryBlocksFragment();
                return new BatteryRateFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        return rootView;
    }
}
