/*
 * Shows a date-ranged, type-filtered list of bill records fetched from the server, with a
 * slide-down filter panel and a bottom wheel dialog for picking dates. onCreate binds the views,
 * sets the range to the last seven days and the type filter to "all", then starts the first fetch.
 * GetDataThread shows a loading dialog and runs GetData on a new thread. GetData posts the agent,
 * product type, both date texts and the joined type list, then hands the parsed reply to
 * myhandler, which rebuilds listInfo and the adapter on the main thread. The filter buttons and
 * the date dialog change tradeType or the date TextViews, which GetData reads, and then call
 * GetDataThread again so the list is queried anew.
 */
package com.example.administrator.tsposapp.bill;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.tsposapp.BaseActivity;
import com.example.administrator.tsposapp.Global;
import com.example.administrator.tsposapp.HttpUtils;
import com.example.administrator.tsposapp.LoadingUtil;
import com.example.administrator.tsposapp.PublicFunction;
import com.example.administrator.tsposapp.R;
import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entry point of the filter panel; tapping it opens or closes mLayoutFilter.
     */
    private TextView mFilterText;
    private LinearLayout mLayoutFilter;
    /**
     * Both animations are built once in onCreate and reused on every open and close of the filter
     * panel.
     */
    TranslateAnimation mHiddenAnim;
    TranslateAnimation mShowAnim;
    private View mViewCover;
    private TextView mTvAll;
    private TextView mTvActiveStand;
    private TextView mTvTeamAward;
    private TextView mTvAllotProfits;
    private TextView mTvVoucher;
    private TextView mTvPromoteAward;
    private TextView mTvTerminalPos;
    private TextView mTvDepositAward;
    private TextView mTvActivityAward;
    private TextView mTvReset;
    private TextView mTvEnter;

    /**
     * Type keys sent as queryTypes. Every path that changes this list leaves at least one entry,
     * falling back to "all".
     */
    private List<String> tradeType;
    /**
     * Shared by the default range in onCreate and by isBeforeStartTime, so the date TextViews and
     * the comparisons use the same "yyyy-MM-dd" text form.
     */
    private SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Used only in onCreate to work out the default range.
     */
    private Calendar calendar = Calendar.getInstance();



    private ListView listView;
    private RelativeLayout layoutEmpty;
    private TextView mTvTotalCount,mTvtotalMoney,mTvDateStart,mTvDateEnd;

    /**
     * Replaced by a new Dialog each time initScrollDialog runs, so the close and enter handlers
     * always act on the latest dialog.
     */
    private Dialog mScrollDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        InitToolbar();

        // Starts as "all" so the first fetch asks for every type before the user touches the
        // filter.
        tradeType = new ArrayList<>();

        tradeType.add("all");

        mTvTotalCount=findViewById(R.id.totalCount);
        mTvtotalMoney=findViewById(R.id.totalmoney);
        mTvAll=findViewById(R.id.tvall);

        mTvActiveStand=findViewById(R.id.tvactivestand);
        mTvTeamAward=findViewById(R.id.tvteamaward);
        mTvAllotProfits=findViewById(R.id.tvallotprofits);
        mTvVoucher=findViewById(R.id.tvvoucher);
        mTvPromoteAward=findViewById(R.id.tvpromoteaward);
        mTvTerminalPos=findViewById(R.id.tvterminalpos);
        mTvDepositAward=findViewById(R.id.tvdepositaward);
        mTvActivityAward=findViewById(R.id.tvactivityAward);
        mTvReset=findViewById(R.id.reset);
        mTvEnter=findViewById(R.id.enter);

        mTvDateStart=findViewById(R.id.datestart);
        mTvDateEnd=findViewById(R.id.dateend);

        // End date is today. Start is seven days earlier, and Calendar.add carries across month
        // and year edges.
        calendar.setTime(new Date());
        mTvDateEnd.setText(dateFormat.format(calendar.getTime())) ;

        calendar.add(Calendar.DATE, -7);
        mTvDateStart.setText(dateFormat.format(calendar.getTime()));



        listView=findViewById(R.id.listview);
        layoutEmpty=findViewById(R.id.layoutempty);


        mViewCover =findViewById(R.id.cover);
        // The cover's visibility doubles as the open/closed flag for the filter panel in onClick,
        // so both views start hidden together.
        mViewCover.setVisibility(View.GONE);
        mLayoutFilter =findViewById(R.id.layoutfilter);
        mLayoutFilter.setVisibility(View.GONE);



        // Moves the panel from its own position up by its full height (toY -1.0 relative to
        // itself), sliding it out over 500 ms.
        mHiddenAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,-1.0f);
        mHiddenAnim.setDuration(500);

        // The reverse of mHiddenAnim: the panel starts one full height above and slides down into
        // place.
        mShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,-1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f);
        mShowAnim.setDuration(500);



        mFilterText =findViewById(R.id.tvfilter);

        initEvent();

        // First query, using the default dates and the "all" type.
        GetDataThread();
    }

    /**
     * The loading dialog is shown here on the calling thread, and every branch of myhandler closes
     * it once the reply arrives.
     */
    private void GetDataThread(){
        LoadingUtil.Loading_show(this);
        new Thread() {
            @Override
            public void run() {
                GetData();
            }
        }.start();
    }
    /**
     * Runs on the worker thread. It builds the request from the current date texts and tradeType,
     * so those must be set before GetDataThread is called.
     */
    private void GetData() {
        Map<String, Object> map = new HashMap<>();
        map.put("agent", Global.Agent);
        map.put("productType", Global.CurCompanyType);
        map.put("flag", "android");
        map.put("startDate",mTvDateStart.getText().toString());
        map.put("endDate",mTvDateEnd.getText().toString());

        // Joins the types with ";" and no trailing separator, e.g. ["activeStand","voucher"]
        // becomes "activeStand;voucher" and ["all"] stays "all".
        String queryTypes="";
        for (int i=0;i<tradeType.size();i++){
            if (i==0){
                queryTypes=tradeType.get(i);
            }else{
                queryTypes=queryTypes+";"+tradeType.get(i);
            }
        }

        map.put("queryTypes",queryTypes);


        // The reply is parsed as a JSON object into a string map. Only code "0" counts as success.
        String back = HttpUtils.Post(map,"wallet/walletWithdrawal");
        Map<String, String> mapBack = PublicFunction.JsonToMap(back);
        String code = PublicFunction.GetMapValue(mapBack, "code");
        String msg = PublicFunction.GetMapValue(mapBack, "msg");
        Message msgHandler = new Message();
        // Success (529) passes the whole reply map on. Failure (530) passes only the server
        // message, so the handler never parses data after an error.
        if(code.equals("0")){
            msgHandler.what = 529;
            msgHandler.obj = mapBack;
        }
        else
        {
            msgHandler.what = 530;
            msgHandler.obj = msg;
        }
        myhandler.sendMessage(msgHandler);
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * can touch views that the worker thread must not.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 529: //成功
                    Map<String, String> mapBack = (Map<String, String>) msg.obj;
                    // The data field is itself JSON. Its withdrawalInfo entry holds the row array,
                    // and totalCount and totalSum fill the two summary lines.
                    String data = PublicFunction.GetMapValue(mapBack, "data");
                    Map<String, String> mapData = PublicFunction.JsonToMap(data);
                    List<Map<String, String>> itemInfo = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapData,"withdrawalInfo"));
                    mTvTotalCount.setText("共"+ PublicFunction.GetMapValue0(mapData,"totalCount")+"笔");
                    mTvtotalMoney.setText("总计：￥"+PublicFunction.GetMapValue000(mapData,"totalSum"));

                    // listInfo must be refilled before InitList, because the new adapter is built
                    // over that same list.
                    GetDetail(itemInfo);
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                case 530: //异常错误
                    String msgBack = (String) msg.obj;
                    if(!TextUtils.isEmpty(msgBack)){
                        Toast.makeText(BillActivity.this,msgBack,Toast.LENGTH_SHORT).show();
                    }
                    // An error empties the list so InitList shows the empty-state layout instead
                    // of stale rows.
                    listInfo.clear();
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
    /**
     * Builds a fresh adapter over listInfo on every reply. The empty layout and the list swap
     * places, using INVISIBLE so the layout keeps its space.
     */
    private void InitList(){
        BillListAdapter adapter = new BillListAdapter(this, R.layout.item_layout_bill, listInfo);
        listView.setAdapter(adapter);
        if (listInfo.isEmpty()){
            layoutEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }else{
            layoutEmpty.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Shared by GetDetail, the error branch and the adapter. It is only changed inside myhandler,
     * on the main thread.
     */
    private final List<BillInfo> listInfo = new ArrayList<>();
    /**
     * Clears the list first, so each reply replaces the rows rather than adding to them. Each
     * row's keys are copied into one BillInfo in server order.
     */
    private void GetDetail(List<Map<String, String>> itemInfo) {
        listInfo.clear();

       for (int i=0;i<itemInfo.size();i++){
           Map<String, String> itemMap = itemInfo.get(i);
           BillInfo info=new BillInfo();
            info.dateTime=PublicFunction.GetMapValue(itemMap,"awardDateTime");
           info.fee=PublicFunction.GetMapValue000(itemMap,"awardFee");
           info.money=PublicFunction.GetMapValue000(itemMap,"sumMoney");
           info.mType=PublicFunction.GetMapValue(itemMap,"awardName");
           info.mBankId=PublicFunction.GetMapValue(itemMap,"awardBank");
           listInfo.add(info);
       }
    }
    /**
     * The activity itself handles every click here, and onClick dispatches on the view id.
     */
    private void initEvent(){
        mFilterText.setOnClickListener(this);
        mTvAll.setOnClickListener(this);
        mTvActiveStand.setOnClickListener(this);
        mTvTeamAward.setOnClickListener(this);
        mTvAllotProfits.setOnClickListener(this);
        mTvVoucher.setOnClickListener(this);
        mTvPromoteAward.setOnClickListener(this);
        mTvTerminalPos.setOnClickListener(this);
        mTvDepositAward.setOnClickListener(this);
        mTvActivityAward.setOnClickListener(this);
        mViewCover.setOnClickListener(this);
        mTvReset.setOnClickListener(this);
        mTvEnter.setOnClickListener(this);

        mTvDateStart.setOnClickListener(this);
        mTvDateEnd.setOnClickListener(this);
    }
    
    /**
     * Adds the status bar height both as top padding and to the toolbar height so its content
     * keeps its size below the bar. For example, a 50 px toolbar with a 24 px bar becomes 74 px
     * with 24 px padding.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = layoutParams.height + statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView) findViewById(R.id.tvback);
        // The back text closes the activity without any other cleanup.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle=(TextView) findViewById(R.id.tvtitle);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);//加粗

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // When the cover is visible the panel is open, so this tap closes it. The animation
            // starts before GONE so the slide-out is still drawn.
            case R.id.tvfilter:
                if(mViewCover.getVisibility()==View.VISIBLE){
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);
                }
                else
                {
                    mLayoutFilter.startAnimation(mShowAnim);
                    mViewCover.setVisibility(View.VISIBLE);
                    mLayoutFilter.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the dim cover outside the panel closes it the same way the filter text does,
            // but never opens it.
            case R.id.cover:
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
                break;

            // Toggles "all". Turning it on also selects all eight type views; turning it off
            // leaves them as they are.
            case R.id.tvall:
                mTvAll.setSelected(!mTvAll.isSelected());
                if (mTvAll.isSelected()){
                    mTvActiveStand.setSelected(true);
                    mTvTeamAward.setSelected(true);
                    mTvAllotProfits.setSelected(true);
                    mTvVoucher.setSelected(true);
                    mTvPromoteAward.setSelected(true);
                    mTvTerminalPos.setSelected(true);
                    mTvDepositAward.setSelected(true);
                    mTvActivityAward.setSelected(true);
                }
                break;
            // Every single-type tap first clears "all" and then toggles its own view. The enter
            // branch relies on this, since any selected "all" overrides the individual picks.
            case R.id.tvactivestand:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvActiveStand.setSelected(!mTvActiveStand.isSelected());
                break;
            case R.id.tvteamaward:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvTeamAward.setSelected(!mTvTeamAward.isSelected());
                break;
            case R.id.tvallotprofits:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvAllotProfits.setSelected(!mTvAllotProfits.isSelected());
                break;
            case R.id.tvvoucher:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvVoucher.setSelected(!mTvVoucher.isSelected());
                break;
            case R.id.tvpromoteaward:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvPromoteAward.setSelected(!mTvPromoteAward.isSelected());
                break;
            case R.id.tvterminalpos:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvTerminalPos.setSelected(!mTvTerminalPos.isSelected());
                break;

            case R.id.tvdepositaward:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvDepositAward.setSelected(!mTvDepositAward.isSelected());
                break;
            case R.id.tvactivityAward:
                if (mTvAll.isSelected()){
                    mTvAll.setSelected(false);
                }
                mTvActivityAward.setSelected(!mTvActivityAward.isSelected());
                break;

             // Clears every selection, resets tradeType to "all", refetches immediately and closes
             // the panel.
             case R.id.reset:
                 mTvAll.setSelected(false);
                 mTvActiveStand.setSelected(false);
                 mTvTeamAward.setSelected(false);
                mTvAllotProfits.setSelected(false);
                 mTvVoucher.setSelected(false);
                 mTvPromoteAward.setSelected(false);
                 mTvTerminalPos.setSelected(false);
                 mTvDepositAward.setSelected(false);
                 mTvActivityAward.setSelected(false);

                tradeType.clear();
                tradeType.add("all");
                 GetDataThread();

                 mLayoutFilter.startAnimation(mHiddenAnim);
                 mLayoutFilter.setVisibility(View.GONE);
                 mViewCover.setVisibility(View.GONE);


                 break;
            // Rebuilds tradeType from the current selection. "all" alone wins over individual
            // picks, and an empty selection also falls back to "all", e.g. voucher and terminalPos
            // selected gives "voucher;terminalPos".
            case R.id.enter:
                tradeType.clear();
                if (mTvAll.isSelected()){
                    tradeType.add("all");
                }else{
                    if (mTvActiveStand.isSelected()){
                        tradeType.add("activeStand");
                    }
                    if (mTvTeamAward.isSelected()){
                        tradeType.add("teamAward");
                    }
                    if (mTvAllotProfits.isSelected()){
                        tradeType.add("allotProfits");
                    }
                    if (mTvVoucher.isSelected()){
                        tradeType.add("voucher");
                    }
                    if (mTvPromoteAward.isSelected()){
                        tradeType.add("promoteAward");
                    }
                    if (mTvTerminalPos.isSelected()){
                        tradeType.add("terminalPos");
                    }
                    if (mTvDepositAward.isSelected()){
                        tradeType.add("depositAward");
                    }
                    if (mTvActivityAward.isSelected()){
                        tradeType.add("activityAward");
                    }
                }
                if (tradeType.isEmpty()){
                    tradeType.add("all");
                }
                GetDataThread();

                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
                break;

            // Splits the shown start date into numbers by re-formatting the parsed Date with
            // single-field patterns, e.g. a month field "07" becomes 7.
            case R.id.datestart:
                String date =mTvDateStart.getText().toString().trim(); //获得当前值的年月日

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

                SimpleDateFormat simpleDateFormat_yyyy = new SimpleDateFormat("yyyy", Locale.getDefault());
                SimpleDateFormat simpleDateFormat_MM = new SimpleDateFormat("MM",Locale.getDefault());
                SimpleDateFormat simpleDateFormat_dd = new SimpleDateFormat("dd",Locale.getDefault());
                int year=0;
                int month=0;
                int day=0;
                // If the text does not parse, year, month and day stay 0 and the dialog still
                // opens with those values.
                try{
                    Date da = simpleDateFormat.parse(date);
                    String year_yyyy = simpleDateFormat_yyyy.format(da);
                    String month_MM = simpleDateFormat_MM.format(da);
                    String day_dd = simpleDateFormat_dd.format(da);
                    year=Integer.parseInt(year_yyyy);
                    month=Integer.parseInt(month_MM);
                    day=Integer.parseInt(day_dd);
                }catch (Exception e){
                }
                // A new dialog is built for the start field, and the title string decides which
                // bound check applies on enter.
                initScrollDialog(year,month,day,mTvDateStart,"起始时间");
                mScrollDialog.show();
                break;

            // Same as the start date branch, but it edits the end date and passes the end title.
            case R.id.dateend:
                String date2 =mTvDateEnd.getText().toString().trim(); //获得当前值的年月日

                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

                SimpleDateFormat simpleDateFormat_yyyy2 = new SimpleDateFormat("yyyy", Locale.getDefault());
                SimpleDateFormat simpleDateFormat_MM2 = new SimpleDateFormat("MM",Locale.getDefault());
                SimpleDateFormat simpleDateFormat_dd2 = new SimpleDateFormat("dd",Locale.getDefault());
                int year2=0;
                int month2=0;
                int day2=0;
                try{
                    Date da = simpleDateFormat2.parse(date2);
                    String year_yyyy2 = simpleDateFormat_yyyy2.format(da);
                    String month_MM2 = simpleDateFormat_MM2.format(da);
                    String day_dd2 = simpleDateFormat_dd2.format(da);
                    year2=Integer.parseInt(year_yyyy2);
                    month2=Integer.parseInt(month_MM2);
                    day2=Integer.parseInt(day_dd2);
                }catch (Exception e){
                }
                initScrollDialog(year2,month2,day2,mTvDateEnd,"结束时间");
                mScrollDialog.show();
                break;

        }
    }

    /**
     * Builds a bottom sheet with year, month and day wheels preset to the given date. The enter
     * button checks the choice against the other bound, writes it into tvValue, and refetches.
     */
    public void initScrollDialog(int year,int month, int day, final TextView tvValue,String title) {

        mScrollDialog = new Dialog(BillActivity.this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        // Pinned to the bottom and stretched to full width at the end of this method, so it opens
        // as a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        final View inflate = View.inflate(BillActivity.this, R.layout.layoutdaypick, null);
        final WheelYearPicker wheelPickerYear = (WheelYearPicker) inflate.findViewById(R.id.wheelpickeryear);
        final WheelMonthPicker wheelPickerMonth = (WheelMonthPicker) inflate.findViewById(R.id.wheelpickermonth);
        final WheelPicker wheelPickerDay = (WheelPicker) inflate.findViewById(R.id.wheelpickerday);

        wheelPickerYear.setSelectedYear(year);
        wheelPickerMonth.setSelectedMonth(month);
        // The day wheel holds "1".."n" for the preset month. If the preset day is not found, for
        // example 0 after a failed parse, the first day is selected.
        final List<String> dayList =GetDay(year,month);
        wheelPickerDay.setData(dayList);
        int daySelect=0;
        for (int i=0;i<dayList.size();i++){
            if (dayList.get(i).equals(String.valueOf(day))){
                daySelect=i;
                break;
            }
        }
        wheelPickerDay.setSelectedItemPosition(daySelect);


        // When the year changes the day list is rebuilt and the old position is kept, clamped to
        // the new last day. For example, day 29 (position 28) in February clamps to position 27
        // when the new year is not a leap year.
        wheelPickerYear.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            public void InitDay(){
                int year =  wheelPickerYear.getCurrentYear();
                int month =  wheelPickerMonth.getCurrentMonth();
                int selectedItemPosition = wheelPickerDay.getCurrentItemPosition();
                List<String> listDay = GetDay(year,month);
                wheelPickerDay.setData(listDay);
                if(selectedItemPosition > listDay.size()-1){
                    wheelPickerDay.setSelectedItemPosition(listDay.size()-1);
                }else{
                    wheelPickerDay.setSelectedItemPosition(selectedItemPosition);
                }
            }
        });
        // Same rebuild as for the year wheel. For example, day 31 (position 30) moving to a 30-day
        // month becomes position 29, which is day 30.
        wheelPickerMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                InitDay();
            }
            public void InitDay(){
                int year =  wheelPickerYear.getCurrentYear();
                int month =  wheelPickerMonth.getCurrentMonth();
                int selectedItemPosition = wheelPickerDay.getCurrentItemPosition();
                List<String> listDay = GetDay(year,month);
                wheelPickerDay.setData(listDay);
                if(selectedItemPosition > listDay.size()-1){
                    wheelPickerDay.setSelectedItemPosition(listDay.size()-1);
                }else{
                    wheelPickerDay.setSelectedItemPosition(selectedItemPosition);
                }
            }
        });
        // Dismisses without writing anything or refetching.
        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog == null)
                    return;
                if (mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }

            }
        });
        // The day is the wheel position plus one, which holds because GetDay lists the days in
        // order from 1.
        inflate.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year =  wheelPickerYear.getCurrentYear();
                int month =  wheelPickerMonth.getCurrentMonth();
                int day =  wheelPickerDay.getCurrentItemPosition()+1;
                String year_S=String.valueOf(year);
                String month_S=String.valueOf(month);
                // Pads to two digits to match the "yyyy-MM-dd" form that GetData sends and
                // dateFormat parses, e.g. 7 becomes "07".
                if (month<10){
                    month_S="0"+String.valueOf(month);
                }
                String day_S=String.valueOf(day);
                if (day<10){
                    day_S="0"+String.valueOf(day);
                }

                 // The candidate ends with an extra "-". DateFormat.parse(String) stops once the
                 // pattern is matched, so the extra text does not affect the comparison.
                 if (title.equals("起始时间")){//StartTime
                     // A start date is rejected only if the current end date is strictly earlier.
                     // Because before() is strict, a start equal to the end is accepted.
                     if (isBeforeStartTime(mTvDateEnd.getText().toString(),year_S+"-"+month_S+"-"+day_S+"-")){
                         Toast.makeText(BillActivity.this, "不能大于结束时间", Toast.LENGTH_SHORT).show();
                         return;
                     }
                 }else if (title.equals("结束时间")){
                     // An end date is rejected only if it is strictly earlier than the current
                     // start, so a single-day range is allowed.
                     if (isBeforeStartTime(year_S+"-"+month_S+"-"+day_S+"-",mTvDateStart.getText().toString())){
                         Toast.makeText(BillActivity.this, "不能小于起始时间", Toast.LENGTH_SHORT).show();
                         return;
                     }
                 }


                // The new date is written before the fetch, because GetData reads it from this
                // TextView.
                tvValue.setText(year_S+"-"+month_S+"-"+day_S);
                mScrollDialog.dismiss();
                GetDataThread();
            }
        });
        TextView textView = (TextView) inflate.findViewById(R.id.title);
        // The header reads as a prompt followed by the passed title.
        textView.setText("请选择"+title);
        window.setContentView(inflate);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     *
     * @param year 年
     * @param month 月
     */
    public List<String> GetDay( int year,int month) {
        //判断大月份
        int dayCount = 0; //月份天数
        // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400. For
        // example, 1900 gives 28 February days and 2000 gives 29.
        boolean runyue;  //是否是闰年
        runyue = false;
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
            runyue = true;
        else
            runyue = false;

        // Months 4, 6, 9 and 11 fall to the default of 30 days, as does any out-of-range month
        // such as 0 from a failed parse.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayCount = 31;
                break;
            case 2:
                if (runyue)
                    dayCount = 29;
                else
                    dayCount = 28;
                break;
            default:
                dayCount = 30;
                break;
        }
        // Returns the day numbers as strings without padding, "1" to "28", "29", "30" or "31",
        // matching how initScrollDialog looks up the preset day.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            int day = i + 1;
            list.add(String.valueOf(day));
        }
        return list;
    }

/*判断日期先后*/
    private boolean isBeforeStartTime(String str1, String str2) {
        // Returns true only when str1 is strictly earlier than str2. If either string fails to
        // parse, the result stays false and the caller accepts the choice.
        boolean isBefore=false;
        Date time2 = null;
        try {
            time2 = dateFormat.parse(str2);
            isBefore=dateFormat.parse(str1).before(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBefore;
    }
    /**
     * Rounds to two decimals only when the decimal point is at index 3 or later, e.g. "123.456"
     * becomes "123.46", while "12.345" and text with no point are returned unchanged.
     */
    private  String formatString(String text) {
        int indexPoint = text.indexOf("."); //查找小数点的位置
        if (indexPoint >2) {
            double value = Double.parseDouble(text);
            text = String.format(Locale.getDefault(), "%.2f",value);
        }
        return text;
    }

}
