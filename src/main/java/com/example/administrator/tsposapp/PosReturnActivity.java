/*
 * Lets the user pick a partner agent, load that partner's POS terminal serial numbers, select some
 * and send them back to the current agent (Global.Agent) in one request. SetFriendSel stores the
 * partner and calls GetPosList, whose worker thread queries dbUtil and posts the result to
 * myhandler. The handler then runs InitList, which filters the loaded serials by the search text
 * and rebuilds the list adapter. The selection lives in listPosSel and changes through AddPos,
 * DelPos and the select-all box. The enter button runs PosReturn, and myhandler opens a success or
 * failure screen depending on the reply code.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//机具回拨
public class PosReturnActivity extends BaseActivity {
    /**
     * Set in onCreate; GetPosList's worker thread reads the partner id through this static
     * reference rather than through the enclosing instance.
     */
    public static PosReturnActivity posReturnActivity;
    private DBUtil dbUtil;
    /**
     * Partner agent id; empty means none chosen, which blocks the enter button and keeps it grey
     * in FreshEnterView.
     */
    public String m_sFriendSel = "";        //所选中的伙伴
    public String m_sFriendName = "";
    public String m_sFriendTcode = "";

    private RelativeLayout layoutFriend;
    private TextView tvFriend;

    /**
     * Chosen serials. In single mode AddPos keeps at most one, and InitList drops any entry no
     * longer shown.
     */
    public List<String> listPosSel = new ArrayList<>();
    /**
     * Full serial list from the server, replaced as a whole by handler message 4103.
     */
    List<String> listPos;
    /**
     * The filtered subset of listPos that is handed to the adapter; select-all copies from here.
     */
    List<String> listPosShow;
    private ListView listView;
    /**
     * Together with nTop, this holds the scroll position saved when scrolling stops, so InitList
     * can restore it after replacing the adapter.
     */
    private int nCurItem;
    private int nTop;

    private EditText editStart;            //搜索

    private TextView mTvEnter;       //确定

    private TextView mTvSingle;
    private RelativeLayout layoutSingle;
    private View mLineSingle;
    private TextView mTvMore;
    private RelativeLayout layoutMore;
    private View mLineMore;

    private RelativeLayout layoutCountEdit;//输入数量
    private EditText etCount;               //具体台数
    private TextView tvCut;
    private TextView tvAdd;
    private TextView tvHundred;
    private TextView tvFiveHundred;
    private TextView tvThousand;

    /**
     * Selection mode: 1 replaces the selection on each pick, 2 accumulates picks and enables
     * select-all.
     */
    private int nType = 0; //1：单台; 2:批量
    private CheckBox mCbAllSel;
    private TextView mTvSelCount;
    private ImageView mIvScanStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_return);
        InitToolbar();

        posReturnActivity = this;
        dbUtil = new DBUtil();

        // Single mode by default; FreshTypeView at the end of onCreate applies the matching tab
        // styling and hint.
        nType = 1;   //默认：单台
        listPos = new ArrayList<>();
        listPosShow = new ArrayList<>();

        layoutFriend = (RelativeLayout) findViewById(R.id.layoutfriend);
        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 and the current partner are passed to the partner picker through its
                // static fields before it starts.
                PosOrderFriendActivity.nType = 2;
                PosOrderFriendActivity.sFriendSel = m_sFriendSel;
                Intent intent = new Intent(PosReturnActivity.this, PosOrderFriendActivity.class);
                startActivity(intent);
            }
        });
        tvFriend = (TextView) findViewById(R.id.tvfriend);

        nCurItem = 0;
        listView = (ListView) findViewById(R.id.listpos);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position is only recorded once scrolling is idle, which avoids storing every
                // intermediate frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //scrollview的index
                    nCurItem = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    //scrollview距离顶部的偏移量
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        editStart = (EditText) findViewById(R.id.etfind);
        editStart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) { //s就是改变后的文本，也就是EditText里的文本
                    return;
                }
                // Each edit only refilters the already loaded listPos locally; it makes no server
                // request.
                InitList();
            }
        });

        mTvEnter = (TextView) findViewById(R.id.enter);
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A partner is checked before any terminal, so with neither chosen only the
                // partner toast appears.
                if(m_sFriendSel.isEmpty()){
                    Toast.makeText(PosReturnActivity.this, "请选择要回拨机具的伙伴！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(listPosSel.isEmpty()){
                    Toast.makeText(PosReturnActivity.this, "请选择要回拨的机具！", Toast.LENGTH_SHORT).show();
                    return;
                }
                PosReturn();  //机具回拨
            }
        });
        // Starts grey because nothing is selected yet; FreshEnterView turns it red later.
        mTvEnter.setBackgroundColor(ContextCompat.getColor(PosReturnActivity.this, R.color.colorhint));

        mTvSingle = (TextView)findViewById(R.id.text1);
        mLineSingle = findViewById(R.id.line1);
        layoutSingle = (RelativeLayout) findViewById(R.id.layout1);
        layoutSingle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nType = 1;
                FreshTypeView();
                // Switching mode empties the selection, so single mode never inherits several
                // picks from batch mode.
                listPosSel.clear();
                InitList();
                mCbAllSel.setChecked(false);
                mCbAllSel.setVisibility(View.INVISIBLE);
            }
        });
        mTvMore = (TextView)findViewById(R.id.text2);
        mLineMore = findViewById(R.id.line2);
        layoutMore = (RelativeLayout) findViewById(R.id.layout2);
        layoutMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nType = 2;
                FreshTypeView();
                listPosSel.clear();
                InitList();
                mCbAllSel.setChecked(false);
                mCbAllSel.setVisibility(View.VISIBLE);
            }
        });

        layoutCountEdit = (RelativeLayout)findViewById(R.id.layoutcount);
        mTvSelCount = (TextView)findViewById(R.id.totalcount);
        mCbAllSel = (CheckBox)findViewById(R.id.cballsel);
        mCbAllSel.setChecked(false);
        mCbAllSel.setVisibility(View.INVISIBLE);
        mCbAllSel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Select-all only works in batch mode; in single mode the click is undone by
                // unchecking the box again.
                if(nType == 2){
                    if(mCbAllSel.isChecked()){
                        //全部选中
                        listPosSel.clear();
                        // Copies only the currently shown serials, so an active search limits what
                        // select-all picks.
                        for(int i=0;i<listPosShow.size();i++){
                            listPosSel.add(listPosShow.get(i));
                        }
                    }
                    else{
                        //全不选择
                        listPosSel.clear();
                    }
                    InitList();  //刷新
                }
                else{
                    mCbAllSel.setChecked(false);
                }
            }
        });

        mIvScanStart = (ImageView)findViewById(R.id.findscan);  //扫码查询
        mIvScanStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan result comes back through onActivityResult, where parseActivityResult
                // reads it.
                IntentIntegrator integrator = new IntentIntegrator(PosReturnActivity.this);   //绑定相机启动扫描控件
                integrator.setCaptureActivity(ScanActivity.class);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("扫描条形码");   //底部的提示文字
                integrator.setCameraId(0);            //前置或者后置相机
                integrator.setBeepEnabled(true);      //扫描成功的[哔哔]声
                integrator.initiateScan();
            }
        });

        etCount = (EditText) findViewById(R.id.editcount);
        etCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) { //s就是改变后的文本，也就是EditText里的文本
                    return;
                }
                // Empty text counts as 0, which the check below turns into "1".
                int nCount = 0;
                if(s.toString().trim().length() > 0)
                {
                    nCount = Integer.valueOf(s.toString().trim()); //通过Inter.valueOf()转换为Int类型；
                }
                // Over 1000 drops the last typed character, for example "1005" becomes "100". The
                // setText call fires this watcher again with the shorter value.
                if(nCount > 1000){
                    etCount.setText(s.toString().substring(0, s.toString().length()-1));
                    //设置新的光标所在位置
                    etCount.setSelection(etCount.getText().length());
                }
                // The minimum is 1; setText re-enters the watcher with "1", which then passes both
                // checks.
                if(nCount<1){
                    etCount.setText("1");
                    etCount.setSelection(etCount.getText().length());
                }
                InitList();  //刷新
            }
        });
        tvCut = (TextView) findViewById(R.id.tvcut);
        tvCut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(etCount.toString().trim().length() > 0)
                {
                    // Lowering "1" gives "0", which the count watcher immediately resets to "1".
                    int count=Integer.valueOf(etCount.getText().toString().trim())-1;
                    etCount.setText(String.valueOf(count));
                }
            }
        });
        tvAdd = (TextView) findViewById(R.id.tvadd);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(etCount.toString().trim().length() > 0)
                {
                    // Raising "1000" gives "1001", which the count watcher trims to "100" by
                    // dropping the last digit.
                    int count=Integer.valueOf(etCount.getText().toString().trim())+1;
                    etCount.setText(String.valueOf(count));
                }
            }
        });
        tvHundred = (TextView) findViewById(R.id.tvhundred);
        tvHundred.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each preset fires the count watcher, which validates the value and calls
                // InitList.
                etCount.setText("100");
            }
        });
        tvFiveHundred = (TextView) findViewById(R.id.tvfivehundred);
        tvFiveHundred.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etCount.setText("500");
            }
        });
        tvThousand = (TextView) findViewById(R.id.tvthousand);
        tvThousand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etCount.setText("1000");
            }
        });

        FreshTypeView();  //刷新机具有类型
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //scan
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data); //通过IntentResult类，来获取扫描结果
        // parseActivityResult returns null for results not produced by the scanner; those go to
        // the base class.
        if(result != null){
            if(result.getContents() == null){
                Toast.makeText(this,"扫码取消！",Toast.LENGTH_LONG).show();
            }
            else{
                //扫描成功 result.getContents():条形码数
                editStart.setText(result.getContents());
            }

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void FreshFriendView(){
        // The enter button is only refreshed when a partner is set; clearing the partner here
        // leaves its colour unchanged.
        if(m_sFriendSel.isEmpty()){
            tvFriend.setText("");
        }
        else{
            tvFriend.setText(m_sFriendName+" ("+m_sFriendTcode+")");
            FreshEnterView();
        }
    }

    private void FreshTypeView(){
        if(nType == 1){
            mTvSingle.setTextColor(ContextCompat.getColor(PosReturnActivity.this, R.color.colorPrimary));
            mLineSingle.setVisibility(View.VISIBLE);

            mTvMore.setTextColor(ContextCompat.getColor(PosReturnActivity.this, R.color.backcolor));
            mLineMore.setVisibility(View.INVISIBLE);
            layoutCountEdit.setVisibility(View.GONE);
            //设置Hint字体大小
            SpannableString ss = new SpannableString("请输入机具序列号");
            // Size 15 in dip (second argument true), applied over the whole hint, so the hint
            // keeps that size whatever the field's text size is.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
            ss.setSpan(ass, 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editStart.setHint(new SpannedString(ss));
        }
        else{
            mTvSingle.setTextColor(ContextCompat.getColor(PosReturnActivity.this, R.color.backcolor));
            mLineSingle.setVisibility(View.INVISIBLE);

            mTvMore.setTextColor(ContextCompat.getColor(PosReturnActivity.this, R.color.colorPrimary));
            mLineMore.setVisibility(View.VISIBLE);

            // The count row stays hidden in batch mode as well; only the tab colours, underline
            // and hint differ from single mode.
            layoutCountEdit.setVisibility(View.GONE);
            //设置Hint字体大小

            SpannableString ss = new SpannableString("请输入起始SN号");
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
            ss.setSpan(ass, 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editStart.setHint(new SpannedString(ss));
        }
    }

    //初始化Toolbar
    public void InitToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        // The status bar height is added both as top padding and to the toolbar height, for
        // example 56 + 24 = 80, so the toolbar keeps its full height for content below the status
        // bar.
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        // Toolbar的高度
        ViewGroup.LayoutParams layoutParams= toolbar.getLayoutParams();
        int toolbarHeight = layoutParams.height;
        toolbarHeight += statusBarHeight;
        layoutParams.height = toolbarHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);
        //自定义Toolbar
        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selection is cleared before leaving the screen.
                listPosSel.clear();
                finish();
            }
        });
    }

    private void FindPosNum(){
        listPos.clear();
        final String sStart = editStart.getText().toString().trim();
        LoadingUtil.Loading_show(PosReturnActivity.this);
        Thread thread = new Thread(){
            public void run(){
                //请求服务器
                dbUtil.FindPosNumIssue(Global.Agent, sStart, sStart, myhandler);
            }
        };
        thread.start();
    }

    public void InitList(){
        String sStart = editStart.getText().toString().trim();

        listPosShow.clear();
        // When the search text is as long as the first serial, it is treated as a full starting
        // serial. Every entry from the first match to the end of the list is shown, because bExist
        // stays true once set. With [A1,A2,A3] and "A2" the list shows A2 and A3.
        if(listPos.size()>0 && sStart.length() == listPos.get(0).length()){
            boolean bExist = false;
            for(int i=0;i<listPos.size();i++){
                //从第一个匹配项开始依次加入
                if(listPos.get(i).contains(sStart)){
                    bExist = true;
                }
                if(bExist){
                    listPosShow.add(listPos.get(i));
                }
            }
        }
        else{
            // Otherwise a non-empty search keeps each serial containing it, and an empty search
            // shows all of them.
            if(!sStart.isEmpty()){
                for(int i=0;i<listPos.size();i++){
                    if(listPos.get(i).contains(sStart)){
                        listPosShow.add(listPos.get(i));
                    }
                }
            }
            else{
                for(int i=0;i<listPos.size();i++){
                    listPosShow.add(listPos.get(i));
                }
            }
        }


        //只保留仍在显示列表中的已选机具

        List<String> list = new ArrayList<>();
        // Builds the kept selection in a separate list so listPosSel is not modified while it is
        // being read.
        for(int i=0;i<listPosSel.size();i++){
            if(listPosShow.contains(listPosSel.get(i))){
                list.add(listPosSel.get(i));
            }
        }

        listPosSel.clear();
        for(int i=0;i<list.size();i++){
            listPosSel.add(list.get(i));
        }

        // A new adapter is built on every refresh, with flag 2 for the return list, so the saved
        // scroll position has to be reapplied afterwards.
        PosOrderAdapter adapter = new PosOrderAdapter(this, R.layout.layoutposorder, listPosShow, 2);  //2：回拨列表
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(nCurItem, nTop);
        mTvSelCount.setText(String.valueOf(listPosSel.size())+"台");   //已选张数
        // A partial selection unchecks select-all. An empty selection leaves the checkbox in
        // whatever state it had.
        if(listPosSel.size() != listPosShow.size() && listPosSel.size()>0){
            mCbAllSel.setChecked(false);   //显示张数全选清除
        }

        FreshEnterView();
    }

    public void AddPos(String sPosSN){
        // Single mode replaces the selection with this one serial; batch mode appends it only if
        // it is not already present, so there are no duplicates.
        if(nType == 1){
            listPosSel.clear();
            listPosSel.add(sPosSN);
        }
        else{
            if(!listPosSel.contains(sPosSN)){
                listPosSel.add(sPosSN);
            }
        }
        InitList();
    }

    public void DelPos(String sPosSN){
        // Removes only the first matching entry; AddPos never adds duplicates in batch mode.
        listPosSel.remove(sPosSN);
        InitList();

        FreshEnterView();
    }

    /**
     * The button turns red only when both a partner and at least one terminal are chosen;
     * otherwise it is grey.
     */
    public void FreshEnterView(){
        //刷新确认
        if(!listPosSel.isEmpty() && !m_sFriendSel.isEmpty()){
            mTvEnter.setBackgroundColor(ContextCompat.getColor(PosReturnActivity.this, R.color.red));
        }
        else{
            mTvEnter.setBackgroundColor(ContextCompat.getColor(PosReturnActivity.this, R.color.colorhint));
        }
    }

    /**
     * Reports whether the serial is currently selected, by a plain membership test on listPosSel.
     */
    public boolean bSel(String sPosSN){
        if(listPosSel.contains(sPosSN)){
            return true;
        }
        return false;
    }

    /**
     * Stores the partner first, because GetPosList's worker reads m_sFriendSel for the query.
     */
    public void SetFriendSel(String sAgentID, String sAgentName, String sAgentTCode){
        m_sFriendSel = sAgentID;
        m_sFriendName = sAgentName;
        m_sFriendTcode = sAgentTCode;
        FreshFriendView();

        GetPosList();  //获取可拨的机器列表

    }
    //获取机具列表
    public void GetPosList(){
        // Clearing listPos right away means a refresh before the reply arrives shows an empty
        // list.
        listPos.clear();
        final String sStart = editStart.getText().toString().trim();
        LoadingUtil.Loading_show(PosReturnActivity.this);
        Thread thread = new Thread(){
            public void run(){
                //请求服务器
                dbUtil.FindPosNumRecycle(posReturnActivity.m_sFriendSel, sStart, "", myhandler);
            }
        };
        thread.start();
    }

    public void PosReturn(){
        LoadingUtil.Setting_show(PosReturnActivity.this);
        Thread thread = new Thread(){
            public void run(){
                //请求服务器
                String sPos = "";
                // Joins the selection with commas and no trailing separator, for example [A,B,C]
                // becomes "A,B,C"; an empty selection would give "".
                for(int i=0;i<listPosSel.size();i++){
                    if(i==0){
                        sPos = listPosSel.get(i);
                    }
                    else{
                        sPos += ","+listPosSel.get(i);
                    }
                }
                // Sends the current agent, the partner id and the joined serials; the reply
                // arrives as 4105 or 4112.
                dbUtil.PosReturn(Global.Agent, m_sFriendSel, sPos, myhandler);
            }
        };
        thread.start();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the UI thread, so
     * handleMessage may touch views that the worker threads must not.
     */
    public Handler myhandler=new Handler(){

        public void handleMessage(final Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                // List reply: replaces listPos with the received list and rebuilds the view before
                // closing the loading dialog.
                case 4103:
                    listPos = (List<String>)msg.obj;
                    InitList();   //初始化List控件

                    LoadingUtil.Dialog_close();
                    break;
                // Success: the returned map and mode 2 are passed to the success screen through
                // its static fields.
                case 4105:
                    @SuppressWarnings("unchecked")
                    Map<String, String> mapInfo = (Map<String, String>)msg.obj;
                    LoadingUtil.Dialog_close();

                    PosManageSuccessActivity.nType = 2;
                    PosManageSuccessActivity.mapInfo = mapInfo;
                    Intent intentPosManageSuccess = new Intent(PosReturnActivity.this, PosManageSuccessActivity.class);
                    startActivity(intentPosManageSuccess);
                    break;
                // Failure: shows the server message as a toast, then opens the failure screen in
                // mode 2.
                case 4112:
                    String sMessage = (String)msg.obj;
                    LoadingUtil.Dialog_close();
                    PublicFunction.showToast(PosReturnActivity.this, sMessage, true);

                    PosManageFailActivity.nType = 2;  //2：回拨
                    Intent intentPosManageFail = new Intent(PosReturnActivity.this, PosManageFailActivity.class);
                    startActivity(intentPosManageFail);
                    break;
                // Any other code only closes the loading dialog, so the request ends with no
                // feedback.
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
}
