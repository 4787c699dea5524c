/*
 * Pages three fragment instances through a ViewPager whose tab labels follow the selected page,
 * and publishes itself in the static mainActivity. login() repeats the login on a worker thread
 * using the phone and password held in Global. On 549 the reply is stored again through
 * LoginActivity.SetLoginInfo, and each tab instance that exists redraws with FreshView. On 550 the
 * user is sent to the login screen and this activity finishes.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main screen with the home, business and mine tabs. All tabs are created up front, since other
 * screens reach them through their static instances. login() logs in again to refresh Global after
 * the server's data changed.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity mainActivity;

    private ViewPager mViewPager;
    private TextView[] mTvTabs;
    private List<Fragment> listFragment = new ArrayList<>();

    private DBUtil dbUtil;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 549:   //重新登录成功
                    // Global's own phone and password are passed back in, so SetLoginInfo saves
                    // the same values again.
                    LoginActivity.SetLoginInfo(MainActivity.this, Global.UserPhone, Global.UserPwd, (Map<String, String>) msg.obj);
                    // Each static fragment instance is null-checked, so a tab that has not been
                    // created yet is skipped.
                    if (HomeFragment.homefragment != null)
                        HomeFragment.homefragment.FreshView();
                    if (BusinessFragment.businessFragment != null)
                        BusinessFragment.businessFragment.FreshView();
                    if (MineFragment.minefragment != null)
                        MineFragment.minefragment.FreshView();
                    break;
                case 550:   //重新登录失败
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        dbUtil = new DBUtil();

        listFragment.add(new HomeFragment());
        listFragment.add(new BusinessFragment());
        listFragment.add(new MineFragment());

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps both neighbours of the current page alive; with three pages, no
        // fragment is dropped while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances held in listFragment instead of creating new ones.
                return listFragment.get(position);
            }

            @Override
            public int getCount() {
                return listFragment.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and tab clicks both arrive here, which keeps the labels in step with the
                // page.
                SelectTab(position);
            }
        });

        mTvTabs = new TextView[]{(TextView) findViewById(R.id.tabhome), (TextView) findViewById(R.id.tabbusiness), (TextView) findViewById(R.id.tabmine)};
        for (int i = 0; i < mTvTabs.length; i++) {
            final int position = i;
            mTvTabs[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // false turns off the scroll animation; the page change listener still updates
                    // the labels.
                    mViewPager.setCurrentItem(position, false);
                }
            });
        }
        // onPageSelected is not called for the initial page, so the first tab is marked by hand.
        SelectTab(0);
    }

    private void SelectTab(int position) {
        for (int i = 0; i < mTvTabs.length; i++)
            mTvTabs[i].setSelected(i == position);
    }

    public void login() {
        new Thread() {
            public void run() {
                dbUtil.findMemUserByNameAndPwd(Global.UserPhone, Global.UserPwd, myhandler);
            }
        }.start();
    }
}
