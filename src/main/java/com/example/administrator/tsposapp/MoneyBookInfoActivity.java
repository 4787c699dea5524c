/*
 * Shows the details of one withdrawal record held in the static mapInfo, which must be filled
 * before the activity starts, since onCreate reads it once through FreshView and never again.
 * FreshView turns each raw string into display text: it masks the account number, maps the deal
 * type code to a label, derives the fee as bill minus account, and rewrites the date into Chinese
 * unit form.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MoneyBookInfoActivity extends BaseActivity {

    /**
     * Set at the end of onCreate, only after FreshView has filled every view.
     */
    public static MoneyBookInfoActivity moneyBookInfoActivity;
    public static Map<String,String> mapInfo=new HashMap<String,String>();

    private TextView mTvName;
    private TextView mTvBankNum;
    private TextView mTvBookType;
    private TextView mTvMoney;
    private TextView mTvFee;
    private TextView mTvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_book_info);
        InitToolbar();

        mTvName=(TextView)findViewById(R.id.name);
        mTvBankNum=(TextView)findViewById(R.id.banknum);
        mTvBookType=(TextView)findViewById(R.id.booktype);
        mTvMoney=(TextView)findViewById(R.id.money);
        mTvFee=(TextView)findViewById(R.id.fee);
        mTvDate=(TextView)findViewById(R.id.date);
        FreshView();
        moneyBookInfoActivity=this;
    }
    private void FreshView()
    {
        String name=PublicFunction.GetMapValue(mapInfo,"companyName");
        mTvName.setText(name);
        String zfb=PublicFunction.GetMapValue(mapInfo,"zfb");
        // Spaces are stripped first, so the 4 and 4 passed to GetStarString count characters of
        // the number itself and not separators.
        zfb=zfb.replaceAll(" ","");
        zfb=PublicFunction.GetStarString(zfb,4,4);
        zfb=PublicFunction.ChangeBankNum(zfb);
        mTvBankNum.setText(zfb);
        String dealType=PublicFunction.GetMapValue(mapInfo,"dealType");
        // Only the codes "1" and "2" get their own labels; any other value, including an unknown
        // code, gets the generic label.
        if(dealType.equals("1")){
            mTvBookType.setText("日结服务费奖励提现");
        }
        else if(dealType.equals("2")){
            mTvBookType.setText("日结激活奖励提现");
        }
        else{
            mTvBookType.setText("奖励提现");
        }
        String bill=PublicFunction.GetMapValue(mapInfo,"bill");
        // bill and account must be numeric text, since Double.parseDouble throws
        // NumberFormatException otherwise and onCreate would not finish.
        Double money=Double.parseDouble(bill);
        mTvMoney.setText("￥"+ Global.gformat.format(money));

        String account=PublicFunction.GetMapValue(mapInfo,"account");
        Double accountMoney=Double.parseDouble(account);
        // The fee is derived rather than read, e.g. bill "100" and account "98" give a fee of 2,
        // shown through Global.gformat.
        Double fee=money-accountMoney;
        mTvFee.setText("￥"+ Global.gformat.format(fee));

        String date=PublicFunction.GetMapValue(mapInfo,"date");
        // Each replaceFirst swaps only the next remaining separator, so the order of these calls
        // matters: a value shaped "yyyy-MM-dd HH:mm:ss" becomes "yyyy年MM月dd日 HH时mm分ss秒".
        date=date.replaceFirst("-","年");
        date=date.replaceFirst("-","月");
        date=date.replaceFirst(" ","日 ");
        date=date.replaceFirst(":","时");
        date=date.replaceFirst(":","分")+"秒";
        mTvDate.setText(date);
    }

    public void InitToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.layouttoolbar);
        int height=PublicFunction.getStatusBarHeight(this);
        // Top padding and height both grow by the status bar height, so the toolbar reaches under
        // the status bar while its content keeps its original height below it.
        toolbar.setPadding(0,height,0,0);
        ViewGroup.LayoutParams params=toolbar.getLayoutParams();
        params.height+=height;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        TextView tvBack=(TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
