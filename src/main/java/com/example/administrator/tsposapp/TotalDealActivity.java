/*
 * Shows one agent's or tenant's deal figures for one date, split into rows by method, either as
 * money with a total or as counts. The caller sets the static fields nType, sAgentId, sTenantId
 * and sDate before the activity starts, because onCreate reads them right away. onCreate formats
 * the date and sets whether the total row shows, then GetData runs a DBUtil query on a worker
 * thread with myhandler as its callback. myhandler runs on the main thread, passes any returned
 * list to InitList, and closes the loading dialog that GetData opened.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalDealActivity extends BaseActivity {
    /**
     * nType chooses the query in GetData, the value format in InitList, the title in InitToolbar
     * and whether the total row shows. Types 1 and 4 are money and types 2, 3, 5 and 6 are counts.
     */
    public static int nType = 0;    //1：总交易额  2.总交易笔数
    /**
     * Points to the newest instance, assigned in onCreate.
     */
    public static TotalDealActivity totalDealActivity;
    /**
     * sAgentId is used for types 1 to 3 and sTenantId for types 4 to 6. Both are compared with
     * Global.Agent to choose the scope string.
     */
    public static String sAgentId = "";
    /**
     * sDate is passed to DBUtil unchanged. Only its displayed form is reformatted in onCreate.
     */
    public static String sDate = "";
    public static String sTenantId = "";
    private TextView mTvTitle;
    private TextView mTvBack;
    private TextView mTvDate;
    private TextView mTvTotal;
    private RelativeLayout layoutDate;
    private RelativeLayout layoutTotal;
    private ListView listView;
    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_deal);
        InitToolbar();
        // Sets the static instance before any query starts.
        totalDealActivity = this;
        dbUtil = new DBUtil();
        mTvDate = findViewById(R.id.textdate);
        // An 8-character sDate is shown as 4-2-2 groups joined by hyphens and a 6-character one as
        // 4-2. Any other length, including the default empty string, is shown as is.
        if (sDate.length() == 8) {
            String sDealTime = sDate.substring(0, 4) + "-" + sDate.substring(4, 6) + "-" + sDate.substring(6, 8);
            mTvDate.setText(sDealTime);
        } else if (sDate.length() == 6) {
            String sDealTime = sDate.substring(0, 4) + "-" + sDate.substring(4, 6);
            mTvDate.setText(sDealTime);
        } else {
            mTvDate.setText(sDate);
        }
        mTvTotal = findViewById(R.id.texttotaldeal);
        layoutDate = findViewById(R.id.layoutdate);
        layoutTotal = findViewById(R.id.layouttotal);
        listView = findViewById(R.id.listdeal);
        // Must run after layoutTotal is looked up, or it would call into a null view.
        FreshActivity();
        // Runs last so every view InitList uses is already bound.
        GetData();
    }

    public void GetData() {
        // Opened on the main thread. Every message code myhandler handles closes it.
        LoadingUtil.Loading_show(TotalDealActivity.this);
        // The DBUtil call runs off the main thread and gets myhandler, so the results reach the
        // views through the main looper.
        new  Thread() {

            public void run () {
                // Types 1 to 3 query by sAgentId and types 4 to 6 by sTenantId. When the id equals
                // Global.Agent, the scope passed is "parent", else "agent".
                if(nType==1) {
                    if (sAgentId.equals(Global.Agent)) {
                        dbUtil.GetTotalDealMoney(sAgentId,sDate,"parent", myhandler);
                    } else {
                        dbUtil.GetTotalDealMoney(sAgentId,sDate,"agent", myhandler);
                    }
                } else if (nType==2) {
                    if (sAgentId.equals(Global.Agent)) {
                        dbUtil.GetTotalDealCount(sAgentId,sDate ,"parent", myhandler);
                    } else {
                        dbUtil.GetTotalDealCount(sAgentId,sDate ,"agent", myhandler);
                    }
                } else if (nType==3) {
                    if (sAgentId.equals(Global.Agent)) {
                        dbUtil.GetTotalDealCount(sAgentId,sDate ,"parent", myhandler);
                    } else {
                        dbUtil.GetTotalDealCount(sAgentId,sDate ,"agent", myhandler);
                    }
                } else if (nType==4) {
                    if (sTenantId.equals(Global.Agent)) {
                        dbUtil.GetTenantTotalDealMoney(sTenantId,sDate,"parent", myhandler);
                    } else {
                        dbUtil.GetTenantTotalDealMoney(sTenantId,sDate,"agent", myhandler);
                    }
                } else if (nType==5) {
                    if (sTenantId.equals(Global.Agent)) {
                        dbUtil.GetTenantTotalDealCount(sTenantId, sDate,"parent", myhandler);
                    } else {
                        dbUtil.GetTenantTotalDealCount(sTenantId, sDate,"agent", myhandler);
                    }
                } else if (nType==6) {
                    if (sTenantId.equals(Global.Agent)) {
                        dbUtil.GetTenantTotalDealCount(sTenantId,sDate, "parent", myhandler);
                    } else {
                        dbUtil.GetTenantTotalDealCount(sTenantId,sDate, "agent", myhandler);
                    }
                }
            }

        }.start();

    }

    /**
     * The no-argument Handler binds to the thread that builds the activity. That is the main
     * thread, so handleMessage can touch views.
     */
    public Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 4167, 4169, 4179 and 4181 carry a row list in obj and rebuild the list view.
            // Codes 4168, 4176, 4180 and 4182 only close the dialog and leave the list as it was.
            switch (msg.what) {
                case 4167:
                    // Unchecked cast, so obj must be a List of String maps or this throws
                    // ClassCastException.
                    InitList((List<Map<String, String>>) msg.obj);
                    LoadingUtil.Dialog_close();
                    break;

                case 4168:
                    LoadingUtil.Dialog_close();
                    break;

                case 4169:
                    InitList((List<Map<String, String>>) msg.obj);
                    LoadingUtil.Dialog_close();
                    break;

                case 4176:
                    LoadingUtil.Dialog_close();
                    break;

                case 4179:
                    InitList((List<Map<String, String>>) msg.obj);
                    LoadingUtil.Dialog_close();
                    break;

                case 4180:
                    LoadingUtil.Dialog_close();
                    break;

                case 4181:
                    InitList((List<Map<String, String>>) msg.obj);
                    LoadingUtil.Dialog_close();
                    break;

                case 4182:
                    LoadingUtil.Dialog_close();
                    break;

            }
        }
    };

    /**
     * Fills two parallel arrays, name and value, one slot per row. The counter i always equals j,
     * and the arrays are then turned into SimpleAdapter rows.
     */
    public void InitList(List<Map<String, String>> listdetail) {
        String[] name = new String[listdetail.size()];
        String[] value = new String[listdetail.size()];
        int i = 0;
        double dSum = 0;
        for(int j = 0;j < listdetail.size(); j++) {
            name[i] = PublicFunction.GetMapValue(listdetail.get(j), "method");
            if (nType==1) {
                // Double.valueOf throws NumberFormatException if the money value isn't numeric,
                // which stops rendering for the whole list.
                value[i] = "￥" + Global.gformat.format(Double.valueOf(PublicFunction.GetMapValue000(listdetail.get(j), "money")));
                dSum += Double.valueOf(PublicFunction.GetMapValue000(listdetail.get(j), "money"));
            } else if (nType==2) {
                // A count value of "12" becomes "12笔". Integer.valueOf rejects decimals such as
                // "12.0".
                value[i] = Integer.valueOf(PublicFunction.GetMapValue0(listdetail.get(j), "count")) + "笔";
            }else if (nType==3) {
                value[i] = Integer.valueOf(PublicFunction.GetMapValue0(listdetail.get(j), "count")) + "笔";
            } else if (nType==4) {
                value[i] = "￥" + Global.gformat.format(Double.valueOf(PublicFunction.GetMapValue000(listdetail.get(j), "money")));
                dSum += Double.valueOf(PublicFunction.GetMapValue000(listdetail.get(j), "money"));
            }else if (nType==5) {
                value[i] = Integer.valueOf(PublicFunction.GetMapValue0(listdetail.get(j), "count")) + "笔";
            }else if (nType==6) {
                value[i] = Integer.valueOf(PublicFunction.GetMapValue0(listdetail.get(j), "count")) + "笔";
            }
            // The total text is rewritten after each row with the running sum, so it ends as the
            // sum of all rows. For rows 10.5 and 4.5 it ends at 15 formatted by Global.gformat. An
            // empty list leaves the text unchanged.
            if(nType==1||nType==4) {
                mTvTotal.setText("￥" + Global.gformat.format(dSum));
            }
            i++;
        }

        // The keys textName and textValue must match the from-array below, which maps them onto
        // R.id.name and R.id.value in layouttotaldeal.
        List<Map<String, Object>> listData = new ArrayList<>();
        for (int j = 0;j < name.length; j++) {
            Map<String, Object> map = new HashMap<>();
            map.put("textName", name[j]);
            map.put("textValue", value[j]);
            listData.add(map);
        }
        SimpleAdapter simpleadapter=new SimpleAdapter(this, listData, R.layout.layouttotaldeal,
                new String[]{"textName", "textValue",}, new int[]{R.id.name, R.id.value});
        listView.setAdapter(simpleadapter);
    }

    /**
     * Shows the total row only for the money types 1 and 4. It reads nType once, so it needs a
     * call again if nType changes while the screen is open.
     */
    public void FreshActivity() {
        if(nType==1||nType==4) {
            layoutTotal.setVisibility(View.VISIBLE);
        } else {
            layoutTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Pads the toolbar by the status-bar height and grows its height by the same amount, so its
     * content sits below the status bar at its usual height. Only types 1 to 3 set a title; for
     * other types the title view keeps the text from the layout.
     */
    public void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        mTvBack = findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TotalDealActivity.this.finish();
            }
        });
        mTvTitle = findViewById(R.id.tvtitle);
        if(nType==1) {
            mTvTitle.setText("总交易额");
        } else if (nType==2) {
            mTvTitle.setText("总交易笔数");
        } else if (nType==3) {
            mTvTitle.setText("提现笔数");
        }
    }
}
