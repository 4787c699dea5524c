/*
 * Shows one voucher's amount, exchange time, device name and the list of device serial numbers
 * tied to it. The caller places the voucher in the static mVoucherInfo before opening this screen.
 * onCreate binds the views and calls InitData, which splits the comma-separated serial string into
 * numbered rows, each repeating the voucher number. If mVoucherInfo is null, the views are left
 * unfilled.
 */
package com.example.administrator.tsposapp;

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

public class VoucherInfoActivity extends BaseActivity {
    /**
     * Static, so it is shared across instances and read fresh each time InitData runs.
     */
    public static VoucherInfo mVoucherInfo;
    private ListView listView;
    /**
     * Serial numbers split from sSn. It is cleared at the start of InitData, so repeated calls do
     * not duplicate rows.
     */
    private List<String> listNo;
    private TextView tvMoney;
    private TextView tvExchange;
    private TextView tvExchangeDate;
    private TextView tvActDate;
    private TextView tvPosName;
    private TextView tvPosCount;
    private DBUtil dbUtil;
    /**
     * Points at the most recently created instance, set in onCreate.
     */
    public static VoucherInfoActivity voucherInfoActivity;

    private Map<String, String> mapInfo = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_info);

        voucherInfoActivity=this;

        InitToolbar();

        dbUtil = new DBUtil();

        tvMoney = (TextView)findViewById(R.id.tvmoney);
        tvExchange = (TextView)findViewById(R.id.tvexchange);   //兑换
        tvExchangeDate = (TextView)findViewById(R.id.ordertime);
        tvActDate = (TextView)findViewById(R.id.orderdate);

        listNo = new ArrayList<String>();

        tvPosName = (TextView)findViewById(R.id.posname);
        tvPosCount = (TextView)findViewById(R.id.poscount);
        listView = (ListView)findViewById(R.id.listpos);

        InitData();
    }

    /**
     * Renders from mVoucherInfo. The row count shown in the header and the number of list rows
     * both equal the number of parsed serials.
     */
    private void InitData() {
        if (mVoucherInfo != null) {
            String sPos = mVoucherInfo.sSn;

            listNo.clear();
            // Without this guard, splitting an empty string would return one empty element and
            // show a single blank row.
            if (!sPos.isEmpty()) {
                // "SN1,SN2" yields two rows. String.split drops trailing empty pieces, so "SN1,,"
                // yields one, but "SN1,,SN2" keeps an empty middle entry.
                String[] sArry = sPos.split(",");
                for (int i = 0; i < sArry.length; i++) {
                    listNo.add(sArry[i]);
                }
            }

            tvMoney.setText(mVoucherInfo.sMoney + "元");
            tvExchangeDate.setText(mVoucherInfo.sDateTime);
            tvPosName.setText(mVoucherInfo.sProductName); //设备名称
            tvPosCount.setText("0台");  //设备数量
            tvPosCount.setText("共" + listNo.size() + "台");  //设备数量

            String[] sIndex = new String[listNo.size()];
            String[] strPaperNo = new String[listNo.size()];
            String[] strNo = new String[listNo.size()];
            // i advances in step with j, so the three arrays are filled in list order. Row j=0
            // gets index "1", the first serial and the voucher number.
            int i = 0;
            for (int j = 0; j < listNo.size(); j++) {
                sIndex[i] = String.valueOf(j + 1);
                strNo[i] = listNo.get(j);
                strPaperNo[i] = mVoucherInfo.sVoucher;
                i++;
            }

            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            for (i = 0; i < strNo.length; i++) {
                Map<String, String> item = new HashMap<String, String>();

                item.put("textindex", sIndex[i]);
                item.put("textsn", strNo[i]);
                item.put("textpaperno", strPaperNo[i]);
                listData.add(item);
            }

            // Keys bind in order: textindex to index, textpaperno to paperno, textsn to sn. A
            // divider height of 0 removes the line between rows.
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData, R.layout.layoutvoucherlist, new String[]{"textindex", "textpaperno", "textsn"}, new int[]{R.id.index, R.id.paperno, R.id.sn});
            listView.setAdapter(simpleAdapter);
            listView.setDividerHeight(0);
        }
    }

    /**
     * Extends the toolbar under the status bar by adding that height both as top padding and to
     * the bar's height, leaving the content area unchanged. The back label finishes the activity.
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
    }

    private void GetData() {
		LoadingUtil.Loading_show(VoucherInfoActivity.this);
        Thread thread = new Thread() {

            @Override
            public void run() {
            }
        };
        thread.start();
    }

    /**
     * Runs on the main thread. On 0x1111 it stores the payload, re-renders from mVoucherInfo and
     * closes the loading dialog; on 0x1112 it only closes the dialog.
     */
    public Handler myhandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case 0x1111:
                    mapInfo = (Map<String, String>) msg.obj;
                    GetDetail(mapInfo);
                    InitData();
                    LoadingUtil.Dialog_close();
                    break;
                case 0x1112:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    private void GetDetail(Map<String, String> map) {

    }

}
