package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.fragment.BAContactsFragment;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Pages of BAContactsFragment, one per source: 0 the phone contacts, 1 Facebook friends, 2 the
 * recommended users, which BA_INTENT_FEATURED_USER may already carry. BA_INTENT_USER_SELECTED
 * picks the page shown first. A Facebook login started by the Facebook page links the account
 * through that page.
 */
public class BAContactsActivity extends BaseActivity {

    private int sourceType;
    private String featuredUsersJson;
    private CallbackManager callbackManager;
    private BAContactsFragment facebookPage;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        sourceType = getIntent().getIntExtra("BA_INTENT_USER_SELECTED", 0);
        featuredUsersJson = getIntent().getStringExtra("BA_INTENT_FEATURED_USER");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bacontacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) findViewById(R.id.textViewTitleContacts)).setText("FIND FRIENDS");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerContacts);
        viewPager.setAdapter(new ContactsPagerAdapter(getSupportFragmentManager()));
        ((SmartTabLayout) findViewById(R.id.tabLayoutContacts)).setViewPager(viewPager);
        viewPager.setCurrentItem(sourceType);
    }

    @Override
    protected void afterCreate() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                if (facebookPage == null) {
                    facebookPage = (BAContactsFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.viewPagerContacts + ":1");
                }
                if (accessToken != null && facebookPage != null) {
                    facebookPage.bindFacebookAccount(accessToken.getToken(),
                            BattleFormatUtils.buildFacebookPictureUrl(accessToken.getUserId()), accessToken.getUserId());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ContactsPagerAdapter extends FragmentPagerAdapter {

        ContactsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BAContactsFragment page = BAContactsFragment.newInstance(String.valueOf(position), null, featuredUsersJson);
            if (position == 1) {
                facebookPage = page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "CONTACTS" : position == 1 ? "FACEBOOK" : "RECOMMENDED";
        }
    }
}
