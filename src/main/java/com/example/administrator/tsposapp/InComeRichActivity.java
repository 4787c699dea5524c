/*
 * Shows the detail rows and the count and sum totals of one kind of earnings for the agent in
 * Global.Agent, over a date range picked by the user. The static nType selects the kind and so
 * decides the title, the backend calls and whether the date row is visible. onCreate fills the two
 * date fields with a default range and then calls GetData for the rows and GetTotal for the
 * totals; each starts a worker thread that queries through DBUtil. Replies come back to myhandler,
 * which fills listIncome and rebuilds the list through InitList, or writes the totals. Tapping a
 * date field opens a bottom wheel dialog, and confirming a date rewrites that field, whose text
 * watcher runs both queries again.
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
import android.widget.LinearLayout;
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

@SuppressWarnings("all")
public class InComeRichActivity extends BaseActivity {
    private TextView mTvBack;
    private TextView mTvTitle;

    private TextView mTvDateStart;
    private TextView mTvDateEnd;
    private TextView mTvTotalCount;
    private TextView mTvTotalMoney;

    /**
     * Rows now shown. GetData clears it before each detail query and code 4425 appends to it,
     * while codes 4199 and 4375 replace its contents.
     */
    List<Map<String,String>> listIncome;

    private DBUtil dbUtil;
    private ListView listView;
    private SimpleAdapter simpleAdapter;
    private List<Map<String, Object>> listDate;

    //年月日选择器
    private Dialog mScrollDialog;

    //布局容器
    private LinearLayout layoutDate;

    //传过来的数据 1 奖惠金明细    2 成交奖明细
    public static int nType = 0;

    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static InComeRichActivity inComeRichActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_come);
        // InitToolbar reads nType to pick the title, so the value held by the static field when
        // the screen is created decides the title as well as the queries.
        InitToolbar();
        inComeRichActivity = this;
        dbUtil = new DBUtil();
        mTvDateStart = (TextView) findViewById(R.id.datestart);
        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nYear = 0;
                int nMonth = 0;
                int nDay = 0;

                // The shown text is parsed back into year, month and day so the wheels open on the
                // current value. If the text does not parse as yyyy-MM-dd, the exception is
                // swallowed and all three stay 0; GetDay(0, 0) then gives 30 days, because 0
                // passes the leap test and month 0 takes the 30-day branch, and no day matches
                // "0", so the day wheel starts at its first entry.
                String dateAll = mTvDateStart.getText().toString().trim();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormatY     = new SimpleDateFormat("yyyy");
                SimpleDateFormat simpleDateFormatM     = new SimpleDateFormat("MM");
                SimpleDateFormat simpleDateFormatD     = new SimpleDateFormat("dd");
                try
                {
                    Date aDate = simpleDateFormat.parse(dateAll);
                    String sYear = simpleDateFormatY.format(aDate);
                    String sMonth = simpleDateFormatM.format(aDate);
                    String sDay = simpleDateFormatD.format(aDate);
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                    nDay = Integer.valueOf(sDay);
                }
                catch (Exception ex)
                {

                }
                // initScrollDialog builds a new dialog on every tap and stores it in
                // mScrollDialog, which the next line shows. The start field is passed in so the
                // enter button writes the chosen date back into it.
                initScrollDialog(nYear, nMonth,nDay, mTvDateStart, "起始时间");
                mScrollDialog.show();//显示
            }
        });
        mTvDateEnd = (TextView) findViewById(R.id.dateend);
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nYear = 0;
                int nMonth = 0;
                int nDay = 0;

                // The end field is parsed the same way as the start field, with the same fallback
                // to year 0, month 0 and the first day when parsing fails.
                String dateAll = mTvDateEnd.getText().toString().trim();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormatY     = new SimpleDateFormat("yyyy");
                SimpleDateFormat simpleDateFormatM     = new SimpleDateFormat("MM");
                SimpleDateFormat simpleDateFormatD     = new SimpleDateFormat("dd");
                try
                {
                    Date aDate = simpleDateFormat.parse(dateAll);
                    String sYear = simpleDateFormatY.format(aDate);
                    String sMonth = simpleDateFormatM.format(aDate);
                    String sDay = simpleDateFormatD.format(aDate);
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                    nDay = Integer.valueOf(sDay);
                }
                catch (Exception ex)
                {

                }
                initScrollDialog(nYear, nMonth, nDay,mTvDateEnd, "结束时间");
                mScrollDialog.show();//显示
            }
        });

        //默认时间 近三个月
        Calendar calendar = Calendar.getInstance();
        // Calendar.add keeps the day of month where it can and clamps it when the earlier month is
        // shorter, so the 31st moved back into a 30-day month becomes the 30th.
        calendar.add(Calendar.MONTH,-3);
        Date dateStart = calendar.getTime();
        Date dateEnd = Calendar.getInstance().getTime();  //当前时间

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sDateStart = "";
        String sDateEnd = "";

        try
        {
            sDateStart = simpleDateFormat.format(dateStart);
            sDateEnd = simpleDateFormat.format(dateEnd);
        }
        catch (Exception ex)
        {

        }
        // Both texts are set before the watchers below are attached, so these values start no
        // load. The first load is the explicit GetData and GetTotal at the end of onCreate, and at
        // this point listIncome is still null.
        mTvDateStart.setText(sDateStart);
        mTvDateEnd.setText(sDateEnd);

        mTvDateStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change reloads both the rows and the totals for the new range, including the
                // text written by the dialog's enter button. When only one field changes, the
                // other field's current text is used unchanged.
                GetData();
                GetTotal();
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
                GetData();
                GetTotal();
            }
        });


        // The total views, the list view and listIncome are all set up before the first GetData
        // and GetTotal, because myhandler writes to them once replies arrive.
        mTvTotalCount = (TextView)findViewById(R.id.totalcount);
        mTvTotalMoney = (TextView)findViewById(R.id.totalmoney);

        listIncome = new ArrayList<>();
        listView = (ListView)findViewById(R.id.listincome);
        layoutDate = (LinearLayout)findViewById(R.id.layoutdate);
        // The type 4 queries take only the agent and no dates, so the date row is hidden for that
        // type.
        if(nType == 4)
        {
            layoutDate.setVisibility(View.GONE);
        }
        GetData();
        GetTotal();
    }

    /**
     * Clears the rows and shows the loading dialog on the calling thread, then reads both date
     * fields on a worker thread and removes the dashes, turning yyyy-MM-dd into yyyyMMdd. It then
     * starts the detail query for nType, passing myhandler so the reply can update the list and
     * close the loading dialog.
     */
    public void GetData()
    {
        // The rows are cleared here, before the thread starts, because code 4425 appends to
        // listIncome without clearing it first.
        listIncome.clear();
        LoadingUtil.Loading_show(InComeRichActivity.this);
        new Thread(){
            @Override
            public void run() {
                String sDateStart = mTvDateStart.getText().toString();
                String sDateEnd   = mTvDateEnd.getText().toString();
                sDateStart = sDateStart.replaceAll("-","");
                sDateEnd  = sDateEnd.replaceAll("-","");
                // Types 3, 7, 8 and 9 start no detail query here; 4432 closes their loading dialog.
                if(nType == 1)//奖惠金明细
                {
                    dbUtil.GetReturnMoneyInfo(Global.Agent, sDateStart, sDateEnd, "jhr", myhandler);
                }
                else if(nType == 2)//成交奖明细
                {
                    dbUtil.GetDealMoneyInfo(Global.Agent, sDateStart, sDateEnd, myhandler);
                }
                else if(nType == 3)//推荐奖明细
                {
                    myhandler.sendEmptyMessage(4432);
                }
                else if(nType == 4)//团队服务费明细
                {
                    dbUtil.GetTeamMoneyInfo(Global.Agent, myhandler);
                }
                else if(nType == 5)//兑换券
                {
                    dbUtil.GetRichMoneyInfo(Global.Agent,"voucher",sDateStart,sDateEnd,myhandler);
                }
                else if(nType == 6)//奖励明细
                {
                    dbUtil.GetRichMoneyInfo(Global.Agent,"award",sDateStart,sDateEnd,myhandler);
                }
                else if(nType == 7)//业绩分析
                {
                    myhandler.sendEmptyMessage(4432);
                }
                else if(nType == 8)//团队业绩
                {
                    myhandler.sendEmptyMessage(4432);
                }
                else if(nType == 9)//下级业绩
                {
                    myhandler.sendEmptyMessage(4432);
                }
                else if(nType == 10)//POS成交奖
                {
                    dbUtil.GetRichMoneyInfo(Global.Agent,"posAward",sDateStart,sDateEnd,myhandler);
                }
            }
        }.start();
    }

    /**
     * Uses the same branching as GetData on its own worker thread, but passes the dates with their
     * dashes kept. Types 1, 5, 6 and 7 to 10 call AccountAnalysis with a key chosen by type, and
     * types 7, 8 and 9 share "yjfx". Types 2 and 4 repeat the detail call from GetData, and type 3
     * starts nothing.
     */
    public void GetTotal()
    {
        new Thread(){
            @Override
            public void run() {
                String sDateStart = mTvDateStart.getText().toString();
                String sDateEnd = mTvDateEnd.getText().toString();
                if(nType == 1)//奖惠金明细
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "jhjl", myhandler);
                }
                else if(nType == 2)//成交奖明细
                {
                    dbUtil.GetDealMoneyInfo(Global.Agent, sDateStart,sDateEnd, myhandler);
                }
                else if(nType == 3)//推荐奖明细
                {

                }
                else if(nType == 4)//团队服务费明细
                {
                    dbUtil.GetTeamMoneyInfo(Global.Agent, myhandler);
                }
                else if(nType == 5)//兑换券
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "voucher", myhandler);
                }
                else if(nType == 6)//奖励明细
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "award", myhandler);
                }
                else if(nType == 7)//业绩分析
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "yjfx", myhandler);
                }
                else if(nType == 8)//团队业绩
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "yjfx", myhandler);
                }
                else if(nType == 9)//下级业绩
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "yjfx", myhandler);
                }
                else if(nType == 10)//POS成交奖
                {
                    dbUtil.AccountAnalysis(Global.Agent, sDateStart,sDateEnd, "posAward", myhandler);
                }
            }
        }.start();
    }

    /**
     * Sets the toolbar's top padding to the status bar height and grows its height by the same
     * amount, so the toolbar keeps its own content height while drawing under the status bar.
     * Types 1 to 6 get a title here, and every other type keeps the title from the layout.
     */
    public void InitToolbar()
    {
        Toolbar myToolbar = (Toolbar)findViewById(R.id.layouttoolbar);
        //让ToolBar根据状态栏的高度，自适应高度
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        myToolbar.setPadding(0,statusBarHeight,0,0);

        ViewGroup.LayoutParams layoutParams = myToolbar.getLayoutParams();
        // For example, a toolbar height of 56 px and a 24 px status bar give a height of 80 px
        // with 24 px of top padding.
        layoutParams.height  = layoutParams.height + statusBarHeight;
        myToolbar.setLayoutParams(layoutParams);

        setSupportActionBar(myToolbar);

        mTvBack = (TextView)findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView)findViewById(R.id.tvtitle);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);

        if(nType == 1)//奖惠金明细
        {
            mTvTitle.setText("收益明细");
        }
        else if(nType == 2)//成交奖明细
        {
            mTvTitle.setText("收益明细");
        }
        else if(nType == 3)//推荐奖明细
        {
            mTvTitle.setText("收益明细");
        }
        else if(nType == 4)//团队服务费明细
        {
            mTvTitle.setText("收益明细");
        }
        else if(nType == 5)//兑换券
        {
            mTvTitle.setText("收益明细");
        }
        else if(nType == 6)//奖励明细
        {
            mTvTitle.setText("奖励明细");
        }
    }

    /**
     * Each call builds a new adapter over a new list holding the same row maps as listIncome. A
     * later clear of listIncome in GetData therefore does not empty the list the adapter already
     * holds. nType is passed through to the adapter.
     */
    private void InitList()
    {
        List<Map<String, String>> list = new ArrayList<>();
        for(int i=0;i<listIncome.size();i++)
        {
            list.add(listIncome.get(i));
        }
        IncomeRichAdapter adapter = new IncomeRichAdapter(this, R.layout.layoutincomerich, list, nType);
        listView.setAdapter(adapter);
    }

    /**
     * Created as a field while the activity is being constructed, so it is bound to that thread's
     * looper. The worker threads in GetData and GetTotal hand their results to it so the views are
     * changed on that thread.
     */
    public Handler myhandler = new Handler() {
        //在主线程中处理

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 4199, 4375 and 4425 append rows and rebuild the list. Codes 4200, 4376 and
                // 4432 only close the loading dialog. GetTotal asks types 2 and 4 for their rows a
                // second time, so 4199 and 4375 replace the rows instead of adding them twice.
                case 4199:
                    List<Map<String, String>> lListMoney = (List<Map<String, String>>) msg.obj;
                    listIncome.clear();
                    for (int i = 0; i < lListMoney.size(); i++) {
                        listIncome.add(lListMoney.get(i));
                    }
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                case 4200:
                    LoadingUtil.Dialog_close();
                    break;
                case 4375:  //奖惠金查询明细
                    List<Map<String, String>> lListTeam = (List<Map<String, String>>) msg.obj;
                    listIncome.clear();
                    for (int i = 0; i < lListTeam.size(); i++) {
                        listIncome.add(lListTeam.get(i));
                    }
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                case 4376:  //商户分润查询失败
                    LoadingUtil.Dialog_close();
                    break;

                case 4425:  //获取收益明细
                    // msg.obj is a map whose "list" entry holds JSON text, which
                    // PublicFunction.JsonDataToListMap turns into rows. The rows are appended
                    // because GetData has already cleared listIncome.
                    Map<String, Object> mapData   = (Map<String, Object>) msg.obj;

                    String sList = PublicFunction.GetMapValue(mapData,"list");
                    List<Map<String, String>> lList = PublicFunction.JsonDataToListMap(sList);
                    for(int i=0;i<lList.size();i++)
                    {
                        listIncome.add(lList.get(i));
                    }
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                case 4432://明细查询 客户端
                    LoadingUtil.Dialog_close();
                    break;
                case 4435://帐务分析查询 客户端
                    // orderCount must be an integer string for parseInt. A count above 0 shows
                    // "共N笔" and anything else blanks the field. The sum is shown only above 0.001,
                    // so a sum of 0 or 0.0005 leaves the field blank.
                    Map<String,Object> mapCount = (Map<String,Object>)msg.obj;

                    String orderCount = PublicFunction.GetMapValue0(mapCount, "orderCount");
                    String orderSum = PublicFunction.GetMapValue000(mapCount, "orderSum");
                    if (Integer.parseInt(orderCount) > 0) {
                        mTvTotalCount.setText("共" + orderCount + "笔");
                    }
                    else
                    {
                        mTvTotalCount.setText("");
                    }

                    if (Double.parseDouble(orderSum) > 0.001) {
                        mTvTotalMoney.setText("共" + orderSum + "元");
                    }
                    else
                    {
                        mTvTotalMoney.setText("");
                    }
                    break;
            }
        }
    };

    /**
     * Builds a cancellable bottom dialog with year, month and day wheels preset to the given
     * values. Close only dismisses it. Enter writes a zero-padded yyyy-MM-dd into m_TvValue, and
     * that field's text watcher then reloads the data. sTitle is added after "请选择" in the header.
     */
    public void initScrollDialog(int nYear,int nMonth,int nDay, TextView m_TvValue, String sTitle) {
        mScrollDialog  = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window  = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);

        final View view = View.inflate(this, R.layout.layoutdaypick, null);
        final WheelYearPicker pickerY = (WheelYearPicker)view.findViewById(R.id.wheelpickeryear);
        final WheelMonthPicker pickerM = (WheelMonthPicker)view.findViewById(R.id.wheelpickermonth);
        final WheelPicker pickerD = (WheelPicker)view.findViewById(R.id.wheelpickerday);

        //默认日期
        pickerY.setSelectedYear(nYear);
        pickerM.setSelectedMonth(nMonth);
        // The day wheel is filled for the preset year and month, and the preset day is found by
        // matching its text. For example, day 7 matches "7" at position 6, and when nothing
        // matches the position stays at 0.
        List<String> listDay = GetDay(nYear, nMonth);
        pickerD.setData(listDay);
        int nSelect = 0;
        for(int i=0;i<listDay.size();i++)
        {
            if(listDay.get(i).equals(String.valueOf(nDay)))
            {
                nSelect = i;
                break;
            }
        }
        pickerD.setSelectedItemPosition(nSelect);
        pickerY.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            // Rebuilds the day list for the selected year and month and keeps the same position if
            // it still exists, or else moves to the last day. For example, the 31st (position 30)
            // moved to a 30-day month ends on position 29, the 30th, and moved to a non-leap
            // February ends on position 27, the 28th.
            public void InitDay()
            {
                int nY = pickerY.getCurrentYear();
                int nM = pickerM.getCurrentMonth();
                int nD = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nY, nM);
                pickerD.setData(listDay);
                if(nD > listDay.size() - 1)
                {
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                }
                else
                {
                    pickerD.setSelectedItemPosition(nD);
                }

            }
        });
        pickerM.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener(){
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            // This is the same logic as the year listener. Both wheels need it because a month
            // change can alter the day count, and a year change can alter it for February.
            public void InitDay()
            {
                int nY = pickerY.getCurrentYear();
                int nM = pickerM.getCurrentMonth();
                int nD = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nY, nM);
                pickerD.setData(listDay);
                if(nD > listDay.size() - 1)
                {
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                }
                else
                {
                    pickerD.setSelectedItemPosition(nD);
                }
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog!= null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int nCurrentYearInt = pickerY.getCurrentYear();
                int nCurrentMonthInt   = pickerM.getCurrentMonth();
                // Taking the day as position plus one relies on GetDay listing "1" to "n" in order
                // from position 0.
                int nCurrentDayInt   = pickerD.getCurrentItemPosition() + 1;

                String sCurrentYear = String.valueOf(nCurrentYearInt);
                String sCurrentMonth   = String.valueOf(nCurrentMonthInt);
                // Month and day are padded to two digits so the text parses with yyyy-MM-dd on the
                // next tap and becomes eight digits once GetData strips the dashes. For example,
                // month 3 and day 7 give "-03-07".
                if(nCurrentMonthInt < 10)
                {
                    sCurrentMonth = "0" + String.valueOf(nCurrentMonthInt);
                }
                String sCurrentDay   = String.valueOf(nCurrentDayInt);
                if(nCurrentDayInt < 10)
                {
                    sCurrentDay = "0" + String.valueOf(nCurrentDayInt);
                }
                m_TvValue.setText(sCurrentYear + "-" + sCurrentMonth + "-" + sCurrentDay);

                // The dialog is dismissed after setText, which has already started the reload
                // through the field's text watcher.
                mScrollDialog.dismiss();
            }
        });

        TextView tvTitle = (TextView)view.findViewById(R.id.title);
        tvTitle.setText("请选择" + sTitle);
        // The content is attached after all listeners are set, and it spans the full width with
        // wrapped height, at the bottom where the gravity was set.
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the day numbers "1" to "n" as strings for month nM of year nY, using the Gregorian
     * leap rule: 2000 is a leap year and 1900 is not, since it divides by 100 but not by 400. Any
     * month outside 1 to 12, including 0, falls to the 30-day branch.
     */
    public List<String> GetDay(int nY, int nM)
    {
        int nDays = 0;
        boolean isLeap = false;
        List<String> listDay = new ArrayList<>();
        if ((nY % 4 == 0 && nY % 100 != 0) || nY % 400 == 0)//判断是否闰年
        {
            isLeap = true;
        }
        if (nM == 1 || nM == 3 || nM == 5 || nM == 7 || nM == 8 || nM == 10 || nM == 12)//判断大小月
        {
            nDays = 31;
        } else if (nM == 2) {
            if (isLeap == true) {
                nDays = 29;//润2月
            } else {
                nDays = 28;//平2月
            }
        } else {
            nDays = 30;
        }
        for (int z = 0; z < nDays; z++) {
            listDay.add((String.valueOf(z + 1)));
        }
        return listDay;
    }
}
