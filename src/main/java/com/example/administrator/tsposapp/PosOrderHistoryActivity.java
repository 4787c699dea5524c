/*
 * Shows the order history for Global.Agent over a date range, split into two tabs that
 * nHistoryType selects as 1 or 2. onCreate wires the tabs and two date fields, fills the range
 * with three months ago through today, then runs the first load. Tapping a date field opens a
 * bottom dialog of year, month and day wheels, and confirming writes yyyy-MM-dd back into the
 * field, whose TextWatcher reloads. GetHistoryList clears the shared mListHistory and runs two
 * database queries on a worker thread. Each reply reaches myhandler through a per-load Handler and
 * is appended to the list, which is then re-sorted newest first and given a fresh adapter.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PosOrderHistoryActivity extends BaseActivity {
    /**
     * Points to the running instance once onCreate runs, so other code can reach it; nothing in
     * this class resets it.
     */
    public static PosOrderHistoryActivity posOrderHistoryActivity = null;
    private DBUtil dbUtil = null;
    private TextView mTvUp,mTvDown,mTvDateStart,mTvDateEnd;
    private View mLineUp,mLineDown;
    /**
     * Replaced by a new dialog each time a date field is tapped, and dismissed by that dialog's
     * own close and confirm buttons.
     */
    private Dialog mScrollDialog;
    private ListView listView;
    /**
     * Holds 0 until onCreate sets 1; the tab clicks switch it between 1 and 2, and
     * FreshHistoryType, the queries and the adapter all read it.
     */
    private int nHistoryType = 0;
    /**
     * Shared by every reply of the current load; it is cleared only when a new load starts.
     */
    private List<Map<String, String>> mListHistory = null;
    private int nQuery = 0;     // GetHistoryList calls so far
    private SimpleAdapter simpleAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_order_history);
        InitToolbar();

        posOrderHistoryActivity = this;
        dbUtil = new DBUtil();

        mTvUp = (TextView) findViewById(R.id.textup);
        mTvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is set before the reload because both FreshHistoryType and
                // GetHistoryList read nHistoryType.
                nHistoryType = 1;
                FreshHistoryType();
                mListHistory.clear();
                GetHistoryList();
            }
        });

        mTvDown = (TextView) findViewById(R.id.textdown);
        mTvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nHistoryType = 2;
                FreshHistoryType();
                mListHistory.clear();
                GetHistoryList();
            }
        });

        mLineUp = findViewById(R.id.lineup);
        mLineDown = findViewById(R.id.linedown);

        mTvDateStart = (TextView) findViewById(R.id.datestart);
        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field does not parse as yyyy-MM-dd, all three values stay 0 and go to the
                // dialog unchanged.
                int nYear=0,nMonth=0,nDay=0;
                String sTime = mTvDateStart.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
                try {
                    // Each single-field format is applied to the parsed date, so the month comes
                    // back as 1 to 12, the numbering GetDay and the confirm button also use.
                    Date date = sdf.parse(sTime);
                    String sY = sdfYear.format(date);
                    String sM = sdfMonth.format(date);
                    String sD = sdfDay.format(date);
                    nYear = Integer.valueOf(sY);
                    nMonth = Integer.valueOf(sM);
                    nDay = Integer.valueOf(sD);
                } catch (Exception e) {
                }
                // The dialog is built before it is shown, because initScrollDialog assigns a new
                // mScrollDialog on every tap.
                initScrollDialog(nYear,nMonth,nDay,mTvDateStart,"起始时间");
                mScrollDialog.show();
            }
        });

        mTvDateEnd = (TextView) findViewById(R.id.dateend);
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nYear=0,nMonth=0,nDay=0;
                String sTime = mTvDateEnd.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
                try {
                    Date date = sdf.parse(sTime);
                    String sY = sdfYear.format(date);
                    String sM = sdfMonth.format(date);
                    String sD = sdfDay.format(date);
                    nYear = Integer.valueOf(sY);
                    nMonth = Integer.valueOf(sM);
                    nDay = Integer.valueOf(sD);
                } catch (Exception e) {
                }
                // Same flow as the start field, but the confirmed value is written to the end
                // field.
                initScrollDialog(nYear,nMonth,nDay,mTvDateEnd,"结束时间");
                mScrollDialog.show();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves back three months and clamps the day to the shorter month, so a 31st
        // becomes the last day of a 30-day month.
        calendar.add(Calendar.MONTH,-3);
        Date dDateStart = calendar.getTime();
        Date dDateEnd = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDateStart = "",sDateEnd = "";
        try {
            sDateStart = sdf.format(dDateStart);
            sDateEnd = sdf.format(dDateEnd);
        } catch (Exception e) {
        }
        // The defaults are set before the watchers are added, so they trigger no load; the only
        // initial load is the explicit one at the end of onCreate.
        mTvDateStart.setText(sDateStart);
        mTvDateEnd.setText(sDateEnd);

        // Any change to either date, including one written by the dialog's confirm button, reloads
        // the list for the current tab.
        mTvDateStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                GetHistoryList();
            }
        });
        mTvDateEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                GetHistoryList();
            }
        });

        listView = (ListView) findViewById(R.id.listhistory);
        // The list must exist before the first GetHistoryList, which clears it.
        mListHistory = new ArrayList<Map<String, String>>();

        // Opens on tab 1: it highlights that tab and runs the initial load.
        nHistoryType = 1;
        FreshHistoryType();
        GetHistoryList();
    }

    //滚动界面初始化
    public void initScrollDialog(int nyear, int nmonth, int nday,final TextView m_TvValue,String sTitle){
        // Cancelable by touching outside or by the back key, in addition to the close button.
        mScrollDialog = new Dialog(PosOrderHistoryActivity.this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        //设置弹窗位于屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //设置弹窗进入和退出的动画
        window.setWindowAnimations(R.style.share_animation);
        View dialogview = View.inflate(PosOrderHistoryActivity.this, R.layout.layoutdaypick, null);
        final WheelYearPicker pickerY = (WheelYearPicker) dialogview.findViewById(R.id.wheelpickeryear);
        final WheelMonthPicker pickerM = (WheelMonthPicker) dialogview.findViewById(R.id.wheelpickermonth);
        final WheelPicker pickerD = (WheelPicker) dialogview.findViewById(R.id.wheelpickerday);
        pickerY.setSelectedYear(nyear);
        pickerM.setSelectedMonth(nmonth);
        List<String> listDay = GetDay(nyear,nmonth);
        pickerD.setData(listDay);
        // Looks for the day as text among "1".."n"; a day of 0 or one beyond the month is not
        // found, and the wheel then starts on its first item.
        int nIndex = 0;
        for (int i=0;i<listDay.size();i++){
            String sTemp = listDay.get(i);
            if (sTemp.equals(String.valueOf(nday))){
                nIndex = i;
                break;
            }
        }
        pickerD.setSelectedItemPosition(nIndex);
        // When the year changes, the day list is rebuilt for the new year and month and the old
        // position is kept where it still fits.
        pickerY.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            public void InitDay(){
                int nY = pickerY.getCurrentYear();
                int nM = pickerM.getCurrentMonth();
                int nD = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nY,nM);
                pickerD.setData(listDay);
                // Clamps the day to the month's end: position 30 (the 31st) moved into a 28-day
                // February becomes position 27, the 28th.
                if (nD>listDay.size()-1){
                    pickerD.setSelectedItemPosition(listDay.size()-1);
                }else {
                    pickerD.setSelectedItemPosition(nD);
                }
            }
        });
        // Same rebuild as for the year wheel, so a month change also refits the day list.
        pickerM.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            public void InitDay(){
                int nY = pickerY.getCurrentYear();
                int nM = pickerM.getCurrentMonth();
                int nD = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nY,nM);
                pickerD.setData(listDay);
                if (nD>listDay.size()-1){
                    pickerD.setSelectedItemPosition(listDay.size()-1);
                }else {
                    pickerD.setSelectedItemPosition(nD);
                }
            }
        });

        //关闭
        dialogview.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog!=null && mScrollDialog.isShowing()){
                    mScrollDialog.dismiss();
                }
            }
        });

        //确认
        dialogview.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nY = pickerY.getCurrentYear();
                int nM = pickerM.getCurrentMonth();
                // The day list runs "1".."n" in order, so position plus one is the day itself.
                int nD = pickerD.getCurrentItemPosition()+1;
                String sY = String.valueOf(nY);
                String sM = String.valueOf(nM);
                // Month and day are padded to two digits, so 3 and 5 become 03 and 05, matching
                // the yyyy-MM-dd format the field handlers parse.
                if (nM<10){
                    sM = "0"+String.valueOf(nM);
                }
                String sD = String.valueOf(nD);
                if (nD<10){
                    sD = "0"+String.valueOf(nD);
                }
                // Writing the text fires the field's TextWatcher, which starts a new load for the
                // chosen range.
                m_TvValue.setText(sY+"-"+sM+"-"+sD);
                mScrollDialog.dismiss();
            }
        });

        TextView mTvtitle = (TextView) dialogview.findViewById(R.id.title);
        mTvtitle.setText("请选择"+sTitle);

        // The layout is set after the content so that the dialog spans the screen width and wraps
        // its height.
        window.setContentView(dialogview);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public List<String> GetDay(int nYear,int nMonth){
        int nLeapYear=0;
        // February gets 29 days when the year is divisible by 4 and not by 100, or by 400: 2024
        // and 2000 give 29, 2023 and 1900 give 28.
        if ((nYear % 4 == 0) && (nYear % 100 != 0) || nYear % 400 == 0){
            nLeapYear = 1;
        }
        // Any month outside 1 to 12, such as the 0 from an unparsed field, falls through to 30
        // days.
        int nMonthDay = 30;
        if (nMonth==1||nMonth==3||nMonth==5||nMonth==7||nMonth==8||nMonth==10||nMonth==12){
            nMonthDay = 31;
        }else if (nMonth == 2){
            nMonthDay = 28;
            if (nLeapYear!=0){
                nMonthDay = 29;
            }
        }
        List<String>listDay = new ArrayList<>();
        // Builds the day labels "1" through the month length, e.g. 28 entries for February in a
        // common year.
        for (int i=0;i<nMonthDay;i++){
            listDay.add(String.valueOf(i+1));
        }
        return listDay;
    }

    //初始化Toolbar
    public void InitToolbar(){
        // The status bar height is added both as top padding and to the toolbar height, so its
        // content sits below the status bar at the same height as before.
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += statusBarHeight;
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        TextView mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back text closes this screen.
                finish();
            }
        });
    }

    //刷新历史订单类型显示
    private void FreshHistoryType(){
        // The chosen tab gets the primary colour and a visible underline, and the other gets the
        // back colour and an INVISIBLE underline that still keeps its space; any other value
        // changes nothing.
        if (nHistoryType == 1){
            mTvUp.setTextColor(ContextCompat.getColor(PosOrderHistoryActivity.this, R.color.colorPrimary));
            mLineUp.setVisibility(View.VISIBLE);
            mTvDown.setTextColor(ContextCompat.getColor(PosOrderHistoryActivity.this, R.color.backcolor));
            mLineDown.setVisibility(View.INVISIBLE);
        }else if (nHistoryType == 2){
            mTvUp.setTextColor(ContextCompat.getColor(PosOrderHistoryActivity.this, R.color.backcolor));
            mLineUp.setVisibility(View.INVISIBLE);
            mTvDown.setTextColor(ContextCompat.getColor(PosOrderHistoryActivity.this, R.color.colorPrimary));
            mLineDown.setVisibility(View.VISIBLE);
        }
    }
    //获取历史订单
    private void GetHistoryList(){
        // Clearing here together with the InitList call at the end shows an empty list while the
        // queries run.
        mListHistory.clear();
        // The dates are read on the UI thread at call time and fixed for this load's worker
        // thread.
        final String sStart = mTvDateStart.getText().toString().trim();
        final String sEnd = mTvDateEnd.getText().toString().trim();
        // Replies reach myhandler only while this is the latest load, so those of an earlier tab
        // or range, still under way, are dropped.
        final int nQueryNow = ++nQuery;
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (nQueryNow == nQuery)
                    myhandler.handleMessage(msg);
            }
        };
        // Each reply handled by myhandler closes the loading dialog, so it closes on the first
        // reply of the current load.
        LoadingUtil.Loading_show(PosOrderHistoryActivity.this);
        new Thread(){
            @Override
            public void run() {
                // Each tab runs two queries on the worker thread. Each query posts its own result
                // through handler to myhandler, where the results are appended to the same list.
                if (nHistoryType==1){
                    // Tab 1 queries the argument pairs ("1","1") and ("2","2"), tab 2 the crossed
                    // pairs ("1","2") and ("2","1").
                    dbUtil.GetOrderHistory(Global.Agent,"1","1",sStart,sEnd,handler);
                    dbUtil.GetOrderHistory(Global.Agent,"2","2",sStart,sEnd,handler);
                }else{
                    dbUtil.GetOrderHistory(Global.Agent,"1","2",sStart,sEnd,handler);
                    dbUtil.GetOrderHistory(Global.Agent,"2","1",sStart,sEnd,handler);
                }
            }
        }.start();
        // Binds the now empty list at once; each reply rebinds it again.
        InitList();
    }

    /**
     * Created with the activity on the main thread, so it runs its updates there; the per-load
     * handler in GetHistoryList only forwards the replies of the latest load to it.
     */
    public Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A message with what 4113 carries a list in obj; its entries are appended so that
                // both queries of a load add to the same list, and any other what value is
                // ignored.
                case 4113:
                    List<Map<String, String>> listTemp = (List<Map<String, String>>) msg.obj;
                    for (int i=0;i<listTemp.size();i++){
                        mListHistory.add(listTemp.get(i));
                    }
                    // Re-sorting after each append keeps the merged results of both queries in
                    // newest-first order.
                    OrderList();
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                // A what of 4114 adds nothing; it only rebinds the list and closes the loading
                // dialog.
                case 4114:
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    //按日期从新到旧排序
    private void OrderList(){
        // Bubble sort: after pass i the last i entries hold the oldest dates, so the inner loop
        // stops short of them, and only strictly older entries are swapped, so equal dates keep
        // their order.
        for (int i=0;i<mListHistory.size();i++){
            for (int j=0;j<mListHistory.size()-1-i;j++){
                String sdate_1 = PublicFunction.GetMapValue(mListHistory.get(j),"date");
                String sdate_2 = PublicFunction.GetMapValue(mListHistory.get(j+1),"date");
                // Removing '-', ':' and spaces turns a "yyyy-MM-dd HH:mm:ss" value into a 14-digit
                // number that sorts in time order, so every date must reduce to digits only or
                // Long.parseLong throws.
                sdate_1 = sdate_1.replaceAll("-","");
                sdate_1 = sdate_1.replaceAll(":","");
                sdate_1 = sdate_1.replaceAll(" ","");
                sdate_2 = sdate_2.replaceAll("-","");
                sdate_2 = sdate_2.replaceAll(":","");
                sdate_2 = sdate_2.replaceAll(" ","");
                // An entry that is older than the next one moves later, giving newest first.
                if (Long.parseLong(sdate_1)<Long.parseLong(sdate_2)){
                    Map<String, String>mapTemp = mListHistory.get(j);
                    mListHistory.set(j,mListHistory.get(j+1));
                    mListHistory.set(j+1,mapTemp);
                }
            }
        }
    }

    //历史订单列表初始化
    private void InitList(){
        // Builds a new adapter over the shared list and the current tab type each time, so the
        // rows follow the latest tab even while replies arrive.
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(PosOrderHistoryActivity.this,
                R.layout.layoutorderhistory,
                mListHistory,
                nHistoryType);
        listView.setAdapter(adapter);
    }
}
