/*
 * Lists monthly income totals between a start month and an end month. onCreate sets the default
 * range from three months before now to the current month, loads once, and attaches TextWatchers
 * so that any later change to either month reloads. The month picker from initScrollDialog writes
 * the chosen month into the tapped TextView. That setText triggers GetData, which clears
 * listIncome and calls WalletMonthSum on a worker thread. The result comes back to myhandler as
 * code 529 or 530, myhandler fills the summary texts and listIncome, and InitList binds a fresh
 * TotalIncomeAdapter.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalIncomeActivity extends BaseActivity {
    public static TotalIncomeActivity totalIncomeActivity;
    private TextView mTvDateStart;
    private TextView mTvDateEnd;
    private TextView mTvCount;
    private TextView mTvMoney;
    private ListView listView;
    /**
     * Holds the rows for the current range. GetData and myhandler change it, and both run on the
     * main thread.
     */
    List<Map<String, String>> listIncome;
    /**
     * Replaced by initScrollDialog on each tap of a month field, so it always refers to the last
     * dialog built.
     */
    private Dialog mScrollDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_income);
        InitToolbar();
        mTvDateStart = findViewById(R.id.datestart);
        // Parses the current text as yyyy-MM to preset the wheels. If parsing fails, year and
        // month stay 0 and are passed on as they are.
        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sDate = mTvDateStart.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                SimpleDateFormat y = new SimpleDateFormat("yyyy");
                SimpleDateFormat m = new SimpleDateFormat("MM");
                Date d;
                String sYear = "";
                String sMonth = "";
                int nYear = 0;
                int nMonth = 0;
                try {
                    d = sdf.parse(sDate);
                    sYear = y.format(d);// 当前年份
                    sMonth = m.format(d);// 当前月份
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                } catch (Exception e) {

                }
                // Builds the dialog aimed at the start field. The confirm button writes into that
                // field, which fires its watcher.
                initScrollDialog(nYear,nMonth,mTvDateStart,"起始时间");
                mScrollDialog.show();
            }
        });
        mTvDateEnd = findViewById(R.id.dateend);
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sDate = mTvDateEnd.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                SimpleDateFormat y = new SimpleDateFormat("yyyy");
                SimpleDateFormat m = new SimpleDateFormat("MM");
                Date d;
                String sYear = "";
                String sMonth = "";
                int nYear = 0;
                int nMonth = 0;
                try {
                    d = sdf.parse(sDate);
                    sYear = y.format(d);// 当前年份
                    sMonth = m.format(d);// 当前月份
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                } catch (Exception e) {

                }
                // The same flow for the end field, with its own title.
                initScrollDialog(nYear,nMonth,mTvDateEnd,"结束时间");
                mScrollDialog.show();
            }
        });
        //获取到3月前的时间
        Calendar curr = Calendar.getInstance();
        // Calendar.add rolls the year when needed: month 5 becomes month 2, and month 2 becomes
        // month 11 of the year before.
        curr.add(Calendar.MONTH,-3);//月减3
        Date dbefore = curr.getTime();
        Date dnow = Calendar.getInstance().getTime();//当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String sbefore="";
        String snow="";
        try {
            sbefore = sdf.format(dbefore);
            snow  = sdf.format(dnow);
        } catch (Exception e) {

        }
        // Both texts are set before the watchers are attached, so this doesn't start a load. The
        // first load comes from the explicit GetData at the end of onCreate.
        mTvDateStart.setText(sbefore);
        mTvDateEnd.setText(snow);
        // Every text change on the start field reloads. Confirming the picker always calls
        // setText, so choosing the same month again still reloads.
        mTvDateStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GetData();
            }
        });
        // The same reload trigger for the end field.
        mTvDateEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GetData();
            }
        });
        mTvCount = findViewById(R.id.totalCount);
        mTvMoney = findViewById(R.id.totalmoney);
        listIncome =  new ArrayList<Map<String, String>>();
        listView = findViewById(R.id.listincome);

        // The initial load, needed because the default texts were set before the watchers existed.
        GetData();

    }

    /**
     * Clears the old rows on the main thread before the request. The handler puts in the new rows
     * when the result arrives.
     */
    public void GetData() {
        listIncome.clear();
        new Thread() {
            public void run() {
                // Reads both month texts inside the worker thread, at run time rather than when
                // GetData is called.
                String sBeginDate = mTvDateStart.getText().toString();
                String sEndDate = mTvDateEnd.getText().toString();
                WalletMonthSum(sBeginDate,sEndDate);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. It posts the product type, the flag "android", Global.Agent and
     * the month range to wallet/walletMonthSum. A code of "0" sends 529 with the parsed data map,
     * and any other code sends 530 with no object.
     */
    private void WalletMonthSum(String beginMonth, String endMonth) {
        Map<String, Object> map = new HashMap<>();
        map.put("productType", Global.CurCompanyType);
        map.put("flag", "android");
        map.put("agent", Global.Agent);
        map.put("startMonth",beginMonth);
        map.put("endMonth",endMonth);
        String sRet = HttpUtils.Post(map, "wallet/walletMonthSum");
        Map<String, String> mapRet = PublicFunction.JsonToMap(sRet);
        String sCode = PublicFunction.GetMapValue(mapRet, "code");
        String sData = PublicFunction.GetMapValue(mapRet, "data");
        Map<String, String> mapData = PublicFunction.JsonToMap(sData);
        Message message = new Message();
        if (sCode.equals("0")) {
            message.what = 529;
            message.obj = mapData;
        } else {
            message.what = 530;
        }
        // Hands the result to the main thread, where myhandler changes the views and listIncome.
        myhandler.sendMessage(message);
    }

    /**
     * Built during activity construction on the main thread, so its messages run on the main
     * looper.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces listIncome's rows, so two reloads under way at once don't show them
                // twice.
                case 529:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    listIncome.clear();
                    // The count comes through GetMapValue0 and the sum through GetMapValue000,
                    // then each is wrapped in its display text.
                    mTvCount.setText("共" + PublicFunction.GetMapValue0(map,"totalCount") +"笔");
                    mTvMoney.setText("总计：￥" + PublicFunction.GetMapValue000(map,"totalSum"));
                    // The awardMonthListInfo JSON is parsed into row maps, which the adapter reads
                    // through the keys nowMonth and sumMoney.
                    List<Map<String, String>> listUse = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(map, "awardMonthListInfo"));
                    for (int k = 0;k < listUse.size(); k++) {
                        listIncome.add(listUse.get(k));
                    }
                    InitList();
                    break;
                // Resets both summary texts to zero and empties the list, so InitList shows the
                // empty layout.
                case 530:
                    mTvCount.setText("共" + 0 +"笔");
                    mTvMoney.setText("总计：￥0.00");
                    listIncome.clear();
                    InitList();
                    break;
            }
        }
    };

    /**
     * Applies the same status-bar padding as the other screens and makes the title bold. The title
     * text comes from the layout.
     */
    public void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        TextView back = findViewById(R.id.tvback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TotalIncomeActivity.this.finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tvtitle);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Copies listIncome into a new list for the adapter, so the later clear in GetData doesn't
     * empty the rows on screen before new data arrives. It builds a new adapter on each load.
     */
    private void InitList() {
        List listData = new ArrayList();
        for(int i = 0;i < listIncome.size();i++) {
            listData.add(listIncome.get(i));
        }
        TotalIncomeAdapter totalIncomeAdapter = new TotalIncomeAdapter(this, R.layout.layouttotalincome, listData);
        listView.setAdapter(totalIncomeAdapter);
        RelativeLayout layoutEmpty = findViewById(R.id.layoutempty);
        // Shows either the list or layoutempty, never both.
        if(listIncome.isEmpty()) {
            listView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a bottom-anchored dialog with year and month wheels preset to nYear and nMonth,
     * titled with sTitle. Confirm writes the pick into m_TvValue and close only dismisses.
     */
    public void initScrollDialog(int nYear, int nMonth,TextView m_TvValue,String sTitle) {
        mScrollDialog = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        mScrollDialog.setCancelable(true); // 设置点击Dialog按返回键关闭Dialog
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 显示在底部
        window.setWindowAnimations(R.style.share_animation); // 添加动画
        View view = View.inflate(this, R.layout.layoutmonthpick, null);
        final WheelYearPicker pickerY = view.findViewById(R.id.wheelpickeryear);
        pickerY.setSelectedYear(nYear);
        final WheelMonthPicker pickerM = view.findViewById(R.id.wheelpickermonth);
        pickerM.setSelectedMonth(nMonth);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog != null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }

            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nYearValue = pickerY.getCurrentYear();
                int nMonthValue = pickerM.getCurrentMonth();
                // Month values below 10 get a leading zero, so month 7 gives "-07" and month 12
                // gives "-12". This matches the yyyy-MM format parsed on the next open.
                String sDate = String.valueOf(nYearValue) + "-" + String.valueOf(nMonthValue);
                if (nMonthValue < 10) {
                    sDate = String.valueOf(nYearValue) + "-0" + String.valueOf(nMonthValue);
                }
                // This setText fires the field's TextWatcher, which reloads the data.
                m_TvValue.setText(sDate);
                mScrollDialog.dismiss();
            }
        });
        TextView tvTitile = view.findViewById(R.id.title);
        tvTitile.setText("请选择"+sTitle);
        // The content view is set before setLayout so the layout applies to the inflated picker
        // view.
        window.setContentView(view);
        // A full-width dialog sized to its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
