/*
 * Shows the referral code from Global.tcode, then fetches the new partners of Global.Agent on a
 * worker thread. The handler fills the count and the list on 4225 and only closes the loading
 * dialog on 4226. The loading dialog opened in GetData is closed on both codes.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 新增伙伴 (推荐伙伴): the user's referral code to recruit with, and the partners newly joined under
 * the user (GetNewAgent).
 */
public class NewAgentActivity extends BaseActivity {

    private DBUtil dbUtil;
    private TextView mTvCount;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_agent);
        InitToolbar();
        dbUtil = new DBUtil();
        ((TextView) findViewById(R.id.tcode)).setText("推荐码：" + Global.tcode);
        mTvCount = (TextView) findViewById(R.id.textcount);
        listView = (ListView) findViewById(R.id.listagent);
        GetData();
    }

    /**
     * Each call opens the loading dialog, and myhandler closes it on either reply code.
     */
    public void GetData() {
        LoadingUtil.Loading_show(this);
        new Thread() {
            @Override
            public void run() {
                dbUtil.GetNewAgent(Global.Agent, myhandler);
            }
        }.start();
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4225:
                    List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                    // The count is the size of the returned list; for example, three partners show
                    // "新增伙伴共3个".
                    mTvCount.setText("新增伙伴共" + list.size() + "个");
                    // Reuses the child-agent row layout: the referral code goes into the money
                    // field and the join date into the deal-count field.
                    listView.setAdapter(new SimpleAdapter(NewAgentActivity.this, list, R.layout.layoutmychild,
                            new String[]{"agentName", "phone", "tcode", "joinDate"},
                            new int[]{R.id.name, R.id.phone, R.id.money, R.id.dealcount}));
                    LoadingUtil.Dialog_close();
                    break;
                case 4226:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
}
