/*
 * Lets the user pick one subordinate agent from a list fetched off the UI thread, then hands the
 * pick to the order or return screen chosen by nType. onCreate wires the views and calls
 * GetChildList, whose background thread replies through myhandler. A list reply stores the data
 * and calls InitList, which filters by the search text and rebuilds the adapter. The pick lives in
 * static fields that the adapter's click handlers write before calling InitList to redraw the
 * checks. The confirm button passes those fields on and closes the screen.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosOrderFriendActivity extends BaseActivity {

    /**
     * Read only by the confirm button: with any value other than 1 or 2, a confirmed pick goes to
     * neither caller, though the screen still closes.
     */
    public static int nType = 0;         //1:订单  2:退货
    /**
     * Set in onCreate so the adapter's click handlers can reach this instance and call InitList.
     */
    public static PosOrderFriendActivity posOrderFriendActivity = null;
    /**
     * Static and not reset in onCreate, so a pick made on an earlier opening still counts, with
     * its name and tcode, and is still checked when the screen reopens.
     */
    public static String sFriendSel = "";
    public static String sFriendName = "";
    public static String sFriendTcode = "";
    private DBUtil dbUtil;

    private TextView mTvCount; //总数
    private EditText editFriend;
    private TextView mTvEnter;
    /**
     * Full unfiltered list from the last 4101 message; it starts empty, so InitList shows no rows
     * and a count of 0 until data arrives.
     */
    List<Map<String, String>> listFriendInfo;

    private ListView listView;

    /**
     * nCurItem and nTop are the first visible row and its pixel offset, given back to
     * setSelectionFromTop after each rebuild.
     */
    private int nCurItem;     //第一个可见项
    private int nTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_order_friend);

        InitToolbar();

        posOrderFriendActivity = this;
        dbUtil = new DBUtil();

        listFriendInfo = new ArrayList<>();
        nCurItem = 0;

        listView = (ListView) findViewById(R.id.listfriend);
        //列表滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position is saved only once scrolling stops, so InitList can restore it after
                // replacing the adapter.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    nCurItem = listView.getFirstVisiblePosition();

                    View v = listView.getChildAt(0);
                    // getChildAt(0) is null when no rows are shown, so the offset falls back to 0.
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //搜索文字
        editFriend = (EditText) findViewById(R.id.etfind);
        //edittext事件
        editFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the filter over the already loaded list; typing never triggers
                // a new fetch.
                if (s == null)
                    return;
                //初始化列表
                InitList();
            }
        });

        mTvEnter = (TextView) findViewById(R.id.enter);
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty sFriendSel means nothing has been picked, so the toast shows and the
                // screen stays open.
                if(sFriendSel.length() > 0) {
                    // Each caller is reached through its static instance and checked for null; if
                    // it is null the pick is dropped, but finish still runs.
                    if (nType == 1) {
                        //订单
                        if (PosOrderActivity.posOrderActivity != null)
                            PosOrderActivity.posOrderActivity.SetFriendSel(sFriendSel,sFriendName,sFriendTcode);
                    }else if(nType == 2){
                        //退货
                        if(PosReturnActivity.posReturnActivity != null) {
                            PosReturnActivity.posReturnActivity.SetFriendSel(sFriendSel,sFriendName,sFriendTcode);
                        }
                    }
                    finish();
                }else{
                    Toast.makeText(PosOrderFriendActivity.this,"请选择伙伴！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTvCount = (TextView) findViewById(R.id.tvcount);

        //获取所有子用户
        GetChildList();
    }

    //region 自定义toolbar+状态栏
    public void InitToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        //获取状态栏高度
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        //toolbar顶部留出状态栏高度
        toolbar.setPadding(0, statusBarHeight,0,0);
        // The toolbar grows by the status bar height while the top padding pushes its content
        // below the bar, so the status bar does not cover it.
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        //返回
        TextView back = (TextView) findViewById(R.id.tvback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created as a field while the activity is built on the UI thread, so handleMessage runs there
     * and may touch views; it is passed to GetMyChildAgent on the worker thread for replies.
     */
    public Handler myhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 4101:  //获取下级代理
                    // msg.obj is cast unchecked; InitList and the adapter read each map's
                    // agentName, tcode, phone and agent keys through GetMapValue.
                    listFriendInfo = (List<Map<String, String>>) msg.obj;
                    InitList();     //初始化列表
                    //关闭加载
                    LoadingUtil.Dialog_close();
                    break;
                case 4102:  //获取列表出错就关闭加载界面
                    //关闭加载
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    //获取所有下级代理
    private void GetChildList(){
        //打开加载
        LoadingUtil.Loading_show(PosOrderFriendActivity.this);

        // The fetch runs on its own thread so it does not block the UI; the loading dialog opened
        // above stays up until the handler gets 4101 or 4102.
        new Thread(){
            @Override
            public void run() {
                //获取下级
                dbUtil.GetMyChildAgent(Global.Agent, myhandler);
            }
        }.start();
    }

    //初始化数据
    public void InitList(){
        // Trimmed, so a search of only spaces keeps every row. Matching is a case-sensitive
        // substring test: "13" keeps any row whose name, tcode or phone contains "13".
        String sFind = editFriend.getText().toString().trim();

        //删选搜索结果
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for(int i = 0; i < listFriendInfo.size(); i++){
            if(sFind.isEmpty()){
                list.add(listFriendInfo.get(i));
            }else{
                //判断文字
                String sName = PublicFunction.GetMapValue(listFriendInfo.get(i),"agentName");
                String sTcode = PublicFunction.GetMapValue(listFriendInfo.get(i),"tcode");
                String sTel = PublicFunction.GetMapValue(listFriendInfo.get(i),"phone");
                if(sName.contains(sFind) || sTcode.contains(sFind) || sTel.contains(sFind)){
                    list.add(listFriendInfo.get(i));
                }
            }
        }
        //列表数据绑定
        final PosOrderFriendAdapter adapter = new PosOrderFriendAdapter(PosOrderFriendActivity.this, R.layout.layoutposorderfriend, list, 1);
        // A new adapter resets the scroll position, so the next line restores the position saved
        // when scrolling last stopped.
        listView.setAdapter(adapter);   //设置数据
        listView.setSelectionFromTop(nCurItem, nTop);

        // The count shows the filtered rows, not the full list.
        mTvCount.setText("总共" + list.size() + "个");
    }
    //endregion
}
