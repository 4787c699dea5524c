/*
 * Shows four text values passed in through the static sName, sRule, sMoney and sReason, which the
 * caller sets before starting this activity. onCreate sets up the toolbar and bolds the four title
 * labels. It then runs each value through PublicFunction.toDBC, writes the result back into the
 * same static field and displays it. Both reason rows are hidden when the reason is empty.
 */
package com.example.administrator.tsposapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OtherInfoActivity extends BaseActivity {
    /**
     * Inputs are static so a caller can set them before startActivity; each keeps its last value
     * until overwritten.
     */
    public static String sName = "";
    public static String sRule = "";
    public static String sMoney = "";
    public static String sReason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);

        this.InitToolbar();

        TextView mTvTitle1 = (TextView) findViewById(R.id.tvtitle1);
        TextView mTvTitle2 = (TextView) findViewById(R.id.tvtitle2);
        TextView mTvTitle3 = (TextView) findViewById(R.id.tvtitle3);
        TextView mTvTitle4 = (TextView) findViewById(R.id.tvtitle4);
        mTvTitle1.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTitle2.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTitle3.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTitle4.setTypeface(Typeface.DEFAULT_BOLD);

        TextView mTvName = (TextView) findViewById(R.id.othername);
        // Writing the converted text back means the static holds the converted form after this
        // screen opens, so a later open converts that form again.
        sName = PublicFunction.toDBC(sName);
        mTvName.setText(sName);
        TextView mTvRule = (TextView) findViewById(R.id.otherrule);
        sRule = PublicFunction.toDBC(sRule);
        mTvRule.setText(sRule);
        TextView mTvMoney = (TextView) findViewById(R.id.othermoney);
        sMoney = PublicFunction.toDBC(sMoney);
        mTvMoney.setText(sMoney);
        TextView mTvReason = (TextView) findViewById(R.id.otherreason);
        sReason = PublicFunction.toDBC(sReason);
        mTvReason.setText(sReason);

        // The test runs after conversion, so it checks the converted reason.
        if (sReason.isEmpty()) {
            RelativeLayout layoutReason1 = (RelativeLayout) findViewById(R.id.layoutreason1);
            RelativeLayout layoutReason2 = (RelativeLayout) findViewById(R.id.layoutreason2);
            layoutReason1.setVisibility(View.GONE);
            layoutReason2.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the status bar height to both the toolbar's top padding and its height, then makes the
     * back label finish this screen.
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
                OtherInfoActivity.this.finish();
            }
        });
    }

}
