/*
 * Shows one month's income: a total and a list of per-award amounts. onCreate sets up the toolbar,
 * binds the views and calls GetData. GetData starts a worker thread that posts the agent, product
 * type and the month held in sDate to the wallet month-info endpoint. The parsed reply goes back
 * through myhandler, which runs on the main thread and fills in the date, the total and the list
 * rows. sDate is static, so it must be set before this screen opens.
 */
package com.example.administrator.tsposapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalIncomeInfoActivity extends BaseActivity {

    /**
     * Shared across instances: sent as the "month" field and shown as the date header. It defaults
     * to empty, so an unset value posts an empty month.
     */
    public static String sDate = "";

    private TextView mTvDate;
    private TextView mTvTotal;
    private ListView listView;

    /**
     * Rows parsed from the reply's monthListInfo, each read for awardName and sumMoney. Replaced
     * on every successful reply.
     */
    List<Map<String, String>> listIncome;

    /**
     * Points at the most recently created instance, set in onCreate, so other code can reach this
     * screen.
     */
    public static TotalIncomeInfoActivity totalIncomeInfoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_income_info);

        InitToolbar();

        totalIncomeInfoActivity=this;

        mTvDate=(TextView)findViewById(R.id.tvdate);
        mTvTotal=(TextView)findViewById(R.id.tvtotal);
        listView=(ListView)findViewById(R.id.listincome);
        GetData();
    }

    /**
     * The HTTP post runs on a new thread because Android forbids network calls on the main thread.
     * Each call starts its own thread, so calling it again refetches and redraws.
     */
    public void GetData() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                GetCountMoneyInfo();
            }
        };
        thread.start();
    }

    /**
     * Runs on the worker thread and touches no views. Results reach the UI only through myhandler,
     * because views may be changed only on the main thread.
     */
    private void GetCountMoneyInfo() {
        Map<String, Object> mapPost = new HashMap<>();

        mapPost.put("productType", Global.CurCompanyType);
        mapPost.put("flag", "android");
        mapPost.put("agent", Global.Agent);
        mapPost.put("month", sDate);

        String replyContent = HttpUtils.Post(mapPost, "wallet/walletMonthInfo");

        Map<String, String> mapReply = PublicFunction.JsonToMap(replyContent);
        String sCode = PublicFunction.GetMapValue(mapReply, "code");
        String sData = PublicFunction.GetMapValue(mapReply, "data");
        // The "data" field is itself a JSON string, so it is parsed a second time into the map the
        // handler reads.
        Map<String, String> mapInfo = PublicFunction.JsonToMap(sData);

        Message msg = new Message();
        // Only code "0" counts as success and carries the data map. Any other code sends 0x212
        // with no payload; the handler has no case for it, so the screen keeps what it showed.
        if (sCode.equals("0")) {
            msg.what = 0x211;
            msg.obj = mapInfo;
        } else {
            msg.what = 0x212;
        }
        myhandler.sendMessage(msg);
    }

    public Handler myhandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x211:
                    Map<String, String> mapInfo = (Map<String, String>) msg.obj;

                    mTvDate.setText(sDate);
                    mTvTotal.setText("￥" + PublicFunction.GetMapValue000(mapInfo, "totalSum"));

                    // monthListInfo is a nested JSON string that is converted into the row list
                    // used by InitList.
                    String sInfo = PublicFunction.GetMapValue(mapInfo, "monthListInfo");
                    listIncome = PublicFunction.JsonDataToListMap(sInfo);

                    InitList();
                    break;
            }
        }
    };

    /**
     * Builds the list in two passes. First it pulls the name and the yuan-prefixed amount into
     * parallel arrays. Then it turns each index into a map keyed by the adapter's from-names,
     * which are bound in order to textname and textmoney. For example, two entries give two rows;
     * an empty list gives an adapter with no rows.
     */
    private void InitList() {

        String[] name = new String[listIncome.size()];
        String[] money = new String[listIncome.size()];

        int i = 0;
        for (i = 0; i < listIncome.size(); i++) {
            Map<String, String> map = listIncome.get(i);
            name[i] = PublicFunction.GetMapValue(map, "awardName");
            money[i] = "￥" + PublicFunction.GetMapValue000(map, "sumMoney");
        }

        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        for (i = 0; i < name.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("textName", name[i]);
            map.put("textMoney", money[i]);
            listData.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData, R.layout.layoutincomeinfo, new String[]{"textName", "textMoney"}, new int[]{R.id.textname, R.id.textmoney});
        listView.setAdapter(simpleAdapter);
    }

    /**
     * Adds the status-bar height both as top padding and to the toolbar height, so the content
     * area keeps its size while the bar extends under the status bar. For example, a height of 56
     * with a status bar of 24 becomes 80 with 24 padding. The back label closes this screen.
     */
    public void InitToolbar() {

        Toolbar toolbar=(Toolbar)findViewById(R.id.layouttoolbar);

        int nStatusHeight=PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0,nStatusHeight,0,0);
        ViewGroup.LayoutParams layoutParams=toolbar.getLayoutParams();
        layoutParams.height=layoutParams.height+nStatusHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        TextView tvBack=(TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle=(TextView)findViewById(R.id.tvtitle);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

}
