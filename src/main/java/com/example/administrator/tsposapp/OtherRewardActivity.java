/*
 * Shows the activity award amount from the static mInfo and offers two actions. One opens
 * InComeActivity with its static nType set to 8; the other starts a withdrawal for the
 * "activityAward" cash type. CheckProve picks the withdrawal path from Global.proveType and, when
 * that is "1", from WalletActivity.mCachBolInfo, so both must already hold values when the button
 * is tapped. As on the other screens here, each target activity gets its input through a static
 * field set just before startActivity.
 */
package com.example.administrator.tsposapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class OtherRewardActivity extends BaseActivity {
    /**
     * Filled by the caller before start; only "activityAwardAllot" is read here.
     */
    public static Map<String, String> mInfo = new HashMap<>();

    private RelativeLayout layoutOther;
    private RelativeLayout layoutOtherMoney;
    private TextView mTvOtherMoney;
    private TextView mTvOtherDetail;
    private TextView mTvOtherGetMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_reward);
        this.InitToolbar();

        mTvOtherMoney = (TextView) findViewById(R.id.tvothermoney);
        mTvOtherDetail = (TextView) findViewById(R.id.tvotherdetail);
        mTvOtherDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before startActivity, so the value is already in place when InComeActivity
                // runs.
                InComeActivity.nType = 8;
                Intent intent = new Intent(OtherRewardActivity.this, InComeActivity.class);
                OtherRewardActivity.this.startActivity(intent);
            }
        });

        mTvOtherMoney.setText(PublicFunction.GetMapValue000(mInfo, "activityAwardAllot"));

        mTvOtherGetMoney = (TextView) findViewById(R.id.tvothergetmoney);
        mTvOtherGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cash type names both the flag checked in WalletActivity.mCachBolInfo and the
                // value handed to GetMoneyActivity.
                CheckProve("activityAward");
            }
        });

        layoutOther = (RelativeLayout) findViewById(R.id.layoutother);
        layoutOtherMoney = (RelativeLayout) findViewById(R.id.layoutothermoney);

    }

    /**
     * Routes a withdrawal request by Global.proveType. "1" opens GetMoneyActivity only when the
     * wallet flag for sCashType equals "1", and otherwise shows a toast. "2" offers to redo
     * verification in CardActivity, "3" or "4" asks whether to verify there, and any other value
     * shows an under-review notice. Comparisons are exact string matches, so e.g. " 1" falls
     * through to the last branch.
     */
    private void CheckProve(String sCashType) {
        if (Global.proveType.equals("1")) {
            String sValue = PublicFunction.GetMapValue(WalletActivity.mCachBolInfo, sCashType);
            if (sValue.equals("1")) {
                // Written before the activity starts, so GetMoneyActivity finds the chosen cash
                // type.
                GetMoneyActivity.sCashType = sCashType;
                Intent intent = new Intent(OtherRewardActivity.this, GetMoneyActivity.class);
                OtherRewardActivity.this.startActivity(intent);
            } else {
                PublicFunction.showToast(OtherRewardActivity.this, "数据正在维护，暂时关闭提现功能", true);
            }
        } else if (Global.proveType.equals("2")) {
            // Both buttons close the dialog; only the confirm button also opens CardActivity.
            AlertDialog dialog = new AlertDialog.Builder(OtherRewardActivity.this)
                    .setTitle("提示")
                    .setMessage("您提交的资料被拒绝请重新进行实名认证！")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(OtherRewardActivity.this, CardActivity.class);
                            OtherRewardActivity.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .show();
            // With back-key and outside-touch cancel turned off, the buttons are the only way to
            // close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else if (Global.proveType.equals("3") || Global.proveType.equals("4")) {
            AlertDialog dialog = new AlertDialog.Builder(OtherRewardActivity.this)
                    .setTitle("提示")
                    .setMessage("是否进行实名认证？")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(OtherRewardActivity.this, CardActivity.class);
                            OtherRewardActivity.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            // Reached for any proveType other than "1" through "4"; its single button only
            // dismisses.
            AlertDialog dialog = new AlertDialog.Builder(OtherRewardActivity.this)
                    .setTitle("提示")
                    .setMessage("实名认证审核中，功能暂不可用！")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Same status-bar adjustment as the other screens' toolbars, plus a bold title; the back label
     * finishes this screen.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        this.setSupportActionBar(toolbar);

        TextView mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherRewardActivity.this.finish();
            }
        });
        TextView mTvTitle = (TextView) findViewById(R.id.tvtitle);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

}
