/*
 * Shows three reward balances and sends each one either to its record list or to withdrawal. The
 * caller must fill mInfo before the screen opens. InitItem reads the key sCash + "Allot" from it;
 * for example "teamAward" reads "teamAwardAllot". It also wires the detail row to InComeActivity
 * with type 1, 2 or 3, and the withdraw button to CheckProve. CheckProve is static and takes the
 * activity as a parameter. It opens GetMoneyActivity only when Global.proveType is "1" and
 * WalletActivity.mCachBolInfo holds "1" under the same key; otherwise it shows a toast or a dialog
 * that can't be dismissed.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 日结激活奖励 (wallet tile layoutact): the allotted amounts of activeStand, teamAward and
 * depositAward from mInfo (WalletActivity's awardInfoRemain), their records (InComeActivity 1..3)
 * and withdrawal through CheckProve.
 */
public class ActRewardActivity extends BaseActivity {

    /**
     * Written by the opener before startActivity and read only in onCreate, so later changes don't
     * appear until the screen is created again.
     */
    public static Map<String, String> mInfo = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_reward);
        InitToolbar();

        InitItem(R.id.tvstandmoney, R.id.tvstanddetail, R.id.tvstandgetmoney, "activeStand", 1);    //日结激活奖励
        InitItem(R.id.tvteammoney, R.id.tvteamdetail, R.id.tvteamgetmoney, "teamAward", 2);        //团队阶梯激活奖励
        InitItem(R.id.tvdepositmoney, R.id.tvdepositdetail, R.id.tvdepositgetmoney, "depositAward", 3);  //押金返现奖励
    }

    private void InitItem(int idMoney, int idDetail, int idGetMoney, final String sCash, final int nType) {
        TextView mTvMoney = (TextView) findViewById(idMoney);
        // The key is built from sCash, so the three rows differ only in their prefix:
        // "activeStand" reads "activeStandAllot".
        mTvMoney.setText(PublicFunction.GetMapValue000(mInfo, sCash + "Allot"));   //实际分配金额
        findViewById(idDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type travels through a static field rather than the Intent, so it must be
                // set before the start call.
                InComeActivity.nType = nType;
                startActivity(new Intent(ActRewardActivity.this, InComeActivity.class));
            }
        });
        findViewById(idGetMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckProve(ActRewardActivity.this, sCash);
            }
        });
    }

    /*
     * 检查提现有效性 (as in RichRewardActivity / OtherRewardActivity)
     */
    static void CheckProve(final Activity activity, String sCash) {
        // proveType "1" is the only state that can reach GetMoneyActivity, and even then the
        // per-type switch in mCachBolInfo must read "1" for this sCash.
        if (Global.proveType.equals("1")) {   //通过
            if (!PublicFunction.GetMapValue(WalletActivity.mCachBolInfo, sCash).equals("1")) {
                PublicFunction.showToast(activity, "数据正在维护，暂时关闭提现功能", true);
            } else {
                // GetMoneyActivity learns which balance to withdraw from this static, e.g.
                // "depositAward" for the third row.
                GetMoneyActivity.sCashType = sCash;
                activity.startActivity(new Intent(activity, GetMoneyActivity.class));
            }
            return;
        }
        // Shared by the dialog branches below: toCard leads to CardActivity, while close only
        // dismisses.
        DialogInterface.OnClickListener toCard = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, CardActivity.class));
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示");
        // Types "2", "3" and "4" offer a button to CardActivity; every other value gets only a
        // close button.
        if (Global.proveType.equals("2")) {   //被拒绝
            builder.setMessage("您提交的资料被拒绝请重新进行实名认证！").setNeutralButton("取消", close).setNegativeButton("确定", toCard);
        } else if (Global.proveType.equals("3") || Global.proveType.equals("4")) {
            builder.setMessage("是否进行实名认证？").setNeutralButton("取消", close).setNegativeButton("确定", toCard);
        } else {   //审核中
            builder.setMessage("实名认证审核中，功能暂不可用！").setNegativeButton("确定", close);
        }
        // show() returns the dialog. Making it non-cancelable afterwards means only its buttons
        // can close it, not back or an outside tap.
        AlertDialog mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
    }

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        TextView mTvTitle = (TextView) findViewById(R.id.tvtitle);  //标题加粗
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
