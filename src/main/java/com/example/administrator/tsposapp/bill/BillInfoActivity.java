/*
 * Shows one transaction's details on its own screen, reading the BillInfo from the static mBill
 * field rather than from the launching intent. onCreate inflates the layout and sets up the
 * toolbar first, then checks mBill and fills five text views from it.
 */
package com.example.administrator.tsposapp.bill;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.tsposapp.BaseActivity;
import com.example.administrator.tsposapp.PublicFunction;
import com.example.administrator.tsposapp.R;

/**
 * 显示交易详情界面
 */
public class BillInfoActivity extends BaseActivity {

    /**
     * Must be set before this screen starts; the list adapter sets it when a row is clicked. It is
     * null when the app comes back after its process was killed, and the screen then closes.
     */
    public static BillInfo mBill = null;
    private TextView tvTime,tvBankId,tvMoney,tvType;
    private TextView tvFee;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_info);
        InitToolbar();
        // finish() alone does not stop onCreate, so the return is what keeps the field reads below
        // from running on a null bill.
        if (mBill == null) {
            finish();
            return;
        }
        tvMoney = (TextView)findViewById(R.id.tvmoney);
        tvType = (TextView)findViewById(R.id.tvtype);
        tvFee = (TextView)findViewById(R.id.tvfee);
        tvBankId = (TextView)findViewById(R.id.tvbank);
        tvTime = (TextView)findViewById(R.id.tvtime);
        // Amount and fee get a yuan sign prefix; the card number is passed through
        // PublicFunction.GetStarString with 6 and 4 instead of being shown as stored.
        tvMoney.setText("￥"+mBill.money);
        tvType.setText(mBill.mType);
        tvFee.setText("￥"+mBill.fee);
        tvBankId.setText(PublicFunction.GetStarString(mBill.mBankId,6,4));
        tvTime.setText(mBill.dateTime);
    }

    /**
     * 初始化操作条
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        /** 根据机型获取status bar高度 */
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        /** 设置ToolBar到状态栏的距离 完成沉浸式状态栏 */
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        /** 根据机型获取status bar高度来适配子类view高度 自适应不同机型 */
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The toolbar grows by the status bar height so its content, pushed down by the top
        // padding set above, keeps its original height; for example a 56 px bar under a 24 px
        // status bar becomes 80 px.
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        /** 返回按钮 */
        TextView tvReturn = (TextView)findViewById(R.id.tvback);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /** 设置字体加粗 */
        TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
