/*
 * Shows the signup page. On creation it sets up a toolbar that extends under the status bar,
 * rewrites the three rule texts through PublicFunction.toDBC, and wires the signup button, which
 * only shows a toast.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SignupActivity extends BaseActivity
{
    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        dbUtil = new DBUtil();

        InitToolbar();

        FreshText();

        TextView tv = (TextView) findViewById(R.id.butsignup);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PublicFunction.showToast(SignupActivity.this,"报名",true);
            }
        });
    }

    /**
     * Each rule TextView's text from the layout is read, passed through PublicFunction.toDBC and
     * written back once per creation of the activity.
     */
    private void FreshText()
    {
        TextView tv = (TextView)findViewById(R.id.rule1);
        tv.setText(PublicFunction.toDBC(tv.getText().toString()));

        tv = (TextView)findViewById(R.id.rule2);
        tv.setText(PublicFunction.toDBC(tv.getText().toString()));

        tv = (TextView)findViewById(R.id.rule3);
        tv.setText(PublicFunction.toDBC(tv.getText().toString()));
    }

    public void InitToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        // 获取状态栏高度
        final int statusBarHeight = PublicFunction.getStatusBarHeight(this);

        // toolbar上方留白，使toolbar高度增加
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        // 调整toolbar高度，使其刚好为其本身基本高度
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The layout must give the toolbar a fixed pixel height. The status-bar height is added so
        // the area below the padding keeps its size: for example, 168 + 72 gives 240 px, with the
        // top 72 taken by padding.
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }
}
