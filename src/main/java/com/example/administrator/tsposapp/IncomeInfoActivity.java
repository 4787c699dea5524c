/*
 * Shows the details of one income record: the caller fills the static mInfo map and sets nType
 * before the activity is created. onCreate binds the header and seven name/value rows, then
 * FreshView fills the rows for the chosen nType and hides the ones it does not use. For nType 4
 * with awardSourceType "1", a worker thread posts the record to a server endpoint and sends the
 * parsed reply to myhandler, which then fills or hides rows 2 and 3 on the main thread. For nType
 * 8, tapping row 1 opens OtherInfoActivity and passes the record's details through that class's
 * static fields.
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

import java.util.HashMap;
import java.util.Map;

public class IncomeInfoActivity extends BaseActivity{


    /**
     * Set to the current instance in onCreate, so it refers to the most recently created detail
     * screen.
     */
    public static IncomeInfoActivity incomeInfoActivity=null;
    /**
     * Shared static record, read in onCreate, in FreshView, on the worker thread and in the row-1
     * click listener. It must hold the record before the activity starts. Every entry is also sent
     * as a request parameter by GetAllotProfitsInfoExtend.
     */
    public static Map<String, String> mInfo = new HashMap<String, String>();
    /**
     * Picks the FreshView branch, 1 to 8. Any other value leaves all seven rows visible and
     * untouched by FreshView.
     */
    public static int nType=0;

    private TextView mTvMoney;
    private TextView mTvType;

    private RelativeLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7;                //各个Layout
    private TextView mTvName1,mTvName2,mTvName3,mTvName4,mTvName5,mTvName6,mTvName7;                    //各个Name
    /**
     * Row i is formed by layout i, mTvName i and mTvValue i. FreshView hides a row through its
     * layout.
     */
    private TextView mTvValue1,mTvValue2,mTvValue3,mTvValue4,mTvValue5,mTvValue6,mTvValue7;

    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before InitToolbar and the findViewById calls below, because they
        // look up views in it.
        setContentView(R.layout.activity_income_info);

        InitToolbar();

        incomeInfoActivity=this;
        dbUtil=new DBUtil();

        mTvMoney = (TextView) findViewById(R.id.tvmoney);
        mTvType = (TextView) findViewById(R.id.tvtype);

        // The header amount uses GetMapValue000, the same helper the nType 8 click uses for
        // sMoney, so both show the same text.
        mTvMoney.setText("￥" + PublicFunction.GetMapValue000(mInfo, "sumMoney"));
        mTvType.setText(PublicFunction.GetMapValue(mInfo, "awardName"));

        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        mTvName1 = (TextView) findViewById(R.id.tvname1);
        mTvValue1 = (TextView) findViewById(R.id.tvvalue1);

        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        mTvName2 = (TextView) findViewById(R.id.tvname2);
        mTvValue2 = (TextView) findViewById(R.id.tvvalue2);

        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        mTvName3 = (TextView) findViewById(R.id.tvname3);
        mTvValue3 = (TextView) findViewById(R.id.tvvalue3);

        layout4 = (RelativeLayout) findViewById(R.id.layout4);
        mTvName4 = (TextView) findViewById(R.id.tvname4);
        mTvValue4 = (TextView) findViewById(R.id.tvvalue4);

        layout5 = (RelativeLayout) findViewById(R.id.layout5);
        mTvName5 = (TextView) findViewById(R.id.tvname5);
        mTvValue5 = (TextView) findViewById(R.id.tvvalue5);

        layout6 = (RelativeLayout) findViewById(R.id.layout6);
        mTvName6 = (TextView) findViewById(R.id.tvname6);
        mTvValue6 = (TextView) findViewById(R.id.tvvalue6);

        layout7 = (RelativeLayout) findViewById(R.id.layout7);
        mTvName7 = (TextView) findViewById(R.id.tvname7);
        mTvValue7 = (TextView) findViewById(R.id.tvvalue7);



        // Must run after every row view above is bound, because each branch writes into them.
        FreshView();

    }

    /**
     * Each branch writes labels and values from mInfo into the leading rows and sets the remaining
     * rows to GONE. For example, nType 2 fills rows 1 to 3 and hides rows 4 to 7. No branch sets a
     * row back to VISIBLE, so a row hidden once stays hidden for the life of this instance.
     */
    private void FreshView() {

        if (nType == 1) {
            // A value of "1" selects the first layout. Any other value takes the else branch.
            if (PublicFunction.GetMapValue(mInfo, "awardSourceType").equals("1")) {
                mTvName1.setText("奖励条件");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardCon"));

                mTvName2.setText("来源商户");
                mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSource"));

                mTvName3.setText("商户所属伙伴");
                // replace removes every literal "---". For example, "A---B" becomes "AB".
                mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardAgentName").replace("---", ""));

                mTvName4.setText("结算方式");
                mTvValue4.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                mTvName5.setText("创建时间");
                mTvValue5.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
            } else {
                mTvName1.setText("奖励条件");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardCon"));

                mTvName2.setText("来源商户");
                // replaceAll takes a regex, but "---" has no special characters, so it removes the
                // same text that replace would.
                mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSource").replaceAll("---", ""));

                mTvName3.setText("机具序列号");
                mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardSn"));

                mTvName4.setText("结算方式");
                mTvValue4.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                mTvName5.setText("创建时间");
                mTvValue5.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
            }
        }

        else if(nType==2)
        {
            mTvName1.setText("激活数量");
            // This row shows a count, so it uses GetMapValue0 rather than GetMapValue.
            mTvValue1.setText(PublicFunction.GetMapValue0(mInfo, "awardPosSum"));

            mTvName2.setText("结算方式");
            mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "payType"));

            mTvName3.setText("创建时间");
            mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
        }

        else if(nType==3)
        {
            if(PublicFunction.GetMapValue(mInfo, "awardSourceType").equals("1"))
            {
                mTvName1.setText("来源商户");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "tenantName"));

                mTvName2.setText("商户所属伙伴");
                mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSource").replace("---", ""));

                mTvName3.setText("结算方式");
                mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                mTvName4.setText("创建时间");
                mTvValue4.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
            }
            else
            {
                mTvName1.setText("来源商户");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardSource"));

                mTvName2.setText("来源机具序列号");
                mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSn"));

                mTvName3.setText("结算方式");
                mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                mTvName4.setText("创建时间");
                mTvValue4.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
            }

        }

        else if(nType==4)
        {
            // Rows 2 and 3 get only their labels in this branch. Their values come later from
            // myhandler, or the rows are hidden there.
            if(PublicFunction.GetMapValue(mInfo, "awardSourceType").equals("1"))
            {
                // Runs on a worker thread. Its result reaches myhandler as a queued message, so
                // the handler runs only after FreshView and onCreate return. Rows 2 and 3 get
                // their values there.
                new Thread() {
                    public void run() {
                        GetAllotProfitsInfoExtend();
                    }
                }.start();

                mTvName1.setText("来源伙伴");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardSource").replace("---", ""));

                mTvName2.setText("伙伴服务费等级");

                mTvName3.setText("服务费差额");

                mTvName4.setText("交易金额");
                // The currency sign is put in front of the stored value as it stands. No
                // formatting is applied.
                mTvValue4.setText("￥" + PublicFunction.GetMapValue(mInfo, "tradeSum"));

                mTvName5.setText("手续费");
                mTvValue5.setText("￥" + PublicFunction.GetMapValue(mInfo, "tradeFee"));

                mTvName6.setText("结算方式");
                mTvValue6.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                // This layout uses all seven rows, so none of them are hidden.
                mTvName7.setText("创建时间");
                mTvValue7.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));
            }
            else
            {
                mTvName1.setText("来源商户");
                mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardSource"));

                mTvName2.setText("机具SN号");
                mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSn"));

                mTvName3.setText("交易类型");
                mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "tradeType"));

                mTvName4.setText("交易金额");
                mTvValue4.setText("￥"+PublicFunction.GetMapValue(mInfo, "tradeSum"));

                mTvName5.setText("手续费");
                mTvValue5.setText("￥"+PublicFunction.GetMapValue(mInfo,"tradeFee"));

                mTvName6.setText("结算方式");
                mTvValue6.setText(PublicFunction.GetMapValue(mInfo, "payType"));

                mTvName7.setText("创建时间");
                mTvValue7.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));
            }
        }

        else if(nType==5)
        {
            mTvName1.setText("兑换券编号");
            mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "voucherId"));

            mTvName2.setText("来源机具SN号");
            mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "awardSn"));

            mTvName3.setText("来源商户");
            mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardSource"));

            mTvName4.setText("结算方式");
            mTvValue4.setText(PublicFunction.GetMapValue(mInfo, "payType"));

            mTvName5.setText("创建时间");
            mTvValue5.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
        }

        else if(nType==6)
        {
            mTvName1.setText("来源伙伴");
            mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardSource").replace("---", ""));

            mTvName2.setText("结算方式");
            mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "payType"));

            mTvName3.setText("创建时间");
            mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
        }

        else if(nType==7)
        {
            mTvName1.setText("来源伙伴");
            mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "awardSource").replace("---", ""));

            mTvName2.setText("结算方式");
            mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "payType"));

            mTvName3.setText("创建时间");
            mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
        }
        else if(nType==8)
        {
            mTvName1.setText("奖励项目");
            mTvValue1.setText(PublicFunction.GetMapValue(mInfo, "activityName"));
            // Only nType 8 makes row 1 clickable.
            layout1.setOnClickListener(new View.OnClickListener() {   //奖励项目 -> 奖励详情
                @Override
                public void onClick(View v) {
                    // OtherInfoActivity receives its data through these static fields, so they
                    // must be set before startActivity.
                    OtherInfoActivity.sName = PublicFunction.GetMapValue(mInfo, "activityName");
                    OtherInfoActivity.sRule = PublicFunction.GetMapValue(mInfo, "activityRule");
                    OtherInfoActivity.sMoney = "￥" + PublicFunction.GetMapValue000(mInfo, "sumMoney");
                    OtherInfoActivity.sReason = PublicFunction.GetMapValue(mInfo, "activityReason");
                    startActivity(new Intent(IncomeInfoActivity.this, OtherInfoActivity.class));
                }
            });

            mTvName2.setText("结算方式");
            mTvValue2.setText(PublicFunction.GetMapValue(mInfo, "payType"));

            mTvName3.setText("创建时间");
            mTvValue3.setText(PublicFunction.GetMapValue(mInfo, "awardDateTime"));

            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
        }




    }

    //查询该笔分润服务费等级
    private void GetAllotProfitsInfoExtend()
    {
        // The four fixed keys go in first and the mInfo entries are copied in after them. A record
        // key with the same name, for example "agent", therefore overwrites the fixed value.
        Map<String, Object> pDic = new HashMap<String, Object>();
        pDic.put("productType", Global.CurCompanyType);
        pDic.put("flag", "android");
        pDic.put("agent", Global.Agent);
        pDic.put("queryType","all");

        for(Map.Entry<String, String> dic : mInfo.entrySet())
        {
            pDic.put(dic.getKey().toString(), dic.getValue().toString());
        }

        // The reply is used right away, so this call blocks its thread until the response comes
        // back.
        String jHttpResult= HttpUtils.Post(pDic,"wallet/allotProfitsInfoExtend");
        // The reply is parsed into a map. Only a code of exactly "0" takes the success path, and
        // the nested "data" JSON is parsed into its own map.
        Map<String, String> jResult = PublicFunction.JsonToMap(jHttpResult);
        String strcode=PublicFunction.GetMapValue(jResult, "code");
        String msg=PublicFunction.GetMapValue(jResult, "msg");
        Map<String, String> jdata = PublicFunction.JsonToMap(PublicFunction.GetMapValue(jResult, "data"));

        // Message code 0x211 carries the data map and 0x212 carries the server message text.
        // myhandler switches on these two codes.
        Message mMessage= new Message();
        if (strcode.equals("0"))
        {
            mMessage.what = 0x211;
            mMessage.obj=jdata;
        }
        else
        {
            mMessage.what = 0x212;
            mMessage.obj=msg;
        }
        // Hands the result from the worker thread to the main thread, where the row views may be
        // changed.
        myhandler.sendMessage(mMessage);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field
     * initializer runs while the activity is being constructed, so handleMessage runs on that
     * thread's looper.
     */
    public Handler myhandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case 0x211:
                {
                    // The cast matches what GetAllotProfitsInfoExtend puts in obj for code 0x211.
                    Map<String, String> dic=(Map<String, String> )msg.obj;

                    String awardAgentStep=PublicFunction.GetMapValue(dic, "awardAgentStep");
                    String awardAgentPeriod=PublicFunction.GetMapValue(dic, "awardAgentPeriod");
                    // An empty value hides the whole row, so the label is not shown next to a
                    // blank value.
                    if(awardAgentStep.isEmpty())
                        layout2.setVisibility(View.GONE);
                    else
                        mTvValue2.setText(awardAgentStep);

                    if(awardAgentPeriod.isEmpty())
                        layout3.setVisibility(View.GONE);
                    else
                        mTvValue3.setText(awardAgentPeriod);

                    break;
                }

                case 0x212:
                {
                    // On failure both rows are hidden. The message text in msg.obj is not shown.
                    layout2.setVisibility(View.GONE);
                    layout3.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    /**
     * Makes room for the status bar by adding its height both to the toolbar's top padding and to
     * its height. For example, a 56px toolbar with a 24px status bar becomes 80px, and its content
     * starts 24px down.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int nHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, nHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += nHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        TextView mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one.
                finish();
            }
        });

        TextView mTvTitle = (TextView) findViewById(R.id.tvtitle);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

}
