/*
 * Screen shown after a successful withdrawal. It shows data the 531 handler of GetMoneyActivity
 * writes into its static fields before starting it: the returned map, the amount and the reward
 * type. InitView runs once from onCreate and fills in name, card number, type label, amount, fee
 * and today's date. The confirm button and the back text both finish this screen and
 * GetMoneyActivity together, so the user lands on the screen before withdrawal.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetMoneySuccessActivity extends BaseActivity {

    private TextView mTvBack;

    private Button mButEnter;

    private TextView mTvName,mTvBankId,mTvType,mTvMoney,mTvFee,mTvDate;

    /**
     * Set in onCreate; the 531 handler writes the static fields below through this reference.
     */
    public static GetMoneySuccessActivity getMoneySuccessActivity;
    /**
     * Written before this screen starts; keys read here are cardName and bankId.
     */
    public static Map<String,String> mProve = new HashMap<String,String>();  // 返回信息

    /**
     * The amount string as typed; it must parse as a double or InitView throws.
     */
    public static String sMoney = "0.00";
    public static String sCashType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money_success);
        InitToolbar();

        getMoneySuccessActivity = GetMoneySuccessActivity.this;

        mTvName = (TextView) findViewById(R.id.name);
        mTvBankId = (TextView) findViewById(R.id.banknum);
        mTvType = (TextView) findViewById(R.id.moneytype);
        mTvMoney = (TextView) findViewById(R.id.getmoney);
        mTvFee = (TextView) findViewById(R.id.fee);
        mTvDate = (TextView) findViewById(R.id.getmoneydate);

        mButEnter = (Button) findViewById(R.id.butenter);
        mButEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetMoneyActivity.getMoneyActivity.finish();

                finish();
            }
        });

        InitView();
    }

    // 初始化信息
    private void InitView()
    {
        String sName = PublicFunction.GetMapValue(mProve,"cardName");   // 姓名
        String sBankId = PublicFunction.GetMapValue(mProve,"bankId");   // 银行卡号

        mTvName.setText(sName);
        // Shown as returned, without the masking and grouping ChangeBankId applies on the
        // withdrawal screen.
        mTvBankId.setText(sBankId);

        if (sCashType.equals("activeStand"))
        {mTvType.setText("日结激活奖励提现");}
        else if (sCashType.equals("teamAward"))
        {mTvType.setText("团队阶梯激活奖励提现");}
        else if (sCashType.equals("depositAward"))
        {mTvType.setText("押金返现奖励提现");}
        else if (sCashType.equals("allotProfits"))
        {mTvType.setText("日结服务费奖励提现");}
        else if (sCashType.equals("voucher"))
        {mTvType.setText("兑换券变现提现");}
        else if (sCashType.equals("promoteAward"))
        {mTvType.setText("拓新服务奖励提现");}
        else if (sCashType.equals("terminalPos"))
        {mTvType.setText("终端激活奖励提现");}
        else if (sCashType.equals("activityAward"))
        {mTvType.setText("其他奖励提现");}
        else
        {mTvType.setText("奖励提现");}

        mTvMoney.setText("￥" + sMoney);

        // Uses a fixed rate of 0.08 rather than the awardFee and cashMoney rules, so "100" shows
        // 8, formatted by gformat.
        double dFee = 0.08; // 费率

        dFee = Double.parseDouble(sMoney) * dFee;    // 手续费

        String sFee = Global.gformat.format(dFee);  // 转字符串

        mTvFee.setText(sFee);

        Date datecurrent = Calendar.getInstance().getTime();
        // Uses the device's current date at the time the screen opens; the catch leaves the date
        // text empty if formatting throws.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");

        String sDate = "";

        try {
            sDate = formatter.format(datecurrent);
        }
        catch (Exception err)
        {

        }

        mTvDate.setText(sDate);
    }

    public void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.layouttoolbar);

        int statusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        // 返回
        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the withdrawal screen too, so leaving this one goes back past the form.
                GetMoneyActivity.getMoneyActivity.finish();

                finish();
            }
        });
    }
}
