/*
 * Screen shown after a failed withdrawal. The return button and the back text finish both this
 * screen and GetMoneyActivity through its static reference, landing on the screen before
 * withdrawal, while the retry button finishes only this screen and goes back to the withdrawal
 * form.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GetMoneyFailActivity extends BaseActivity {

    private TextView mTvBack;

    private Button mButReturn;
    private Button mButGetMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money_fail);
        InitToolbar();

        // 返回
        mButReturn = (Button) findViewById(R.id.butreturn);
        mButReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the withdrawal screen first, so closing this one does not reveal it.
                GetMoneyActivity.getMoneyActivity.finish();

                finish();
            }
        });

        mButGetMoney = (Button) findViewById(R.id.butgetmoney);
        mButGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this screen closes; the withdrawal screen below is already reloading its
                // balance.
                finish();
            }
        });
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
                GetMoneyActivity.getMoneyActivity.finish();

                finish();
            }
        });
    }
}
