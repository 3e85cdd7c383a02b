/*
 * Hosts two swipeable tabs, PRIORITY and INBOX, each showing an ActivityFragment made by a pager
 * adapter on the child fragment manager. A tab strip is bound to the pager, which opens on INBOX,
 * and an add-friend button hands control to the host activity through DoneListener.
 */
package com.PrilaTro.BattleApp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.DoneListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityContainer PagerFragment
 * Container to hold ActivityFragment
 */

public class BAActivityContainerFragment extends BaseLazyFragment {

    /**
     * Collects each page fragment the adapter creates; it is set to null when this fragment is
     * destroyed.
     */
    private List<ActivityFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private ActivityPagerAdapter pagerAdapter;

    private final String TAG = BAActivityContainerFragment.class.getSimpleName();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baactivity_container,
                container,
                false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPagerActivity);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tabLayoutActivity);

        // The child manager ties the page fragments' lifecycle to this fragment.
        pagerAdapter = new ActivityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);

        view.findViewById(R.id.imageButtonAddFriendActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must implement DoneListener for this cast to succeed; once the fragment
                // is detached, getActivity returns null and the click does nothing.
                DoneListener activity = (DoneListener) getActivity();
                if (null == activity) {
                    return;
                }

                activity.onDone();
            }
        });

        // show inbox
        viewPager.setCurrentItem(1);
        return view;
    }

    @Override
    public void onDestroy() {
        fragments = null;
        super.onDestroy();
    }

    public class ActivityPagerAdapter extends FragmentPagerAdapter {

        public ActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // create the page fragment
        @Override
        public Fragment getItem(int position) {
            // Every position gets a category-0 fragment showing the general feed, so the two tabs
            // differ only by title.
            ActivityFragment fragment = ActivityFragment.newInstance(0);

            fragments.add(fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two titles below.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "PRIORITY";
                case 1:
                    return "INBOX";
                default: return null;
            }
        }
    }
}
