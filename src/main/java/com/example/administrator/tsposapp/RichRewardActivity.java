/*
 * Shows three reward balances read from the static map mInfo, each with a detail link to
 * InComeActivity and a withdraw link. The detail links pass their kind through the static
 * InComeActivity.nType before starting it. The withdraw links pass a key to CheckProve, which
 * opens GetMoneyActivity only when Global.proveType is "1" and WalletActivity.mCachBolInfo gives
 * "1" for that key. Every other verification state gets a dialog instead. The toolbar is laid out
 * below the status bar with a bold title.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class RichRewardActivity extends BaseActivity {

    private TextView mTvVoucherDetail;
    private TextView mTvVoucherMoney;

    private TextView mTvAwardDetailDay;
    private TextView mTvAwardMoneyDay;

    private TextView mTvActDetail;
    private TextView mTvActMoney;

    private TextView mTvVoucherGetMoney;
    private TextView mTvAwardGetMoneyDay;
    private TextView mTvActGetMoney;

    private LinearLayout layoutAward;

    /**
     * Static and read only in onCreate, so it must hold its entries before this activity starts;
     * later changes show only when the activity is created again.
     */
    public static Map<String, String> mInfo = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_reward);

        InitToolbar();

        mTvVoucherMoney = (TextView) findViewById(R.id.tvvouchermoney);
        mTvVoucherDetail = (TextView) findViewById(R.id.tvvoucherdetail);
        mTvVoucherDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nType is a static field read by InComeActivity, so it is set before
                // startActivity; the three detail links use 5, 6 and 7.
                InComeActivity.nType = 5;   //代金券
                Intent intent = new Intent(RichRewardActivity.this, InComeActivity.class);
                startActivity(intent);
            }
        });
        mTvVoucherMoney.setText(PublicFunction.GetMapValue000(mInfo, "voucherAllot"));   //代金券实际分配金额

        mTvVoucherGetMoney = (TextView) findViewById(R.id.tvvouchergetmoney);
        mTvVoucherGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is used both to look up the withdrawal switch in
                // WalletActivity.mCachBolInfo and as GetMoneyActivity.sCashType, so it must match
                // the keys of that map.
                CheckProve("voucher");   //代金券
            }
        });

        //推广大使
        mTvAwardMoneyDay = (TextView) findViewById(R.id.tvawardmoneyday);
        mTvAwardDetailDay = (TextView) findViewById(R.id.tvawarddetailday);
        mTvAwardDetailDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InComeActivity.nType = 6;   //推广大使
                Intent intent = new Intent(RichRewardActivity.this, InComeActivity.class);
                startActivity(intent);
            }
        });
        mTvAwardMoneyDay.setText(PublicFunction.GetMapValue000(mInfo, "promoteAwardAllot"));

        mTvAwardGetMoneyDay = (TextView) findViewById(R.id.tvawardgetmoneyday);
        mTvAwardGetMoneyDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckProve("promoteAward");   //推广有奖
            }
        });

        //电签代理商不显示
        layoutAward = (LinearLayout) findViewById(R.id.layoutaward);
        // The award section stays visible only when Global.CurCompanyType is "10" or "11"; any
        // other type hides it with GONE, which also removes its space from the layout.
        if (!Global.CurCompanyType.equals("10") && !Global.CurCompanyType.equals("11")) //电签代理商
            layoutAward.setVisibility(View.GONE);

        //活动奖励
        mTvActMoney = (TextView) findViewById(R.id.tvactmoney);
        mTvActDetail = (TextView) findViewById(R.id.tvactdetail);
        mTvActDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InComeActivity.nType = 7;   //活动
                Intent intent = new Intent(RichRewardActivity.this, InComeActivity.class);
                startActivity(intent);
            }
        });
        mTvActMoney.setText(PublicFunction.GetMapValue000(mInfo, "terminalPosAllot"));

        mTvActGetMoney = (TextView) findViewById(R.id.tvactgetmoney);
        mTvActGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckProve("terminalPos");   //活动奖励提现
            }
        });
    }

    /*
     * 检查提现有效性
     */
    private void CheckProve(String sCash)
    {
        // Branches are tried in order. "1" goes on to the withdrawal switch, "2" offers to redo
        // verification, and any value other than "3" or "4" shows the in-review notice. "3" and
        // "4" reach the last branch, which asks whether to verify. For example, proveType "3"
        // fails the first two tests, and the third test is false for "3", so it reaches the final
        // else.
        if (Global.proveType.equals("1")) {   //通过
            // Only the value "1" for this key opens GetMoneyActivity; any other value shows the
            // maintenance toast.
            String sBCash = PublicFunction.GetMapValue(WalletActivity.mCachBolInfo, sCash);     //添加是否暂时关闭提现

            if (!sBCash.equals("1")) {
                PublicFunction.showToast(this, "数据正在维护，暂时关闭提现功能", true);
            }else{
                // sCashType is a static field on GetMoneyActivity, so the key is set before the
                // activity starts in order to reach it.
                GetMoneyActivity.sCashType = sCash;
                startActivity(new Intent(this, GetMoneyActivity.class));
            }
        }else if (Global.proveType.equals("2")) {   //被拒绝

            final AlertDialog mDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您提交的资料被拒绝请重新进行实名认证！")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(RichRewardActivity.this, CardActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();
            // With both flags false, neither a touch outside nor the back key closes the dialog,
            // so the user must pick a button; the two dialogs below do the same.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
        }else if (!Global.proveType.equals("3") && !Global.proveType.equals("4"))  {  //审核中

            final AlertDialog mDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("实名认证审核中，功能暂不可用！")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).show();

            mDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
            mDialog.setCancelable(false);
        }else  {

            final AlertDialog mDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否进行实名认证？")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(RichRewardActivity.this, CardActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();

            mDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
            mDialog.setCancelable(false);
        }
    }

    /*
     * 重写设置ToolBar的基类函数
     */
    public void InitToolbar()
    {
        // Same status-bar adjustment as ResetpwdActivity.InitToolbar: the top padding and the
        // extra height both equal the status bar height.
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        int statusBarHeight = PublicFunction.getStatusBarHeight(this);

        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = layoutParams.height + statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        this.setSupportActionBar(toolbar);

        TextView mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTvTitle = (TextView) findViewById(R.id.tvtitle);  //标题加粗
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
