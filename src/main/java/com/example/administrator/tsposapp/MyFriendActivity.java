package com.example.administrator.tsposapp;

import android.os.Bundle;

/**
 * "我的伙伴": the name callers use (BusinessFragment, ChangePriceAnposActivity) for MyChildActivity,
 * plus the static instance that ChangePriceAnposActivity refreshes after a rate change.
 */
public class MyFriendActivity extends MyChildActivity {

    public static MyFriendActivity myFriendActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myFriendActivity = this;
    }
}
