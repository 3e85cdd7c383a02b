package com.PrilaTro.BattleApp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAActivityGroupCommentActivity;
import com.PrilaTro.BattleApp.entity.BAEventUnread;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupNew;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupUnread;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventResetUnreadGroupActivity;
import com.PrilaTro.BattleApp.interfaces.DoneListener;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.circleIndicator.CircleIndicator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BAFeedContainerFragment extends BaseLazyFragment{

    private List<Fragment> feedFragments = new ArrayList<Fragment>();
    private final String TAG = BAFeedContainerFragment.class.getSimpleName();
    private ViewPager feedPager;
    private FeedPagerAdapter pagerAdapter;

    private RelativeLayout statusBarLayout;
    private View topContainer;

    private CircleIndicator pageIndicator;
    private TextView unreadGroupTab;
    private ProgressBar refreshProgressBar;
    private UserPreferences pageSelectionTracker;
    private int selectedPageIndex = 2;
    private SmartTabLayout tabLayout;
    private ImageView commentIcon;
    private View activityGroupEntry;
    private TextView unreadActivityCount;
    private int activityUnreadCount;
    private Handler handler;

    private int unreadGroupCount;

    public static BAFeedContainerFragment newInstance(int defaultFragmentIndex) {
        BAFeedContainerFragment fragment = new BAFeedContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DEFAULT_INDEX_FRAGMENT", defaultFragmentIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    public View getTopContainer() {
        return topContainer;
    }

    public int getActivityUnreadCount() {
        return activityUnreadCount;
    }

    public class FeedPagerAdapter extends FragmentPagerAdapter {

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (2 == position) {
                GroupFragment groupFragment = new GroupFragment();
                feedFragments.add(groupFragment);
                return groupFragment;
            }
            FeedFragment fragment = new FeedFragment();
            if (1 == position) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("BA_BUNDLE_IS_FEATURED", true);
                fragment.setArguments(bundle);
            }
            feedFragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "FOLLOW";
                case 1:
                    return "FEATURED";
                case 2:
                    return "GROUPS";
            }
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetUnreadGroupMessages(BAEventUnread event) {
        if (event == null) {
            return;
        }
        unreadGroupCount = event.getCount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageSelectionTracker = new UserPreferences(getActivity());
        selectedPageIndex = getArguments().getInt("DEFAULT_INDEX_FRAGMENT", 2);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bafeed_container, container, false);

        statusBarLayout = (RelativeLayout) view.findViewById(R.id.layoutStatusBar);
        pageIndicator = (CircleIndicator)view.findViewById(R.id.indicator);
        unreadGroupTab = (TextView)view.findViewById(R.id.textViewUnreadGroupTab);

        unreadActivityCount = (TextView)view.findViewById(R.id.textViewUnreadNumGroupActivity);
        commentIcon = (ImageView)view.findViewById(R.id.imageViewCommentGroup);
        activityGroupEntry = view.findViewById(R.id.viewActivityGroup);

        topContainer = view.findViewById(R.id.layoutTopContainer);

        refreshProgressBar = (ProgressBar)view.findViewById(R.id.progressBarGroupRefresh);
        refreshProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        refreshUnreadBadge();

        EventBusPoster.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (handler == null) {
            handler = new Handler();
        }

        tabLayout = (SmartTabLayout)view.findViewById(R.id.tabLayoutFeed);
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
        feedPager = (ViewPager)view.findViewById(R.id.containerFeed);
        feedPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(feedPager);
        pageIndicator.setViewPager(feedPager);

        view.findViewById(R.id.layoutButtonAddGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoneListener listener = (DoneListener)getActivity();
                if (listener != null) {
                    listener.onDone();
                }
            }
        });

        activityGroupEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BAActivityGroupCommentActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.hold);

                activityUnreadCount = 0;
                EventBusPoster.post(new BAEventResetUnreadGroupActivity());
                refreshUnreadBadge();
            }
        });

        feedPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (selectedPageIndex != position) {
                    selectedPageIndex = position;
                    pageSelectionTracker.setDefaultFragmentIndex(selectedPageIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        feedPager.setOffscreenPageLimit(2);
        feedPager.setCurrentItem(selectedPageIndex);
    }

    public void refreshUnreadBadge() {
        int count = 0;
        for (Fragment fragment : feedFragments) {
            if (fragment instanceof GroupFragment) {
                if (fragment == null) continue;
                count = ((GroupFragment) fragment).getUnreadTotal();
                break;
            }
        }

        unreadActivityCount.setVisibility(activityUnreadCount == 0 ? View.INVISIBLE : View.VISIBLE);

        unreadActivityCount.setText(activityUnreadCount > 99 ? "99+" : String.valueOf(activityUnreadCount));
        EventBusPoster.post(new BAEventUnread(count));
    }

    public void scrollToFirstTab() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedPager.setCurrentItem(0, true);
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostActivityGroupNew (BAEventActivityGroupNew event) {
        if (event == null) {
            return;
        }
        activityUnreadCount++;
        refreshUnreadBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostUnreadActivityGroup (BAEventActivityGroupUnread event) {
        if (event == null) {
            return;
        }
        activityUnreadCount = event.getCount();
        refreshUnreadBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGroup(BAEventRefreshGroup event) {
        if (event == null) {
            return;
        }
        refreshProgressBar.setVisibility(event.isShowPrgress() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        EventBusPoster.unregister(BAFeedContainerFragment.this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
