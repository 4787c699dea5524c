/*
 * Lists the user's messages under two tabs, with pull-to-refresh and an unread badge on each tab.
 * GetMessage runs two DBUtil.GetMessageList queries, with "1" and "0", on one worker thread;
 * replies reach myhandler on the main thread, where 4405 stores mListMessageRight and 4403 stores
 * mListMessageLeft and calls FreshList. FreshList draws the list for nTab, counts unread entries
 * in both lists for the badges and restores the saved scroll position. Tab taps only redraw, while
 * the "all read" action and status updates lead to a fresh GetMessage.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//消息界面
public class MessageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Set in onCreate so MessageInfoActivity can call GetMessage on this screen after marking a
     * message read.
     */
    public static MessageActivity messageActivity;
    private ListView listView;
    private SmartRefreshLayout sRefreshView;

    /**
     * Entries are read by key, "status" among them, where "0" counts as unread. The handler
     * replaces both lists with the ones it receives, so the clear() in onRefresh only matters
     * until a reply arrives.
     */
    private List<Map<String, String>> mListMessageLeft ;
    private List<Map<String, String>> mListMessageRight ;

    private TextView mTvTabLeft;
    private View mLineLeft;
    private RelativeLayout  layoutLeft;
    private TextView mTvTabRight;
    private View mLineRight;
    private RelativeLayout layoutRight;
    private RelativeLayout layoutNoMessage;
    private TextView mTvCountLeft,mTvCountRight;
    private int nTab = 1;//当前标签页，1左，2右

    private int m_nTotalPage = 0;
    private int nPage = 0;//页数
    /**
     * Saved scroll state: index of the first visible row and its pixel offset from the top,
     * written when scrolling stops and reapplied after each adapter swap in FreshList.
     */
    private int nCurItem = 0;
    private int nTop = 0;

    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messageActivity = this;

        InitToolbar();
        dbUtil = new DBUtil();
        listView = (ListView)findViewById(R.id.listview);
        listView.setDividerHeight(PublicFunction.dp2px(this, 0));
        sRefreshView = (SmartRefreshLayout)findViewById(R.id.xrefreshview);
        sRefreshView.setPrimaryColorsId(R.color.colorhint);
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false); //内容不满一页时不能上拉加载
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);

        mListMessageLeft = new ArrayList<Map<String, String>>();
        mListMessageRight = new ArrayList<Map<String, String>>();
        mTvTabLeft = (TextView)findViewById(R.id.text1);
        mLineLeft = (View)findViewById(R.id.line1);
        mTvCountLeft =(TextView)findViewById(R.id.messagecount1);
        mTvTabRight = (TextView)findViewById(R.id.text2);
        mLineRight = (View)findViewById(R.id.line2);
        mTvCountRight =(TextView)findViewById(R.id.messagecount2);
        layoutLeft = (RelativeLayout)findViewById(R.id.layout1);
        // Switching tab resets the saved scroll position in FreshTabView, then redraws from lists
        // already loaded, with no new query.
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nTab = 1;
                FreshTabView();
                FreshList();
            }
        });
        layoutRight = (RelativeLayout)findViewById(R.id.layout2);
        layoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nTab = 2;
                FreshTabView();
                FreshList();
            }
        });

        GetMessage();
        MineFragment.minefragment.GetMessage();//刷新个人中心的未读数量
        layoutNoMessage=(RelativeLayout) findViewById(R.id.layoutnomessage);
    }

    /**
     * Highlights the chosen tab's text and underline and dims the other; an nTab other than 1 or 2
     * leaves colors alone. Zeroing nCurItem and nTop makes the next FreshList start at the top.
     */
    public void FreshTabView(){
        if(nTab==1){
            mTvTabLeft.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mLineLeft.setVisibility(View.VISIBLE);
            mTvTabRight.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mLineRight.setVisibility(View.INVISIBLE);
        }else if(nTab==2){
            mTvTabLeft.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mLineLeft.setVisibility(View.INVISIBLE);
            mTvTabRight.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mLineRight.setVisibility(View.VISIBLE);
        }

        nCurItem =0;
        nTop =0;
    }

    //绑定数据
    public void GetMessage(){
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                // Both queries run one after the other on this thread and share myhandler, so the
                // replies are told apart only by msg.what.
                dbUtil.GetMessageList(Global.UserPhone,"1", myhandler);
                dbUtil.GetMessageList(Global.UserPhone,"0", myhandler);
            }
        }.start();// 开始线程
    }

    /**
     * Builds a new adapter on each call, which would jump the list to the top without the
     * setSelectionFromTop at the end. The no-message panel takes the list's place when the current
     * tab's list is empty. Ending both the refresh and load-more animations here stops whichever
     * spinner started the load.
     */
    private void FreshList(){
        if(nTab==1){
            MessageListAdapter adapter = new MessageListAdapter(this, R.layout.layoutmessage, mListMessageLeft);
            listView.setAdapter(adapter);
            if(mListMessageLeft.isEmpty()){
                listView.setVisibility(View.INVISIBLE);
                layoutNoMessage.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                layoutNoMessage.setVisibility(View.INVISIBLE);
            }
        }else{
            MessageListAdapter adapter = new MessageListAdapter(this, R.layout.layoutmessage, mListMessageRight);
            listView.setAdapter(adapter);
            if(mListMessageRight.isEmpty()){
                listView.setVisibility(View.INVISIBLE);
                layoutNoMessage.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                layoutNoMessage.setVisibility(View.INVISIBLE);
            }
        }

        sRefreshView.finishRefresh();
        sRefreshView.finishLoadMore();

        //统计未读数量
        int totalLeftUnCheck=0;
        for (int i = 0; i < mListMessageLeft.size(); i++) {
            String strStatus = PublicFunction.GetMapValue(mListMessageLeft.get(i), "status");
            if(strStatus.equals("0")){
                totalLeftUnCheck++;
            }
        }
        int totalRightUnCheck=0;
        for (int i = 0; i < mListMessageRight.size(); i++) {
            String strStatus = PublicFunction.GetMapValue(mListMessageRight.get(i), "status");
            if(strStatus.equals("0")){
                totalRightUnCheck++;
            }
        }

        if(totalLeftUnCheck>99){
            mTvCountLeft.setText("99+");
            mTvCountLeft.setVisibility(View.VISIBLE);
        }else if(totalLeftUnCheck>0){
            mTvCountLeft.setText(String.valueOf(totalLeftUnCheck));
            mTvCountLeft.setVisibility(View.VISIBLE);
        }else{
            mTvCountLeft.setVisibility(View.INVISIBLE);
        }

        if(totalRightUnCheck>99){
            mTvCountRight.setText("99+");
            mTvCountRight.setVisibility(View.VISIBLE);
        }else if(totalRightUnCheck>0){
            mTvCountRight.setText(String.valueOf(totalRightUnCheck));
            mTvCountRight.setVisibility(View.VISIBLE);
        }else{
            mTvCountRight.setVisibility(View.INVISIBLE);
        }

        // Reattached on each redraw; it only records where scrolling stopped, so that position
        // survives the next adapter swap.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                //滑动停止时记录位置
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    nCurItem = listView.getFirstVisiblePosition();
                    View firstItem = listView.getChildAt(0);
                    nTop = (firstItem == null) ? 0 : firstItem.getTop();
                }

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2){
            }
        });
        listView.setSelectionFromTop(nCurItem, nTop);
    }

    /**
     * Shows an empty list by swapping in an adapter over a new empty list, leaving both stored
     * lists untouched.
     */
    private void ClearList(){
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        MessageListAdapter adapter = new MessageListAdapter(this, R.layout.layoutmessage, list);
        listView.setAdapter(adapter);
    }

    //全部已读
    private void UpdateAllStatus(){
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                dbUtil.UpdateAllMessageStatus(Global.UserPhone,String.valueOf(nTab-1), myhandler);
            }
        }.start();// 开始线程
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        if(nPage<m_nTotalPage){
            nPage++;
            GetMessage();
        }else{
            PublicFunction.showToast(this, "已到最底部", true);
            sRefreshView.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mListMessageLeft.clear();
        mListMessageRight.clear();
        nCurItem =0;
        nTop =0;
        nPage=1;
        GetMessage();
    }

    /**
     * Same status-bar adjustment as the other screens, adding status-bar height to the toolbar's
     * top padding and height; it also wires the "all read" action.
     */
    public void InitToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        //获取系统状态栏高度
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        //修改系统状态栏参数
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += statusBarHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvAllRead = (TextView)findViewById(R.id.allread);
        tvAllRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateAllStatus();
            }
        });
    }

    /**
     * 4403 is the only case that redraws, shows the done toast and closes the dialog; 4405 only
     * stores the other list, so if it comes after 4403 its entries and badge appear on the next
     * FreshList. 4407 and 4409 reload both lists, and 4409 also refreshes the profile screen's
     * count when that screen exists. Any other code only closes the dialog.
     */
    public Handler myhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4403:
                    mListMessageLeft = (List<Map<String, String>>) msg.obj;
                    FreshList();
                    LoadingUtil.Dialog_close();
                    Toast.makeText(MessageActivity.this, "查询完成！", Toast.LENGTH_SHORT).show();
                    break;
                case 4405:
                    mListMessageRight = (List<Map<String, String>>) msg.obj;
                    break;
                case 4407:
                    GetMessage();
                    LoadingUtil.Dialog_close();
                    break;
                case 4409://修改消息状态
                    GetMessage();
                    if (MineFragment.minefragment != null) {//刷新个人中心的未读数量
                        MineFragment.minefragment.GetMessage();
                    }

                    LoadingUtil.Dialog_close();
                    break;
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
}
