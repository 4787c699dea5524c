/*
 * Shows either shop orders or exchange orders for one date range and a set of status filters,
 * fetched from the server on a background thread and listed in a ListView. GetData reads the range
 * and the committed filters and picks the request by nFindType. Its worker posts the reply to
 * myhandler, which drops replies older than the latest call, fills listShop or listCircle, and
 * lets InitList rebuild the adapter. Filter chips edit a pending flag set that only Enter copies
 * into the committed set; every other way of closing the panel copies the committed set back. Tab
 * switches, date picks, pull-to-refresh, resume and Enter all re-query, while the sort button only
 * re-renders the cached rows.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class ShopOrderActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Used by the range check in isBeforeStartTime and for the default range set in onCreate; it
     * pads month and day to two digits, the same shape the date dialog writes back into the boxes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private RelativeLayout mLayoutFront;
    private SmartRefreshLayout sRefreshView;
    /**
     * Only changes how InitList orders the cached rows; the request sent to the server is the same
     * either way.
     */
    private boolean bPlainType; //排序方式 true: 原顺序；false：倒序
    private ImageView mIvOrderPlain; //排序
    private ListView listView;
    /**
     * Together with nTop, holds the first visible row index and its pixel offset, saved when
     * scrolling stops and passed to setSelectionFromTop after each rebuild; GetData zeroes both so
     * fresh results open at the top.
     */
    private int nCurItem = 0;
    private int nTop = 0;
    private TextView mTvShop;
    private TextView mTvCircle;
    private View mLineShop;
    private View mLineCircle;
    /**
     * With any value other than 1 or 2, GetData sends no request and InitList shows an empty list.
     */
    private int nFindType;//1商城订单，2兑换订单
    /**
     * Counts GetData calls; a reply carries the count of its call in arg1, and only the latest
     * call's reply is shown.
     */
    private int nQuery = 0;
    private TextView mFilterText; //筛选
    private View mViewCover; //遮罩
    /**
     * Each list holds the raw rows of the last successful reply for its kind, so toggling the sort
     * order re-renders without a new request.
     */
    private List<Map<String,String>> listShop; //商城订单列表
    private List<Map<String,String>> listCircle; //兑换订单列表
    private LinearLayout mLayoutFilter; //筛选布局，动画
    TranslateAnimation mShowAnim, mHiddenAnim; //筛选动画
    /**
     * These are the pending choices painted on the panel; the m_ flags below are the committed set
     * that GetData sends. Enter copies pending into committed, and any other way of closing the
     * panel copies committed back into pending.
     */
    private boolean bAll,bOne, bTwo, bThree, bFour, bFive, bSix; //筛选条件,全部，待付款，待审核，审核不通过，待发货，已发货，已取消
    private boolean m_bAll,m_bOne, m_bTwo, m_bThree, m_bFour, m_bFive, m_bSix;
    private TextView mTvAll;
    private TextView mTvOne;
    private TextView mTvTwo;
    private TextView mTvThree;
    private TextView mTvFour;
    private TextView mTvFive;
    private TextView mTvSix;
    private TextView mTvReset; //重置
    private TextView mTvEnter; //确定
    /**
     * Shows the row count of the last handled reply for the current kind, or 0 after a failure.
     */
    private TextView mTvCount; //显示条数
    /**
     * Rebuilt by initScrollDialog on every date tap, so the close and confirm buttons always act
     * on the newest instance.
     */
    private Dialog mScrollDialog; //选择起止时间
    private TextView mTvDateStart; //起始时间
    private TextView mTvDateEnd; //结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);

        // Must follow setContentView, because InitToolbar looks up views in the inflated layout.
        InitToolbar();

        mTvDateStart = (TextView) findViewById(R.id.datestart);
        mTvDateEnd = (TextView) findViewById(R.id.dateend);
        // Default range: the end box gets today and the start box the day 30 days earlier, both in
        // the form the date dialog and the range check parse.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        mTvDateEnd.setText(dateFormat.format(calendar1.getTime()));
        calendar1.add(Calendar.DAY_OF_MONTH, -30);
        mTvDateStart.setText(dateFormat.format(calendar1.getTime()));

        mTvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the shown date into numeric year, month and day for the wheels, with
                // month 1-based as GetDay expects; if the text does not parse, all three stay 0
                // and the dialog opens with those values.
                String str = mTvDateStart.getText().toString().trim();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat yearformat = new SimpleDateFormat("yyyy", Locale.getDefault());
                SimpleDateFormat monthformat = new SimpleDateFormat("MM", Locale.getDefault());
                SimpleDateFormat dayformat = new SimpleDateFormat("dd", Locale.getDefault());
                int year = 0;
                int month = 0;
                int day = 0;
                try {
                    Date date = dateFormat.parse(str);
                    String syear = yearformat.format(date);
                    String smonth = monthformat.format(date);
                    String sday = dayformat.format(date);
                    year = Integer.parseInt(syear);
                    month = Integer.parseInt(smonth);
                    day = Integer.parseInt(sday);
                }
                catch (Exception ex)
                {

                }
                // The title string also tells the confirm handler which end of the range is being
                // set, so it must match the literal compared there.
                initScrollDialog(year, month, day, mTvDateStart, "起始时间");
                mScrollDialog.show();
            }
        });
        mTvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parsing as the start box, applied to the end date.
                String str = mTvDateEnd.getText().toString().trim();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat yearformat = new SimpleDateFormat("yyyy", Locale.getDefault());
                SimpleDateFormat monthformat = new SimpleDateFormat("MM", Locale.getDefault());
                SimpleDateFormat dayformat = new SimpleDateFormat("dd", Locale.getDefault());
                int year = 0;
                int month = 0;
                int day = 0;
                try {
                    Date date = dateFormat.parse(str);
                    String syear = yearformat.format(date);
                    String smonth = monthformat.format(date);
                    String sday = dayformat.format(date);
                    year = Integer.parseInt(syear);
                    month = Integer.parseInt(smonth);
                    day = Integer.parseInt(sday);
                }
                catch (Exception ex)
                {

                }
                initScrollDialog(year, month, day, mTvDateEnd, "结束时间");
                mScrollDialog.show();
            }
        });

        //刷新
        sRefreshView = (SmartRefreshLayout) findViewById(R.id.xrefreshview);
        sRefreshView.setDragRate(0.2f); //拖动比例
        sRefreshView.setHeaderMaxDragRate(0.5f);
        sRefreshView.setPrimaryColorsId(R.color.colorhint); //设置主题颜色
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false); //是否在列表不满一页时候开启上拉加载功能
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);

        mTvCount = (TextView) findViewById(R.id.count);
        mIvOrderPlain = (ImageView) findViewById(R.id.orderplain);
        mIvOrderPlain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order and rebuilds from the cached rows; InitList restores the saved
                // row index, so the view keeps its position by index rather than following the
                // same order.
                bPlainType = !bPlainType;
                if (bPlainType)
                {
                    mIvOrderPlain.setImageResource(R.mipmap.orderplain1);
                }
                else
                {
                    mIvOrderPlain.setImageResource(R.mipmap.orderplain2);
                }
                InitList();
            }
        });
        // Starts in the server's order, so the first tap switches to reversed.
        bPlainType = true;
        listView = (ListView)findViewById(R.id.listorder);
        listView.setDividerHeight(0); //分割线高度
        mTvShop = (TextView) findViewById(R.id.textshop);
        mTvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any unconfirmed chip changes before switching, so the new tab is queried
                // and painted with the committed filters, which stay shared by both tabs.
                bAll = m_bAll;
                bOne = m_bOne;
                bTwo = m_bTwo;
                bThree = m_bThree;
                bFour = m_bFour;
                bFive = m_bFive;
                bSix = m_bSix;
                FreshFilterView();
                // Must be set before GetData, whose worker reads nFindType to choose the request.
                nFindType = 1;
                FreshTab();
                GetData();
            }
        });
        mTvCircle = (TextView) findViewById(R.id.textcircle);
        mTvCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the shop tab, but selects exchange orders.
                bAll = m_bAll;
                bOne = m_bOne;
                bTwo = m_bTwo;
                bThree = m_bThree;
                bFour = m_bFour;
                bFive = m_bFive;
                bSix = m_bSix;
                FreshFilterView();
                nFindType = 2;
                FreshTab();
                GetData();
            }
        });

        mLineShop = (View) findViewById(R.id.lineshop);
        mLineCircle = (View) findViewById(R.id.linecircle);

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //筛选
        mFilterText = (TextView) findViewById(R.id.tvfilter);
        mFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel state is read from the cover's visibility, since cover and panel are
                // always shown and hidden together; closing here discards unconfirmed chip
                // changes.
                if (mViewCover.getVisibility() == View.VISIBLE) {
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);
                    bAll = m_bAll;
                    bOne = m_bOne;
                    bTwo = m_bTwo;
                    bThree = m_bThree;
                    bFour = m_bFour;
                    bFive = m_bFive;
                    bSix = m_bSix;
                    FreshFilterView();
                } else {
                    mLayoutFilter.startAnimation(mShowAnim);
                    mViewCover.setVisibility(View.VISIBLE);
                    mLayoutFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        //遮罩层，用于点击阴影后自动隐藏筛选条
        mViewCover = (View) findViewById(R.id.cover);
        mViewCover.setVisibility(View.GONE);
        mViewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shaded area closes the panel exactly as the filter toggle does,
                // including restoring the committed chips.
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
                bAll = m_bAll;
                bOne = m_bOne;
                bTwo = m_bTwo;
                bThree = m_bThree;
                bFour = m_bFour;
                bFive = m_bFive;
                bSix = m_bSix;
                FreshFilterView();
            }
        });
        //筛选布局容器
        mLayoutFilter = (LinearLayout) findViewById(R.id.layoutfilter);
        mLayoutFilter.setVisibility(View.GONE);
        // An empty listener makes the panel clickable, so taps on its blank areas are consumed
        // instead of passing to views beneath it.
        mLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //浮层置顶
        mLayoutFront = (RelativeLayout) findViewById(R.id.layoutfront);
        mLayoutFront.bringToFront();
        //设置筛选布局的显示、隐藏动画
        mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        mShowAnim.setDuration(500);
        // The hide animation mirrors the show one: show moves the panel from one own-height above
        // into place, hide moves it from place to one own-height above, each over 500 ms.
        mHiddenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        mHiddenAnim.setDuration(500);

        //初始化筛选条件
        bAll = false; bOne = false; bTwo = false; bThree = false; bFour = false; bFive = false; bSix = false;
        // Both sets start empty, so the first query sends an empty status list.
        m_bAll = false; m_bOne = false; m_bTwo = false; m_bThree = false; m_bFour = false; m_bFive = false; m_bSix = false;
        mTvAll = (TextView) findViewById(R.id.textall);
        mTvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All toggles itself and sets all six status flags to match; selecting the six one
                // by one never turns bAll on, because only this handler sets it true.
                bAll = !bAll;
                if (bAll)
                {
                    bOne = bTwo = bThree = bFour = bFive = bSix = true;
                }
                else
                {
                    bOne = bTwo = bThree = bFour = bFive = bSix = false;
                }
                FreshFilterView();
            }
        });

        mTvOne = (TextView) findViewById(R.id.textone);
        mTvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any single chip toggle clears All, since the selection may no longer be
                // complete; the other five chips follow the same rule.
                bOne = !bOne;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvTwo = (TextView) findViewById(R.id.texttwo);
        mTvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bTwo = !bTwo;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvThree = (TextView) findViewById(R.id.textthree);
        mTvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bThree = !bThree;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvFour = (TextView) findViewById(R.id.textfour);
        mTvFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bFour = !bFour;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvFive = (TextView) findViewById(R.id.textfive);
        mTvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bFive = !bFive;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvSix = (TextView) findViewById(R.id.textsix);
        mTvSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSix = !bSix;
                bAll = false;
                FreshFilterView();
            }
        });

        mTvReset = (TextView) findViewById(R.id.reset);
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears only the pending flags; nothing is requested until Enter commits
                // them.
                bAll = false; bOne = false; bTwo = false; bThree = false; bFour = false; bFive = false; bSix = false;
                FreshFilterView();
            }
        });

        mTvEnter = (TextView) findViewById(R.id.enter);
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits before calling GetData, which reads only the committed flags; m_bAll
                // adds no status of its own, the six individual flags build the status list.
                m_bAll = bAll; m_bOne = bOne; m_bTwo = bTwo;
                m_bThree = bThree;m_bFour =bFour; m_bFive =bFive; m_bSix = bSix;
                GetData();
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
            }
        });
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        nCurItem = 0;
        nTop = 0;
        // Opens on shop orders; FreshTab and FreshFilterView paint that state before the first
        // query.
        nFindType = 1;
        listShop = new ArrayList<>();
        listCircle = new ArrayList<>();
        FreshTab();
        FreshFilterView();
        // onResume runs after onCreate and calls GetData again; the query counter means only the
        // reply to that later call is shown.
        GetData();
    }

    /**
     * Builds a new bottom dialog with year, month and day wheels preset to the given date. The day
     * wheel holds the strings 1 to N from GetDay, so an item's position is its day minus one. On
     * confirm it checks the pick against the other end of the range, writes it into m_TvValue and
     * re-queries.
     */
    public void initScrollDialog(final int year, int month, int day, final TextView m_TvValue, final String sTitle)
    {
        mScrollDialog = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation); // 添加动画
        View view = View.inflate(this, R.layout.layoutdaypick, null);
        final WheelYearPicker pickerY = (WheelYearPicker) view.findViewById(R.id.wheelpickeryear);
        final WheelMonthPicker pickerM = (WheelMonthPicker) view.findViewById(R.id.wheelpickermonth);
        final WheelPicker pickerD = (WheelPicker) view.findViewById(R.id.wheelpickerday);

        //设置初始化年
        pickerY.setSelectedYear(year);
        //设置初始化月
        pickerM.setSelectedMonth(month);
        //设置初始化日
        List<String> listD = GetDay(year, month);
        pickerD.setData(listD);
        // Finds the preset day's position; if that day is not in the list, for example 0 after a
        // parse failure, position 0 (the first day) is used.
        int index = 0;
        for (int i = 0; i < listD.size(); i++)
        {
            if (listD.get(i).equals(String.valueOf(day)))
            {
                index = i;
                break;
            }
        }
        pickerD.setSelectedItemPosition(index);

        pickerY.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            // Whenever the year changes, the day list is rebuilt for that month and the old
            // position kept, or clamped to the last day: position 30 (day 31) moved to a 30-day
            // month becomes position 29 (day 30).
            public void InitDay()
            {
                int sy = pickerY.getCurrentYear();
                int sm = pickerM.getCurrentMonth();
                int sd = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(sy, sm);
                pickerD.setData(listDay);
                if ((sd) > listDay.size() - 1)
                {
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                }
                else
                {
                    pickerD.setSelectedItemPosition(sd);
                }
            }
        });

        pickerM.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            // Same recalculation for month changes; day 29 moved to month 2 of a non-leap year
            // clamps to position 27, day 28.
            public void InitDay()
            {
                int sy = pickerY.getCurrentYear();
                int sm = pickerM.getCurrentMonth();
                int sd = pickerD.getCurrentItemPosition();
                List<String> listDay = GetDay(sy, sm);
                pickerD.setData(listDay);
                if ((sd) > listDay.size() - 1)
                {
                    pickerD.setSelectedItemPosition(listDay.size() - 1);
                }
                else
                {
                    pickerD.setSelectedItemPosition(sd);
                }
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the dialog is still showing before dismissing it.
                if (mScrollDialog != null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sy = pickerY.getCurrentYear();
                int sm = pickerM.getCurrentMonth();
                // The wheel position is zero-based, so adding 1 gives the day shown.
                int sd = pickerD.getCurrentItemPosition() + 1;
                String ssy = String.valueOf(sy);
                String ssm = String.valueOf(sm);
                // Pads month and day to two digits so the text matches yyyy-MM-dd; month 3 and day
                // 7 become 03 and 07.
                if (sm < 10)
                {
                    ssm = "0" + String.valueOf(sm);
                }
                String ssd = String.valueOf(sd);
                if (sd < 10)
                {
                    ssd = "0" + String.valueOf(sd);
                }
                if (sTitle.equals("起始时间")) {//起始
                    // isBeforeStartTime(a, b) is true when date a is strictly earlier than date b,
                    // so this rejects a start later than the current end while equal dates pass.
                    // The trailing dash does no harm, because DateFormat.parse(String) need not
                    // consume the whole text.
                    if (isBeforeStartTime(mTvDateEnd.getText().toString(), ssy + "-" + ssm + "-" + ssd + "-"))
                    {
                        Toast.makeText(ShopOrderActivity.this, "不能大于结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (sTitle.equals("结束时间")) {//结束
                    // Rejects an end earlier than the current start; if either text fails to
                    // parse, the check returns false and the pick is accepted.
                    if (isBeforeStartTime(ssy + "-" + ssm + "-" + ssd + "-", mTvDateStart.getText().toString()))
                    {
                        Toast.makeText(ShopOrderActivity.this, "不能小于起始时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The box is updated and the list re-queried only after the range check passes.
                m_TvValue.setText(ssy + "-" + ssm + "-" + ssd);
                mScrollDialog.dismiss();
                GetData();
            }
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText("请选择" + sTitle);
        //宽度铺满，高度自适应
        window.setContentView(view);
        // Full width, with the height taken from the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //根据年月取对应的天
    public List<String> GetDay(int year, int month)
    {
        // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400; so a year
        // divisible by 100 but not 400 gets 28 days in month 2.
        boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        // Any month outside 1 to 12 keeps this default of 30 days.
        int dayCount = 30;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            dayCount = 31;
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            dayCount = 30;
        }
        if (month == 2) {
            if (isLeapYear) {
                dayCount = 29;
            } else {
                dayCount = 28;
            }
        }
        List<String> listDay = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            listDay.add(String.valueOf(i + 1));
        }

        return listDay;
    }

    /**
     * beginDate is parsed from endTime and endDate from startTime, so the result is true only when
     * startTime's date is strictly before endTime's; a ParseException counts as not before.
     */
    private boolean isBeforeStartTime(String startTime, String endTime) {
        try {
            Date beginDate = dateFormat.parse(endTime);
            Date endDate = dateFormat.parse(startTime);
            return endDate.before(beginDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Paints every chip from its pending flag: selected chips get shapecorner39 with the primary
     * color, others shapecorner41 with backcolor. Call it after any change to the pending flags.
     */
    private void FreshFilterView()
    {
        if (bAll)
        {
            mTvAll.setBackgroundResource(R.drawable.shapecorner39);
            mTvAll.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvAll.setBackgroundResource(R.drawable.shapecorner41);
            mTvAll.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bOne)
        {
            mTvOne.setBackgroundResource(R.drawable.shapecorner39);
            mTvOne.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvOne.setBackgroundResource(R.drawable.shapecorner41);
            mTvOne.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bTwo)
        {
            mTvTwo.setBackgroundResource(R.drawable.shapecorner39);
            mTvTwo.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvTwo.setBackgroundResource(R.drawable.shapecorner41);
            mTvTwo.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bThree)
        {
            mTvThree.setBackgroundResource(R.drawable.shapecorner39);
            mTvThree.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvThree.setBackgroundResource(R.drawable.shapecorner41);
            mTvThree.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bFour)
        {
            mTvFour.setBackgroundResource(R.drawable.shapecorner39);
            mTvFour.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvFour.setBackgroundResource(R.drawable.shapecorner41);
            mTvFour.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bFive)
        {
            mTvFive.setBackgroundResource(R.drawable.shapecorner39);
            mTvFive.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvFive.setBackgroundResource(R.drawable.shapecorner41);
            mTvFive.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
        if (bSix)
        {
            mTvSix.setBackgroundResource(R.drawable.shapecorner39);
            mTvSix.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
        }
        else
        {
            mTvSix.setBackgroundResource(R.drawable.shapecorner41);
            mTvSix.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
        }
    }

    public void InitToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.layouttoolbar);
        // Pushes the toolbar content below the status bar and grows the toolbar by the same
        // amount, so the content area keeps its height.
        int sH = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, sH, 0, 0); //4个参数分别是左、上、右、下
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = layoutParams.height + sH;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tvtitle);
        textView.setTypeface(Typeface.DEFAULT_BOLD); //设置该TextView加粗。
    }

    public void FreshTab()
    {
        // Any other value leaves the tab styling as it was.
        if (nFindType == 1)
        {
            mTvShop.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
            mTvCircle.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
            mLineShop.setVisibility(View.VISIBLE);
            mLineCircle.setVisibility(View.INVISIBLE);
        }
        else if (nFindType == 2)
        {
            mTvShop.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.backcolor));
            mTvCircle.setTextColor(ContextCompat.getColor(ShopOrderActivity.this, R.color.colorPrimary));
            mLineShop.setVisibility(View.INVISIBLE);
            mLineCircle.setVisibility(View.VISIBLE);
        }
    }

    public void GetData()
    {
        // Every new query resets the saved scroll position, so results open at the top.
        nCurItem = 0;
        nTop = 0;
        // The number is taken on the UI thread before the worker starts, so each call gets a
        // higher number than all earlier ones and the handler can drop outdated replies.
        final int nQueryNow = ++nQuery;
        new Thread() {
            @Override
            public void run() {
                String sStart = mTvDateStart.getText().toString();
                String sEnd = mTvDateEnd.getText().toString();
                // The status names follow a fixed order, one per committed flag; with no chip
                // committed the list is empty.
                List<String> listStatus = new ArrayList<>();
                if (m_bOne) listStatus.add("待付款");
                if (m_bTwo) listStatus.add("待审核");
                if (m_bThree) listStatus.add("审核不通过");
                if (m_bFour) listStatus.add("待发货");
                if (m_bFive) listStatus.add("已发货");
                if (m_bSix) listStatus.add("已取消");

                // Any other nFindType sends no request and leaves the display as it is.
                if (nFindType == 1)
                {
                    GetShopOrder(sStart, sEnd, listStatus, nQueryNow);
                }
                else if (nFindType == 2)
                {
                    GetExchangeOrder(sStart, sEnd, listStatus, nQueryNow);
                }
            }
        }.start();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //获取商城订单数据
    private void GetShopOrder(String sStartTime, String sEndTime, List<String> listStatus, int nQueryNow)
    {
        // Runs on the worker thread. It builds the payload from the agent number, the range read
        // from the two date boxes and the statuses, wraps it in an envelope naming findShopOrder,
        // and posts it synchronously to app/entrance.
        Map<String,Object> sendData = new HashMap<>();
        sendData.put("agentNum", Global.Agent);
        sendData.put("startDate", mTvDateStart.getText().toString());
        sendData.put("endDate", mTvDateEnd.getText().toString());
        // status is sent as a string holding a JSON array, such as ["待付款"], not as a nested array.
        sendData.put("status", new JSONArray(listStatus).toString());

        Map<String,Object> envelope = new HashMap<>();
        envelope.put("type", Global.CurCompanyType);
        envelope.put("method", "findShopOrder");
        envelope.put("flag", "android");
        envelope.put("data", sendData);

        String sJson = PublicFunction.ObjectMapToJson(envelope);
        String url = "app/entrance";
        String sResponse = HttpUtils.Post(sJson, url); //同步请求，耗时操作，在子线程执行
        Map<String,String> resultMap = PublicFunction.JsonToMap(sResponse);
        // A code of "0" is success and carries the whole parsed map; any other code carries only
        // the msg text. arg1 holds the query number for the handler's staleness check.
        String retCode = PublicFunction.GetMapValue(resultMap, "code");
        String retMsg = PublicFunction.GetMapValue(resultMap, "msg");
        Message msg = new Message();
        msg.arg1 = nQueryNow;
        if (retCode.equals("0")) {
            msg.what = 0x211;
            msg.obj = resultMap;
        }
        else
        {
            msg.what = 0x212;
            msg.obj = retMsg;
        }
        myhandler.sendMessage(msg);
    }

    //通过接口获取兑换订单数据
    private void GetExchangeOrder(String sStartTime, String sEndTime, List<String> listStatus, int nQueryNow)
    {
        // Same request shape as GetShopOrder, but with method findExchangeInfo and message codes
        // 0x213 and 0x214.
        Map<String,Object> sendData = new HashMap<>();
        sendData.put("agentNum", Global.Agent);
        sendData.put("startDate", mTvDateStart.getText().toString());
        sendData.put("endDate", mTvDateEnd.getText().toString());
        sendData.put("status", new JSONArray(listStatus).toString());

        Map<String,Object> envelope = new HashMap<>();
        envelope.put("type", Global.CurCompanyType);
        envelope.put("method", "findExchangeInfo");
        envelope.put("flag", "android");
        envelope.put("data", sendData);

        String sJson = PublicFunction.ObjectMapToJson(envelope);
        String url = "app/entrance";
        String sResponse = HttpUtils.Post(sJson, url); //同步请求，耗时操作，在子线程执行
        Map<String,String> resultMap = PublicFunction.JsonToMap(sResponse);
        String retCode = PublicFunction.GetMapValue(resultMap, "code");
        String retMsg = PublicFunction.GetMapValue(resultMap, "msg");
        Message msg = new Message();
        msg.arg1 = nQueryNow;
        if (retCode.equals("0")) {
            msg.what = 0x213;
            msg.obj = resultMap;
        }
        else
        {
            msg.what = 0x214;
            msg.obj = retMsg;
        }
        myhandler.sendMessage(msg);
    }
    ////////////////////////////////////////////////////////////////////////////////

    public Handler myhandler = new Handler() {
        // Created on the UI thread while the activity is built, so replies are handled there and
        // may update views.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != nQuery)     // an earlier tab, range or filter
                return;
            switch (msg.what) {
                case 0x211: //获取商城订单，成功
                    // Success replaces the cached rows for this kind with the parsed data array,
                    // updates the count and rebuilds the list.
                    Map<String,String> mapShop = (Map<String,String>)msg.obj;
                    sRefreshView.finishRefresh();
                    sRefreshView.finishLoadMore();
                    listShop = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapShop, "data"));
                    mTvCount.setText("共" + String.valueOf(listShop.size()) + "单");
                    InitList();
                    break;
                case 0x212: //获取商城订单，失败
                    String sFail = (String)msg.obj;
                    sRefreshView.finishRefresh();
                    // Failure empties both the list view and the cached rows, so a later sort
                    // toggle also shows nothing; an empty message gives no toast.
                    ClearList();
                    listShop.clear();
                    mTvCount.setText("共" + String.valueOf(listShop.size()) + "单");
                    if (!TextUtils.isEmpty(sFail)) {
                        Toast.makeText(ShopOrderActivity.this, sFail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0x213: //获取兑换订单，成功
                    Map<String,String> mapCircle = (Map<String,String>)msg.obj;
                    sRefreshView.finishRefresh();
                    sRefreshView.finishLoadMore();
                    listCircle = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapCircle, "data"));
                    mTvCount.setText("共" + String.valueOf(listCircle.size()) + "单");
                    InitList();
                    break;
                case 0x214: //获取兑换订单，失败
                    String sFail1 = (String)msg.obj;
                    sRefreshView.finishRefresh();
                    ClearList();
                    listCircle.clear();
                    mTvCount.setText("共" + String.valueOf(listCircle.size()) + "单");
                    if (!TextUtils.isEmpty(sFail1)) {
                        Toast.makeText(ShopOrderActivity.this, sFail1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //隐藏软键盘-本页面未使用
    private void hideIM(View view) {
        // Hides the soft keyboard for the view's window, skipping views not attached to a window;
        // any exception is swallowed.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }

    //返回事件，含筛选条
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the filter panel open closes it and restores the committed chips instead of
        // leaving the screen; the event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mViewCover.getVisibility() == View.VISIBLE) {
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
                bAll = m_bAll;
                bOne = m_bOne;
                bTwo = m_bTwo;
                bThree = m_bThree;
                bFour = m_bFour;
                bFive = m_bFive;
                bSix = m_bSix;
                FreshFilterView();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitList()
    {
        // Maps both order kinds onto one key set so ShopListAdapter can use a single row layout;
        // for exchange orders, date becomes createTime, count becomes num, productName becomes
        // goodsName and status becomes payStatus.
        Map<String,String> map;
        List<Map<String,String>> listOrder = new ArrayList<>();
        if (nFindType == 1)
        {
            for (int i = 0; i < listShop.size(); i++)
            {
                map = listShop.get(i);
                Map<String,String> mapItem = new HashMap<>();
                mapItem.put("agentName", PublicFunction.GetMapValue(map, "agentName"));
                mapItem.put("createTime", PublicFunction.GetMapValue(map, "orderTime"));
                mapItem.put("price", PublicFunction.GetMapValue(map, "price"));
                mapItem.put("id", PublicFunction.GetMapValue(map, "id"));
                mapItem.put("num", PublicFunction.GetMapValue(map, "num"));
                mapItem.put("goodsName", PublicFunction.GetMapValue(map, "goodsName"));
                mapItem.put("payStatus", PublicFunction.GetMapValue(map, "payStatus"));
                mapItem.put("payType", PublicFunction.GetMapValue(map, "payType"));
                listOrder.add(mapItem);
            }
        }
        else if (nFindType == 2)
        {
            for (int i = 0; i < listCircle.size(); i++)
            {
                map = listCircle.get(i);
                Map<String,String> mapItem = new HashMap<>();
                mapItem.put("agentName", PublicFunction.GetMapValue(map, "agentName"));
                mapItem.put("createTime", PublicFunction.GetMapValue(map, "date"));
                mapItem.put("price", PublicFunction.GetMapValue(map, "price"));
                mapItem.put("id", PublicFunction.GetMapValue(map, "id"));
                mapItem.put("num", PublicFunction.GetMapValue(map, "count"));
                mapItem.put("goodsName", PublicFunction.GetMapValue(map, "productName"));
                mapItem.put("payStatus", PublicFunction.GetMapValue(map, "status"));
                mapItem.put("payType", PublicFunction.GetMapValue(map, "payType"));
                listOrder.add(mapItem);
            }
        }

        // Reversing acts only on this mapped copy; listShop and listCircle keep the server's
        // order.
        if (!bPlainType)
        {
            Collections.reverse(listOrder);
        }
        // A new adapter is set on every rebuild instead of updating the old one.
        ShopListAdapter dataAdapter = new ShopListAdapter(ShopOrderActivity.this, R.layout.layoutshoplist, listOrder, nFindType);
        listView.setAdapter(dataAdapter);

        sRefreshView.finishRefresh();
        sRefreshView.finishLoadMore();

        // The position is saved only when scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stores the first visible row and its top offset, using 0 when no row is laid out,
            // for the next rebuild.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    nCurItem = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setSelectionFromTop(nCurItem, nTop); //设置刷新后显示的位置
    }

    private void ClearList()
    {
        // Swaps in an empty adapter and leaves the cached rows alone; callers clear those
        // themselves.
        List<Map<String,String>> orderList = new ArrayList<>();
        ShopListAdapter dataAdapter = new ShopListAdapter(ShopOrderActivity.this, R.layout.layoutshoplist, orderList, nFindType);
        listView.setAdapter(dataAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries each time the screen comes back to the foreground, including right after
        // onCreate.
        GetData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout){
        // There is no paging: each reply holds the whole range, so pulling up only shows a toast
        // and ends the load-more state.
        PublicFunction.showToast(ShopOrderActivity.this, "已到最底部", true);
        sRefreshView.finishLoadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout){
        // Pull-to-refresh re-queries with the current range and committed filters; the handler
        // ends the refresh animation when the reply arrives.
        nCurItem = 0;
        nTop = 0;
        GetData();
    }
}
