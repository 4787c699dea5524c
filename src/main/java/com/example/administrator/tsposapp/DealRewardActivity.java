package com.example.administrator.tsposapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 日结服务费奖励 (wallet tile layoutdeal): the allotted allotProfits amount from mInfo, its records
 * (InComeActivity 4) and withdrawal through the same gate as ActRewardActivity.
 */
public class DealRewardActivity extends BaseActivity {

    public static Map<String, String> mInfo = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_reward);
        InitToolbar();

        TextView mTvDealMoney = (TextView) findViewById(R.id.tvdealmoney);
        mTvDealMoney.setText(PublicFunction.GetMapValue000(mInfo, "allotProfitsAllot"));
        findViewById(R.id.tvdealdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InComeActivity.nType = 4;   //日结服务费
                startActivity(new Intent(DealRewardActivity.this, InComeActivity.class));
            }
        });
        findViewById(R.id.tvdealgetmoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActRewardActivity.CheckProve(DealRewardActivity.this, "allotProfits");
            }
        });
    }

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        TextView mTvTitle = (TextView) findViewById(R.id.tvtitle);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
