/*
 * Lists one category of income records for a chosen date range and shows their count and total,
 * fetching from the server on a background thread. onCreate fills the two date fields with a range
 * of three months ago to now and starts GetDataThread. That thread uses the static nType to pick
 * one of eight request methods, and each method posts a form and sends one message to myhandler:
 * 529 with the parsed data on success, 530 otherwise. The handler appends rows to listIncome, and
 * InitList rebuilds the list while keeping the saved scroll position. Changing a date, pulling to
 * refresh or loading more resets or advances nCurPage before fetching again; dates are changed
 * through a bottom dialog of year, month and day wheels built by initScrollDialog.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh and load-more listener, registered on sRefreshView in onCreate, so pull
 * gestures come back to onRefresh and onLoadMore below.
 */
public class InComeActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout sRefreshView;
    private RelativeLayout layoutEmpty;
    private ListView listView;
    private TextView mTvDateStart,mTvDateEnd,mTvTotalCount,mTvTotalMoney;
    /**
     * Every row received so far for the current range; the handler appends to it, while refresh
     * and date changes clear it before a new fetch.
     */
    List<Map<String,String>> listIncome;
    /**
     * nTotalPage comes from the server's totalPage and limits onLoadMore; nCurPage starts at 1;
     * nLimit is 20 rows; only GetAllotProfitsInfo sends page and limit in its request.
     */
    private int nTotalPage,nCurPage,nLimit;
    /**
     * First visible row and its pixel offset, saved when scrolling stops and reapplied by
     * InitList, so rebuilding the adapter does not jump the list back to the top.
     */
    private int nCurItem = 0,nTop = 0;
    /**
     * Replaced by a new dialog each time initScrollDialog runs, so it always belongs to the date
     * field opened most recently.
     */
    private Dialog mScrollDialog;
    /**
     * Category selector read by both the fetch thread and the handler; values 1 to 8 each map to
     * one endpoint and one result key, and any other value sends no request and no message.
     */
    public static int nType;
    /**
     * Static reference to the current instance, assigned in onCreate.
     */
    public static InComeActivity inComeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_come);

        InitToolbar();

        inComeActivity = this;
        //获取界面控件
        mTvDateStart = (TextView)findViewById(R.id.datestart);
        // Turns the field's yyyy-MM-dd text back into numbers to preset the wheels; a month text
        // "03" becomes 3, and if parsing fails all three stay 0.
        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSel = mTvDateStart.getText().toString().trim();
                Date dateSel;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdf3 = new SimpleDateFormat("MM");
                SimpleDateFormat sdf4 = new SimpleDateFormat("dd");
                String strYear = "",strMonth = "",strDay = "";
                int nYear = 0,nMonth = 0,nDay = 0;
                try{
                    dateSel = sdf1.parse(strSel);
                    strYear = sdf2.format(dateSel);
                    strMonth = sdf3.format(dateSel);
                    strDay = sdf4.format(dateSel);
                    nYear = Integer.valueOf(strYear);
                    nMonth = Integer.valueOf(strMonth);
                    nDay = Integer.valueOf(strDay);
                }catch (Exception ex){

                }
                // initScrollDialog must run before show because it creates the dialog that
                // mScrollDialog now refers to.
                initScrollDialog(nYear,nMonth,nDay,mTvDateStart,"起始时间");
                mScrollDialog.show();
            }
        });
        mTvDateEnd = (TextView)findViewById(R.id.dateend);
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSel = mTvDateEnd.getText().toString().trim();
                Date dateSel;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdf3 = new SimpleDateFormat("MM");
                SimpleDateFormat sdf4 = new SimpleDateFormat("dd");
                String strYear = "",strMonth = "",strDay = "";
                int nYear = 0,nMonth = 0,nDay = 0;
                try{
                    dateSel = sdf1.parse(strSel);
                    strYear = sdf2.format(dateSel);
                    strMonth = sdf3.format(dateSel);
                    strDay = sdf4.format(dateSel);
                    nYear = Integer.valueOf(strYear);
                    nMonth = Integer.valueOf(strMonth);
                    nDay = Integer.valueOf(strDay);
                }catch (Exception ex){

                }
                // Same path as the start field, but the picked value is written to the end field.
                initScrollDialog(nYear,nMonth,nDay,mTvDateEnd,"结束时间");
                mScrollDialog.show();
            }
        });
        //获取系统时间
        Calendar c1 = Calendar.getInstance();
        // The default range runs from three months before now to now, both formatted as
        // yyyy-MM-dd, the format that the click handlers parse back.
        c1.add(Calendar.MONTH,-3);
        Date dateStart = c1.getTime();
        Calendar c = Calendar.getInstance();
        Date dateEnd = c.getTime();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String strStart = "",strEnd = "";
        try{
            strStart = df1.format(dateStart);
            strEnd = df1.format(dateEnd);
        }catch (Exception ex){

        }
        // The text is set before the watchers below are attached, so this first fill does not
        // start a fetch; the fetch at the end of onCreate covers it.
        mTvDateStart.setText(strStart);
        mTvDateEnd.setText(strEnd);
        //添加改变时间选择框的事件
        mTvDateStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new date starts a fresh query: rows are dropped and scroll and page reset to
                // the top and page 1. listIncome is created further down, which is fine because
                // watchers only fire on later edits.
                listIncome.clear();
                nCurItem = 0;nTop = 0;nCurPage = 1;
                GetDataThread();
            }
        });
        mTvDateEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the fact that the text changed matters.
                listIncome.clear();
                nCurItem = 0;nTop = 0;nCurPage = 1;
                GetDataThread();
            }
        });
        mTvTotalCount = (TextView)findViewById(R.id.totalcount);
        mTvTotalMoney = (TextView)findViewById(R.id.totalmoney);
        //初始化
        listIncome = new ArrayList<>();
        listView = (ListView)findViewById(R.id.listincome);
        // Only the idle state is recorded, so the saved position is where the user stopped and not
        // an intermediate fling position.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 获得当前可见条目的第一个item是哪个被显示出来
                    nCurItem = listView.getFirstVisiblePosition();// 获取可视的第一个item的位置
                    // 记录下可见的第一个item距离顶部的偏移量
                    View firstView = listView.getChildAt(0);
                    // getTop is 0 or negative when the first row is partly scrolled off; a missing
                    // child, as in an empty list, gives 0.
                    nTop = (firstView == null) ? 0 : firstView.getTop();// 获取第一个可视item距离顶部的偏移量
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        sRefreshView = (SmartRefreshLayout)findViewById(R.id.xrefreshview);
        // Drag rate 0.3 makes the pull move slower than the finger; load-more is off when rows do
        // not fill the screen, so short lists never trigger paging.
        sRefreshView.setDragRate(0.3f);
        sRefreshView.setPrimaryColorsId(R.color.colorhint);
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false);
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layoutempty);

        // Starting state for the first fetch: no known pages, page 1, 20 rows per page, list at
        // the top.
        nTotalPage = 0;
        nCurPage = 1;
        nLimit = 20;
        nCurItem = 0;
        nTop = 0;
        //启动线程获取数据
        GetDataThread();
    }

    /**
     * The loading dialog is shown on the calling thread; the request runs on a new thread, which
     * reads both date texts there. Every request method sends exactly one message, and both
     * handler branches close the dialog.
     */
    public void GetDataThread(){
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                String strStart = mTvDateStart.getText().toString();
                String strEnd = mTvDateEnd.getText().toString();
                if (nType == 1){
                    GetActiveStandInfo(strStart,strEnd);
                }else if (nType == 2){
                    GetTeamAwardInfo(strStart,strEnd);
                }else if (nType == 3){
                    GetDepositAwardInfo(strStart,strEnd);
                }else if (nType == 4){
                    GetAllotProfitsInfo(strStart,strEnd);
                }else if (nType == 5){
                    GetVoucherAwardInfo(strStart,strEnd);
                }else if (nType == 6){
                    GetPromoteAwardInfo(strStart,strEnd);
                }else if (nType == 7){
                    GetTerminalPosInfo(strStart,strEnd);
                }else if (nType == 8){
                    GetActivityAwardInfo(strStart,strEnd);
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the thread that creates it, which is the main thread while
     * the activity is constructed, so UI updates here run on the main thread.
     */
    public Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // 529 marks a successful reply whose obj is the parsed data map; every other code,
            // here 530, carries the server message.
            if (msg.what == 529){
                LoadingUtil.Dialog_close();
                Map<String,String> mapRet = (Map<String,String>)msg.obj;
                mTvTotalCount.setText("共"+PublicFunction.GetMapValue0(mapRet, "totalCount")+"笔");
                mTvTotalMoney.setText("总计:￥"+PublicFunction.GetMapValue000(mapRet, "totalSum"));
                // nTotalPage is refreshed on every successful reply, so onLoadMore always compares
                // against the latest page count.
                nTotalPage = Integer.parseInt(PublicFunction.GetMapValue0(mapRet,"totalPage"));
                List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
                // Each type reads the rows from a key in the data object named like its endpoint,
                // for example type 4 reads allotProfitsInfo.
                if (nType == 1){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"activeStandInfo"));
                }else if (nType == 2){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"teamAwardInfo"));
                }else if (nType == 3){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"depositAwardInfo"));
                }else if (nType == 4){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"allotProfitsInfo"));
                }else if (nType == 5){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"voucherAwardInfo"));
                }else if (nType == 6){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"promoteAwardInfo"));
                }else if (nType == 7){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"terminalPosInfo"));
                }else if (nType == 8){
                    listData = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapRet,"activityAwardInfo"));
                }
                // Rows are appended rather than replaced, so load-more pages add up; callers clear
                // the list first when a new query starts.
                listIncome.addAll(listData);
                //初始化ListView列表
                InitList();
            }else {
                // On failure the rows already shown are kept, but the count and total are
                // overwritten with zero text.
                LoadingUtil.Dialog_close();
                //初始化ListView列表
                InitList();
                mTvTotalCount.setText("共0笔");
                mTvTotalMoney.setText("总计:￥0.00");
            }
        }
    };

    //获取活动达标详情
    private void  GetActiveStandInfo(String strStart,String strEnd){
        // Posts agent, company type and date range to wallet/activeStandInfo, parses the outer
        // JSON into code, msg and data, and reports code "0" as 529 with data parsed into a map;
        // any other code becomes 530 with the message.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/activeStandInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        // Posting to myhandler moves the result from this worker thread to the main thread.
        myhandler.sendMessage(message);
    }

    //获取团队奖励详情
    private void  GetTeamAwardInfo(String strStart,String strEnd){
        // Same request and reply handling as the active-standard call, against
        // wallet/teamAwardInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/teamAwardInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取存款奖励详情
    private void  GetDepositAwardInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/depositAwardInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/depositAwardInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取分润详情
    private void  GetAllotProfitsInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/allotProfitsInfo, with paging fields
        // added.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        // Sent as strings; with nLimit 20 and nCurPage 2 the server is asked for rows 21 to 40.
        map.put("limit",String.valueOf(nLimit));
        map.put("page",String.valueOf(nCurPage));
        String strJson = HttpUtils.Post(map,"wallet/allotProfitsInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取代金券详情
    private void  GetVoucherAwardInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/voucherAwardInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/voucherAwardInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取推广奖励详情
    private void  GetPromoteAwardInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/promoteAwardInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/promoteAwardInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取终端详情
    private void  GetTerminalPosInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/terminalPosInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/terminalPosInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    //获取活动奖励详情
    private void  GetActivityAwardInfo(String strStart,String strEnd){
        // Same request and reply handling, against wallet/activityAwardInfo.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("productType",Global.CurCompanyType);
        map.put("flag","android");
        map.put("agent", Global.Agent);
        map.put("startDate",strStart);
        map.put("endDate",strEnd);
        map.put("queryType","all");
        String strJson = HttpUtils.Post(map,"wallet/activityAwardInfo");
        Map<String,String> mapRet = PublicFunction.JsonToMap(strJson);
        String strCode = PublicFunction.GetMapValue(mapRet,"code");
        String strMsg = PublicFunction.GetMapValue(mapRet,"msg");
        String strData = PublicFunction.GetMapValue(mapRet,"data");
        Map<String,String> mapData = PublicFunction.JsonToMap(strData);

        //发送消息到主线程
        Message message = new Message();
        if (strCode.equals("0")){
            message.what = 529;
            message.obj = mapData;
        } else{
            message.what = 530;
            message.obj = strMsg;
        }
        myhandler.sendMessage(message);
    }

    public void InitToolbar(){
        //设置标题栏
        Toolbar barTitle = (Toolbar)findViewById(R.id.layouttoolbar);
        // The status bar height is added both as top padding and to the toolbar height, so the
        // bar's background extends under the status bar while its content stays below it.
        int nHeight = PublicFunction.getStatusBarHeight(this);
        barTitle.setPadding(0,nHeight,0,0);
        ViewGroup.LayoutParams lpTitle = barTitle.getLayoutParams();
        lpTitle.height += nHeight;
        barTitle.setLayoutParams(lpTitle);
        setSupportActionBar(barTitle);
        //添加监听
        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTvTitle = (TextView)findViewById(R.id.tvtitle);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Builds a new adapter from a copy of listIncome each time, switches between the list and the
     * empty view, ends both refresh animations and restores the saved scroll position.
     */
    private void InitList(){
        //初始化列表数据
        List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
        for (int i = 0; i < listIncome.size(); i++) {
            listData.add(listIncome.get(i));
        }

        IncomeAdapter adapter = new IncomeAdapter(this, R.layout.layoutincome,listData,nType);
        listView.setAdapter(adapter);

        //根据自定义列表内容是否为空时设置ListView控件隐藏
        if (listIncome.isEmpty()){
            // INVISIBLE rather than GONE keeps the list's layout space while the empty view is
            // shown.
            listView.setVisibility(View.INVISIBLE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.INVISIBLE);
        }
        //停止下拉刷新及上拉加载动画效果
        sRefreshView.finishRefresh();
        sRefreshView.finishLoadMore();
        //设置ListView当前显示条目
        listView.setSelectionFromTop(nCurItem, nTop);
    }

    /**
     * 初始化时间选择对话框
     */
    public void initScrollDialog(int nYear,int nMonth,int nDay,TextView m_TvValue,String strHint) {
        // Full-width bottom sheet: the window is pinned to the bottom and later sized to match the
        // width and wrap the height.
        mScrollDialog = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.layoutdaypick, null);
        //添加数据
        WheelYearPicker wheelPickerYear = (WheelYearPicker)view.findViewById(R.id.wheelpickeryear);
        WheelMonthPicker wheelPickerMonth = (WheelMonthPicker)view.findViewById(R.id.wheelpickermonth);
        WheelPicker wheelPickerDay = (WheelPicker)view.findViewById(R.id.wheelpickerday);
        // The wheels start at the given year and month; the day wheel is filled for that month,
        // and the loop finds the matching day text, for example day 7 is "7" at index 6. With no
        // match, as with day 0 after a failed parse, index 0 is selected.
        wheelPickerYear.setSelectedYear(nYear);
        wheelPickerMonth.setSelectedMonth(nMonth);
        List<String> listDay = GetDay(nYear,nMonth);
        wheelPickerDay.setData(listDay);
        int nPos = 0;
        for (int i = 0; i < listDay.size(); i++) {
            if (listDay.get(i).equals(String.valueOf(nDay))){
                nPos = i;break;
            }
        }
        wheelPickerDay.setSelectedItemPosition(nPos);
        //给相应控件添加滚动显示监听
        wheelPickerYear.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }

            //重新计算日字。
            public void InitDay(){
                int nYear1 = wheelPickerYear.getCurrentYear();
                int nMonth1 = wheelPickerMonth.getCurrentMonth();
                int nDay1 = wheelPickerDay.getCurrentItemPosition();
                List<String> listDay1 = GetDay(nYear1,nMonth1);
                wheelPickerDay.setData(listDay1);
                if (nDay1 > listDay1.size() - 1){
                    wheelPickerDay.setSelectedItemPosition(listDay1.size() - 1);
                }else {
                    wheelPickerDay.setSelectedItemPosition(nDay1);
                }
            }
        });
        // Same recalculation for a month change, where month lengths differ most.
        wheelPickerMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }

            //重新计算日字。
            public void InitDay(){
                int nYear1 = wheelPickerYear.getCurrentYear();
                int nMonth1 = wheelPickerMonth.getCurrentMonth();
                int nDay1 = wheelPickerDay.getCurrentItemPosition();
                List<String> listDay1 = GetDay(nYear1,nMonth1);
                wheelPickerDay.setData(listDay1);
                if (nDay1 > listDay1.size() - 1){
                    wheelPickerDay.setSelectedItemPosition(listDay1.size() - 1);
                }else {
                    wheelPickerDay.setSelectedItemPosition(nDay1);
                }
            }
        });
        //取消按钮
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing anything, so the field and its data stay unchanged.
                if (mScrollDialog != null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }
            }
        });
        //确定按钮
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nYear = wheelPickerYear.getCurrentYear();
                int nMonth = wheelPickerMonth.getCurrentMonth();
                // The day list holds "1" to n in order, so the position plus one is the day
                // number.
                int nDay = wheelPickerDay.getCurrentItemPosition() + 1;
                String strYear = String.valueOf(nYear);
                String strMonth = String.valueOf(nMonth);
                // Month and day are zero-padded to keep yyyy-MM-dd: month 3 becomes "03", day 9
                // becomes "09".
                if (nMonth < 10){
                    strMonth = "0" + String.valueOf(nMonth);
                }
                String strDay = String.valueOf(nDay);
                if (nDay < 10){
                    strDay = "0" + String.valueOf(nDay);
                }
                // Setting the text fires that field's TextWatcher, which clears the rows and
                // fetches page 1 for the new range.
                m_TvValue.setText(strYear + "-" + strMonth + "-" + strDay);
                mScrollDialog.dismiss();
            }
        });
        TextView tvTitle = (TextView)view.findViewById(R.id.title);
        tvTitle.setText("请选择" + strHint);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //根据输入的年月来确定该月的日数
    public List<String> GetDay(int nYear,int nMonth){
        // Months 4, 6, 9 and 11 and any value outside 1 to 12 keep this default of 30; after a
        // failed parse, year 0 and month 0 give 30 days.
        int nDay = 30;
        boolean bLeapYear = false;
        switch (nYear % 4) {
            case 0:
                bLeapYear = true;
                break;
            default:
                bLeapYear = false;
                break;
        }
        switch (nYear % 100) {
            case 0:
                bLeapYear = false;
                break;
        }
        if (nYear % 400 == 0) {
            bLeapYear = true;
        }
        switch (nMonth){
            case 1:nDay = 31;break;
            case 2:
                if (bLeapYear) {
                    nDay = 29;
                }else
                    nDay = 28;
                break;
            case 3:nDay = 31;break;
            case 5:nDay = 31;break;
            case 7:nDay = 31;break;
            case 8:nDay = 31;break;
            case 10:nDay = 31;break;
            case 12:nDay = 31;break;
        }
        List<String> listRet = new ArrayList<String>();
        for (int i = 0; i < nDay; i++) {
            listRet.add(String.valueOf(i + 1));
        }
        return listRet;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh clears the rows and starts again at page 1 with the same date range;
        // nTotalPage is reset and then set again by the next successful reply.
        listIncome.clear();
        nTotalPage = 0;
        nCurPage = 1;
        GetDataThread();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Another page is fetched only while pages remain; with nTotalPage 3 and nCurPage 3 a
        // toast is shown instead, and the load-more animation is stopped here because InitList
        // will not run.
        if (nCurPage < nTotalPage) {//若还有下一页
            nCurPage++;
            GetDataThread();
        }else{
            PublicFunction.showToast(this, "已到最底部", true);
            refreshLayout.finishLoadMore();
        }
    }
}
