/*
 * Lists paid records for the agent in Global.Agent between a start and an end date, ten rows per
 * page, with pull-to-refresh and load-more. GetBookInfo reads the two date views and nPage on a
 * worker thread and hands myhandler to DBUtil.GetPaidList; a reply with what == 4249 appends its
 * rows to mListData and FreshList rebuilds the adapter while keeping the scroll place. onRefresh
 * clears the rows and returns to page 1, onLoadMore advances nPage, and any other reply steps it
 * back. The dates default to three months ago through today; they change through a bottom wheel
 * dialog from initScrollDialog, and each change to either date text triggers a refresh.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.List;
import java.util.Map;

public class MoneyBookActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private DBUtil dbUtil;
    private List<Map<String, Object>> listDate;
    /**
     * Rows from every page loaded since the last refresh, in arrival order; each map is one parsed
     * JSON row, and the same map is handed to the detail screen on tap.
     */
    private List<Map<String, String>> mListData;

    private SmartRefreshLayout sRefreshView;
    private ListView listView;
    private SimpleAdapter simpleAdapter;
    private TextView mTvDateStart;
    private TextView mTvDateEnd;
    /**
     * 1-based page number sent as the page parameter; onCreate sets it to 1 before the first
     * request.
     */
    private int nPage = 0;

    /**
     * Rebuilt on every date tap, so it always holds the picker for the date view tapped last.
     */
    private Dialog mScrollDialog;

    /**
     * First visible row and its pixel offset, saved when scrolling stops and restored by FreshList
     * so a reloaded adapter keeps the place; onRefresh resets both to 0.
     */
    private int nCurItem, nTop;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success: the reply's list entry is parsed from JSON and appended, not swapped in, so
            // pages pile up; both indicators are finished because either a refresh or a load-more
            // may have sent the request.
            if (msg.what == 4249) {
                List<Map<String, String>> listPage;
                Map<String, String> mapResp = (Map<String, String>) msg.obj;
                String sJsonList = PublicFunction.GetMapValue(mapResp, "list");
                listPage = PublicFunction.JsonDataToListMap(sJsonList);
                for (int i = 0; i < listPage.size(); i++) {
                    mListData.add(listPage.get(i));
                }
                FreshList();
                sRefreshView.finishRefresh();
                sRefreshView.finishLoadMore();
                LoadingUtil.Dialog_close();
                return;
            }

            // Any other message code closes the loading dialog and both indicators, and steps a
            // failed load-more back, so its page is asked again.
            if (nPage > 1)
                nPage--;
            sRefreshView.finishRefresh();
            sRefreshView.finishLoadMore();
            LoadingUtil.Dialog_close();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneybook);
        InitToolbar();

        dbUtil = new DBUtil();

        // Page numbering starts at 1, so the first GetBookInfo asks for page 1.
        nPage = 1;
        nCurItem = 0;
        nTop = 0;

        sRefreshView = this.findViewById(R.id.xrefreshview);
        sRefreshView.setDragRate(0.3f);
        sRefreshView.setPrimaryColorsId(R.color.colorhint);
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        // Load-more stays off while the rows do not fill the screen, so a short first page cannot
        // trigger a request for page 2.
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false);
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);


        listView = (ListView) this.findViewById(R.id.listmoneybook);

        mTvDateStart = this.findViewById(R.id.datestart);
        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seeds the wheels from the shown yyyy-MM-dd text: each part is formatted back out
                // and parsed, so month "03" becomes 3; if parsing fails, year, month and day stay
                // 0 and the dialog opens with those values.
                String sCurDateTime = mTvDateStart.getText().toString().trim();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
                SimpleDateFormat formatM = new SimpleDateFormat("MM");
                SimpleDateFormat formatD = new SimpleDateFormat("dd");
                int nYear, nMonth, nDay;
                nYear = nMonth = nDay = 0;
                try {
                    Date date = format.parse(sCurDateTime);
                    String sYear = formatY.format(date);
                    String sMonth = formatM.format(date);
                    String sDay = formatD.format(date);
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                    nDay = Integer.valueOf(sDay);
                } catch (Exception e) {

                }
                initScrollDialog(nYear, nMonth, nDay, mTvDateStart, "起始时间");
                mScrollDialog.show();
            }
        });

        mTvDateEnd = this.findViewById(R.id.dateend);
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same parsing as for the start date, here seeding the picker for the end date.
                String sCurDateTime = mTvDateEnd.getText().toString().trim();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
                SimpleDateFormat formatM = new SimpleDateFormat("MM");
                SimpleDateFormat formatD = new SimpleDateFormat("dd");
                int nYear, nMonth, nDay;
                nYear = nMonth = nDay = 0;
                try {
                    Date date = format.parse(sCurDateTime);
                    String sYear = formatY.format(date);
                    String sMonth = formatM.format(date);
                    String sDay = formatD.format(date);
                    nYear = Integer.valueOf(sYear);
                    nMonth = Integer.valueOf(sMonth);
                    nDay = Integer.valueOf(sDay);
                } catch (Exception e) {

                }

                initScrollDialog(nYear, nMonth, nDay, mTvDateEnd, "结束时间");
                mScrollDialog.show();
            }
        });
        // Default range: start is today minus three calendar months and end is today, both
        // formatted as yyyy-MM-dd; Calendar.add clamps the day, so the 31st may become the 30th or
        // an earlier day in a shorter month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        Date date = calendar.getTime();
        Date dateEnd = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String sDateTimeStart = "";
        String sDateTimeEnd = "";
        try {
            sDateTimeStart = format.format(date);
            sDateTimeEnd = format.format(dateEnd);
        } catch (Exception e) {

        }
        // The texts are set before the watchers are added, so filling in the defaults fires no
        // refresh; the single first load is the GetBookInfo call at the end of onCreate.
        mTvDateStart.setText(sDateTimeStart);
        mTvDateEnd.setText(sDateTimeEnd);
        // Any text change, including a picker confirmation, reloads the list from page 1 for the new range.
        mTvDateStart.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                onRefresh(sRefreshView);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        mTvDateEnd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                onRefresh(sRefreshView);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // The list must exist before GetBookInfo, because its reply appends to it.
        mListData = new ArrayList<Map<String, String>>();
        GetBookInfo();
    }

    /**
     * Builds a new bottom-anchored dialog with year, month and day wheels set to the given date;
     * the caller must show it. Confirming writes the pick into tvvalue, which fires that view's
     * text watcher and reloads the list for the new range.
     */
    public void initScrollDialog(int nYear, int nMonth, int nDay, TextView tvvalue, String sTitle) {
        mScrollDialog = new Dialog(MoneyBookActivity.this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);

        final View view = View.inflate(this, R.layout.layoutdaypick, null);
        final WheelYearPicker pickerY = view.findViewById(R.id.wheelpickeryear);
        final WheelMonthPicker pickerM = view.findViewById(R.id.wheelpickermonth);
        final WheelPicker pickerD = view.findViewById(R.id.wheelpickerday);

        pickerY.setSelectedYear(nYear);
        pickerM.setSelectedMonth(nMonth);
        // The day wheel is a plain WheelPicker filled from GetDay so its length fits the month;
        // its position is found by matching String.valueOf(nDay) and stays 0, the 1st, when no
        // entry matches, as after a failed parse.
        List<String> listDay = GetDay(nYear, nMonth);
        pickerD.setData(listDay);

        int nSelDay = 0;
        for (int i = 0; i < listDay.size(); i++) {
            if (listDay.get(i).equals(String.valueOf(nDay))) {
                nSelDay = i;
                break;
            }
        }
        pickerD.setSelectedItemPosition(nSelDay);
        // When the year changes, the day wheel is refilled for the new month length and keeps the
        // same day index, clamped to the last day: for a February with 28 days, index 30 (the
        // 31st) becomes index 27, the 28th.
        pickerY.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }

            public void InitDay() {
                int nYear = pickerY.getCurrentYear();
                int nMonth = pickerM.getCurrentMonth();
                int nDay = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nYear, nMonth);
                pickerD.setData(listDay);
                if (nDay > listDay.size() - 1)
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                else
                    pickerD.setSelectedItemPosition(nDay);
            }
        });
        // Same refill and clamping as for the year wheel, run when the month changes.
        pickerM.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }

            public void InitDay() {
                int nYear = pickerY.getCurrentYear();
                int nMonth = pickerM.getCurrentMonth();
                int nDay = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(nYear, nMonth);
                pickerD.setData(listDay);
                if (nDay > listDay.size() - 1)
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                else
                    pickerD.setSelectedItemPosition(nDay);
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog != null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day positions start at 0, so index 6 is day 7; a month or day below 10 gets a
                // leading zero, so month 3 and day 7 are written as yyyy-03-07, the same format
                // the tap handlers parse.
                int nYear = pickerY.getCurrentYear();
                int nMonth = pickerM.getCurrentMonth();
                int nDay = pickerD.getCurrentItemPosition();
                nDay = nDay + 1;
                String sYear = String.valueOf(nYear);
                String sMonth = String.valueOf(nMonth);
                if (nMonth < 10)
                    sMonth = "0" + String.valueOf(nMonth);
                String sDay = String.valueOf(nDay);
                if (nDay < 10)
                    sDay = "0" + String.valueOf(nDay);
                tvvalue.setText(sYear + "-" + sMonth + "-" + sDay);
                mScrollDialog.dismiss();
            }
        });
        TextView tvtitle = view.findViewById(R.id.title);
        tvtitle.setText("请选择" + sTitle);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the day numbers "1" to n as strings for a month numbered 1 to 12. A year divisible
     * by 4 but not by 100, or divisible by 400, gets a 29-day February; a year divisible by 100
     * but not by 400 gets 28. Any month value outside the seven 31-day months and 2 gets 30 days,
     * including the 0 left by a failed parse.
     */
    public List<String> GetDay(int nyear, int nmonth) {
        int j;
        int nDays = 0;
        boolean bLeapYear;
        if ((nyear % 4 == 0 && nyear % 100 != 0) || nyear % 400 == 0)
            bLeapYear = true;
        else
            bLeapYear = false;
        if (nmonth == 1 || nmonth == 3 || nmonth == 5 ||
                nmonth == 7 || nmonth == 8 || nmonth == 10 || nmonth == 12)
            nDays = 31;
        else if (nmonth == 2) {
            if (bLeapYear)
                nDays = 29;
            else
                nDays = 28;
        } else
            nDays = 30;
        List<String> listDay = new ArrayList<String>();
        for (j = 0; j < nDays; j++) {
            listDay.add(String.valueOf(j + 1));
        }
        return listDay;
    }

    /**
     * Grows the toolbar by the status bar height and pads its content down by the same amount, as
     * the other screens do; the back text finishes the activity.
     */
    public void InitToolbar() {
        Toolbar toolbar = this.findViewById(R.id.layouttoolbar);
        int statusheight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusheight, 0, 0);
        ViewGroup.LayoutParams pl = toolbar.getLayoutParams();
        pl.height = pl.height + statusheight;
        toolbar.setLayoutParams(pl);
        this.setSupportActionBar(toolbar);


        TextView tvBack = this.findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called after each successful page: a new MoneyBookAdapter is built over the whole mListData
     * and set on the list. Setting an adapter would show the list from the top, so the saved
     * nCurItem and nTop are restored at the end.
     */
    private void FreshList() {
        MoneyBookAdapter adapter = new MoneyBookAdapter(this, R.layout.layoutbook, mListData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mListData.size() || position < 0)
                    return;
                // The tapped row reaches the detail screen through the mapInfo field of
                // MoneyBookInfoActivity.moneyBookInfoActivity, not through Intent extras, so that
                // object must exist when a row is tapped.
                MoneyBookInfoActivity.moneyBookInfoActivity.mapInfo = mListData.get(position);
                Intent intent = new Intent(MoneyBookActivity.this, MoneyBookInfoActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {  //滑动停止时
                    // getTop() is zero or negative when the first row is partly scrolled off, and
                    // setSelectionFromTop takes that offset to put the row back at the same pixel
                    // position.
                    nCurItem = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

        });
        listView.setSelectionFromTop(nCurItem, nTop);  //设置的起始点

    }

    /**
     * Shows the loading dialog on the calling thread, then a new thread calls GetPaidList with a
     * page size of "10" and myhandler for the reply. The date texts and nPage are read when the
     * thread runs, not when this method is called.
     */
    private void GetBookInfo() {
        LoadingUtil.Loading_show(this);
        Thread thread = new Thread() {
            public void run() {
                String sDateStart = mTvDateStart.getText().toString();
                String sDateEnd = mTvDateEnd.getText().toString();
                String sPage = String.valueOf(nPage);
                dbUtil.GetPaidList(Global.Agent, sDateStart, sDateEnd, "10", sPage, myhandler);
            }
        };
        thread.start();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page number is advanced before the request, and the new rows are appended after the
        // ones already shown.
        nPage++;
        GetBookInfo();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clears the rows and the saved scroll place and goes back to page 1; the date watchers
        // call this as well, so the list is emptied before the new range's reply arrives.
        mListData.clear();
        nCurItem = 0;
        nTop = 0;
        nPage = 1;
        GetBookInfo();
    }
}
