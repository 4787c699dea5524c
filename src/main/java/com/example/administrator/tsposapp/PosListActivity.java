/*
 * Shows one agent's terminals in a list. onCreate sets up the toolbar, then GetData shows a
 * loading dialog and queries DBUtil for the terminals of sAgentId on a background thread.
 * myhandler handles the result on the main thread and builds the adapter from it. Callers set the
 * static sAgentId and nType before starting this screen; nType only affects the title.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosListActivity extends BaseActivity {

    private TextView mTvBack;
    private TextView mTvTitle;

    /**
     * Set to the newest instance in onCreate, so other screens can reach it.
     */
    public static PosListActivity posListActivity;
    public static int nType;

    private List<Map<String, String>> listPos;

    private DBUtil dbUtil;

    private ListView listView;

    public static String sAgentId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_list);

        InitToolbar();

        posListActivity=this;
        dbUtil = new DBUtil();

        listView=(ListView)findViewById(R.id.listpos);

        // Stays empty until the handler replaces it; no adapter is set before a result arrives.
        listPos = new ArrayList<Map<String, String>>();

        GetData();
    }

    public void GetData() {
        LoadingUtil.Loading_show(this);
        //加载Pos机
        new Thread() {
            @Override
            public void run() {
                // myhandler was created on the main thread, so messages sent to it from this
                // worker are handled on the UI thread.
                dbUtil.GetMyPosList(sAgentId,1, myhandler);
            }
        }.start();
    }

    public void InitList() {
        // A new adapter is built on every successful result, wrapping the list just received.
        PosListAdapter adapter = new PosListAdapter(this, R.layout.layoutposlist, listPos);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);//去掉分割线
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4099://获取列表
                    // Unchecked cast: the 4099 message must carry the list in msg.obj.
                    listPos = (List<Map<String, String>>) msg.obj;
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                // On failure only the dialog closes, and the list view keeps no adapter.
                case 4100://获取列表失败
                    LoadingUtil.Dialog_close();
                    break;
                default:
                    break;
            }
        }
    };

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        // The toolbar draws under the status bar, so its top padding and height both grow by the
        // bar height; a 56 px toolbar with a 24 px bar becomes 80 px, its content starting at 24.
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvTitle=(TextView)findViewById(R.id.tvtitle);
        // Any nType other than 1 keeps the title from the layout.
        if (nType==1){
            mTvTitle.setText("激活机具");
        }
    }
}
