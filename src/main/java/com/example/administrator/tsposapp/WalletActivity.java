/*
 * Shows the current agent's wallet: total income, total balance and four withdrawable sums,
 * fetched from the server each time the screen is created. onCreate binds the views and click
 * handlers, resets the award maps, then calls GetData, which runs GetMyWalletInfo on a new thread.
 * That thread posts the request and hands the parsed result to myhandler as message 529 on success
 * or 530 otherwise. The handler fills or zeroes the text views and replaces the two info maps,
 * which the four reward rows pass on to their detail screens through static fields.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.tsposapp.bill.BillActivity;

import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends BaseActivity {

    private RelativeLayout layoutIncome, layoutAct, layoutDeal, layoutRich, layoutOther;
    private TextView mTvActMoney, mTvDealMoney, mTvRichMoney, mTvOtherMoney, mTvCashDetail;
    private TextView mTvTotalIncome, mTvTotalBalance;

    /**
     * Parsed from the awardInfoRemain entry of the response. Each reward row assigns this same map
     * reference to its target's static mInfo, so a row tapped before the response arrives passes
     * the empty map made in onCreate.
     */
    public Map<String, String> mAwardInfo;
    /**
     * Static, so it outlives this screen. onCreate swaps in a fresh empty map, message 529
     * replaces it with the parsed cashBolInfo entry, and message 530 empties it in place.
     */
    public static Map<String, String> mCachBolInfo = new HashMap<String, String>();

    /**
     * Created when the activity is constructed on the main thread, so it is bound to the main
     * looper and can touch views even though GetMyWalletInfo sends from a worker thread.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 529:
                    // On 529, obj holds the already parsed data map, and each sum label gets a
                    // fixed prefix before its value.
                    Map<String, String> mapRet529 = (Map<String, String>) message.obj;
                    mTvTotalIncome.setText(PublicFunction.GetMapValue000(mapRet529, "totalSum"));
                    mTvTotalBalance.setText(PublicFunction.GetMapValue000(mapRet529, "remainSum"));
                    mTvActMoney.setText("可提现金额：￥" + PublicFunction.GetMapValue000(mapRet529, "activeStandRemain"));
                    mTvDealMoney.setText("可提现金额：￥" + PublicFunction.GetMapValue000(mapRet529, "allotProfitsRemain"));
                    mTvRichMoney.setText("可提现金额：￥" + PublicFunction.GetMapValue000(mapRet529, "addValueRemain"));
                    mTvOtherMoney.setText("可提现金额：￥" + PublicFunction.GetMapValue000(mapRet529, "activityAwardRemain"));
                    mAwardInfo = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mapRet529, "awardInfoRemain"));
                    mCachBolInfo = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mapRet529, "cashBolInfo"));
                    break;
                // On 530, obj carries the server message string, which is not shown. Every amount
                // drops back to zero, and both maps are emptied rather than replaced, so
                // references already handed to reward screens see the empty content too.
                case 530:
                    mTvTotalIncome.setText("0.00");
                    mTvTotalBalance.setText("0.00");
                    mTvActMoney.setText("可提现金额：￥0.00");
                    mTvDealMoney.setText("可提现金额：￥0.00");
                    mTvRichMoney.setText("可提现金额：￥0.00");
                    mTvOtherMoney.setText("可提现金额：￥0.00");
                    mAwardInfo.clear();
                    mCachBolInfo.clear();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        InitToolbar();

        layoutIncome = (RelativeLayout) findViewById(R.id.layoutincome);
        layoutIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletActivity.this, TotalIncomeActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        mTvCashDetail = (TextView) findViewById(R.id.cashdetail);
        mTvCashDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletActivity.this, BillActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        mTvTotalIncome = (TextView) findViewById(R.id.totalincome);
        mTvTotalBalance = (TextView) findViewById(R.id.totalbalance);
        layoutAct = (RelativeLayout) findViewById(R.id.layoutact);
        layoutAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is handed over by reference through a static field before the screen
                // starts, since the intent carries no extras.
                ActRewardActivity.mInfo = mAwardInfo;
                Intent intent = new Intent(WalletActivity.this, ActRewardActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        layoutDeal = (RelativeLayout) findViewById(R.id.layoutdeal);
        layoutDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DealRewardActivity.mInfo = mAwardInfo;
                Intent intent = new Intent(WalletActivity.this, DealRewardActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        layoutRich = (RelativeLayout) findViewById(R.id.layoutrich);
        layoutRich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RichRewardActivity.mInfo = mAwardInfo;
                Intent intent = new Intent(WalletActivity.this, RichRewardActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        layoutOther = (RelativeLayout) findViewById(R.id.layoutother);
        layoutOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherRewardActivity.mInfo = mAwardInfo;
                Intent intent = new Intent(WalletActivity.this, OtherRewardActivity.class);
                WalletActivity.this.startActivity(intent);
            }
        });

        mTvActMoney = (TextView) findViewById(R.id.actmoney);
        mTvDealMoney = (TextView) findViewById(R.id.dealmoney);
        mTvRichMoney = (TextView) findViewById(R.id.richmoney);
        mTvOtherMoney = (TextView) findViewById(R.id.othermoney);

        // These maps must exist before any row is tapped or message 530 clears them. The views
        // above are found first because the handler may run as soon as GetData starts.
        mAwardInfo = new HashMap<String, String>();
        mCachBolInfo = new HashMap<String, String>();

        GetData();
    }

    /**
     * Network access must stay off the main thread, so each call starts a new plain thread that is
     * not kept.
     */
    public void GetData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetMyWalletInfo();
            }
        };
        thread.start();
    }

    /**
     * Runs on the worker thread and never touches views; it only builds a Message and leaves all
     * UI work to myhandler.
     */
    private void GetMyWalletInfo() {
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("productType", Global.CurCompanyType);
        mapParam.put("flag", "android");
        mapParam.put("agent", Global.Agent);
        // The request carries the product type and agent from Global plus a fixed android flag.
        // The JSON reply has code, msg and a nested data object, which is parsed a second time
        // into its own map.
        String strJson = HttpUtils.Post(mapParam, "wallet/walletSum");
        Map<String, String> map = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(map, "code");
        String strMsg = PublicFunction.GetMapValue(map, "msg");
        Map<String, String> mapRet529 = PublicFunction.JsonToMap(PublicFunction.GetMapValue(map, "data"));

        Message message = new Message();
        // Only the string "0" counts as success; any other code, for example "1", sends 530 and
        // the data map is dropped.
        if (strCode.equals("0")) {
            message.what = 529;
            message.obj = mapRet529;
        } else {
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    /**
     * Grows the toolbar and the layoutbg background by the status bar height and pads their tops
     * by the same amount, so their content keeps its size but starts below the status bar. For
     * example, a 56 px toolbar with a 24 px status bar becomes 80 px tall with 24 px of top
     * padding.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutbg);
        rl.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParam = rl.getLayoutParams();
        layoutParam.height += statusBarHeight;
        rl.setLayoutParams(layoutParam);

        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.tvtitle);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = (TextView) findViewById(R.id.actname);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = (TextView) findViewById(R.id.dealname);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = (TextView) findViewById(R.id.richname);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = (TextView) findViewById(R.id.othername);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
