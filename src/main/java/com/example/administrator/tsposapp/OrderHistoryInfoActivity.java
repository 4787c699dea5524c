/*
 * Shows the detail of one transfer history entry, read from the static mInfo, nType and
 * nHistoryType fields that OrderHistoryAdapter fills just before starting this activity. onCreate
 * first sets up the toolbar. It then picks labels and the name field from the two type values, the
 * same way the list row does. Finally InitList turns the entry's comma-separated "pos" value into
 * a numbered list of serials. Because the input lives in static fields, the screen shows whichever
 * entry was written last.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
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

public class OrderHistoryInfoActivity extends BaseActivity {
    /**
     * Starts as an empty map, so lookups made before any assignment do not meet null.
     */
    public static Map<String, String> mInfo = new HashMap<>();

    /**
     * Row type: 1 selects the transfer labels, any other value the return labels.
     */
    public static int nType;
    /**
     * 1 shows "name" for type 1 and "childName" otherwise; any other value swaps them, matching
     * OrderHistoryAdapter.
     */
    public static int nHistoryType = 0;
    private ListView listView;
    private TextView mTvBack;
    private TextView mTvNameText;
    private TextView mTvName;
    private TextView mTvDateText;
    private TextView mTvDate;
    private TextView mTvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_info);
        this.InitToolbar();

        mTvNameText = (TextView) findViewById(R.id.textname);
        mTvName = (TextView) findViewById(R.id.name);
        mTvDateText = (TextView) findViewById(R.id.textdatename);
        mTvDate = (TextView) findViewById(R.id.orderdate);
        mTvCount = (TextView) findViewById(R.id.textcount);

        // Only the name label, the name field and the date label differ between the four branches;
        // date and count are read the same way in each.
        if (nType == 1) {
            if (nHistoryType == 1) {
                mTvNameText.setText("调拨者");
                mTvName.setText(PublicFunction.GetMapValue(mInfo, "name"));
                mTvDateText.setText("调拨时间");
                mTvDate.setText(PublicFunction.GetMapValue(mInfo, "date"));
                mTvCount.setText("共" + PublicFunction.GetMapValue(mInfo, "count") + "台");
            } else {
                mTvNameText.setText("接收者");
                mTvName.setText(PublicFunction.GetMapValue(mInfo, "childName"));
                mTvDateText.setText("调拨时间");
                mTvDate.setText(PublicFunction.GetMapValue(mInfo, "date"));
                mTvCount.setText("共" + PublicFunction.GetMapValue(mInfo, "count") + "台");
            }
        } else {
            if (nHistoryType == 1) {
                mTvNameText.setText("回拨源");
                mTvName.setText(PublicFunction.GetMapValue(mInfo, "childName"));
                mTvDateText.setText("回拨时间");
                mTvDate.setText(PublicFunction.GetMapValue(mInfo, "date"));
                mTvCount.setText("共" + PublicFunction.GetMapValue(mInfo, "count") + "台");
            } else {
                mTvNameText.setText("回拨者");
                mTvName.setText(PublicFunction.GetMapValue(mInfo, "name"));
                mTvDateText.setText("回拨时间");
                mTvDate.setText(PublicFunction.GetMapValue(mInfo, "date"));
                mTvCount.setText("共" + PublicFunction.GetMapValue(mInfo, "count") + "台");
            }
        }
        // Found before InitList, which sets the adapter on this view.
        listView = (ListView)findViewById(R.id.listpos);

        this.InitList();
    }

    /**
     * Splits "pos" on commas and builds one map per serial with a 1-based row number, shown
     * through a SimpleAdapter; e.g. "A1,B2,C3" gives rows 1/A1, 2/B2, 3/C3. String.split drops
     * trailing empty pieces, so "A1,B2," yields two rows.
     */
    public void InitList() {
        String sPos = PublicFunction.GetMapValue(mInfo, "pos");
        String[] sPosArray = sPos.split(",");
        int nCount = sPosArray.length;

        String[] textNumArray = new String[nCount];
        String[] textSnArray = new String[nCount];

        // nNum advances together with i, so both arrays fill in order with no gaps.
        int nNum = 0;
        for (int i = 0; i < sPosArray.length; i++) {
            textNumArray[nNum] = String.valueOf(nNum + 1);
            textSnArray[nNum] = sPosArray[i];
            nNum += 1;
        }

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (int i = 0; i < textNumArray.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("textNum", textNumArray[i]);
            map.put("textSn", textSnArray[i]);
            mapList.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.layoutposhistorylist,
                new String[]{"textNum", "textSn"},
                new int[]{R.id.textnum, R.id.textsn});

        listView.setAdapter(adapter);
    }

    /**
     * Moves the toolbar content below the status bar by adding the status bar height as top
     * padding and also to the layout height; e.g. a 56px toolbar under a 24px status bar becomes
     * 80px tall with 24px padding, so its content area stays 56px.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        this.setSupportActionBar(toolbar);
        mTvBack = (TextView) findViewById(R.id.tvback);
        // The back label closes this screen and returns to the history list that started it.
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderHistoryInfoActivity.this.finish();
            }
        });
    }

}
