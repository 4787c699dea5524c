/*
 * Loads the current agent's POS terminal records on a background thread, then lets the user narrow
 * them by serial number, stage and activation status, and flip their order. GetPosList runs
 * dbUtil.GetMyPosList with the static nType and Global.Agent. The result arrives through
 * myhandler, which stores it in listPosInfo and calls InitList, the one place that rebuilds the
 * visible list. The filter panel edits pending flags that take effect only when they are copied
 * into the applied flags on confirm. nType must be set before the activity starts, because
 * onCreate and InitToolbar read it once.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//查找机具界面

public class PosFindActivity extends BaseActivity {

    private TextView mTvBack, mTvTitle;   //toolbar

    private EditText editSeri;           //搜索框
    private ImageView mIvScan;          //扫码
    private ListView listView;         //列表
    private TextView mTvCount;

    private ImageView mIvOrder;      //排序
    private RelativeLayout mLayoutOrder;      //排序按钮
    private RelativeLayout mLayoutFilterText;   //筛选
    private LinearLayout mLayoutFilter;    //弹出筛选框
    /**
     * Hidden in onCreate when nType is 1.
     */
    private LinearLayout mLayoutFilterBund;
    /**
     * Brought to the front in onCreate so it is drawn above its sibling views.
     */
    private RelativeLayout mLayoutFront;       //最顶层

    /**
     * Visible exactly while the filter panel is open. The filter toggle and the back key test its
     * visibility to decide whether to close the panel.
     */
    private View mViewCover;   //筛选覆盖层

    private TextView mTvReachNo;   //未达标
    private TextView mTvReachOne;    //一阶段达标
    private TextView mTvReachTwo;      //二阶段达标
    private TextView mTvReachThree;      //三阶段达标
    private TextView mTvReachFour;      //四阶段达标

    private TextView mTvActNo;      //未激活
    private TextView mTvActed;     //已激活

    private TextView mTvEnter;   //确定
    private TextView mTvReset;  //重置

    /**
     * mShowAnim slides the panel down from one own-height above its place into position over 500
     * ms, and mHiddenAnim reverses that motion.
     */
    TranslateAnimation mShowAnim;   //显示动画
    TranslateAnimation mHiddenAnim;   //隐藏动画

    /**
     * Applied flags read by InitList. They change only when the Enter button copies the pending
     * flags over them, so toggling buttons in the panel never touches the list.
     */
    private boolean m_bReachNo = false;  //已生效的筛选条件
    private boolean m_bReachOne = false;
    private boolean m_bReachTwo = false;
    private boolean m_bReachThree = false;
    private boolean m_bReachFour = false;

    private boolean m_bActNo = false;
    private boolean m_bActed = false;

    /**
     * Pending flags toggled by the panel buttons and drawn by FreshFilterView. Closing the panel
     * through the cover or the back key keeps these edits without applying them, so reopening
     * shows them while the list still uses the m_ flags.
     */
    private boolean bReachNo = false;  //筛选框中当前的选择
    private boolean bReachOne = false;
    private boolean bReachTwo = false;
    private boolean bReachThree = false;
    private boolean bReachFour = false;

    private boolean bActNo = false;
    private boolean bActed = false;

    /**
     * Set to true in onCreate, so the list is first shown reversed.
     */
    boolean bOrder;   //排序标志   true：列表倒序显示，false：原序显示

    /**
     * Holds the full unfiltered result of the last load. InitList never modifies it and only
     * copies its elements into new lists.
     */
    List<Map<String, String>> listPosInfo;   //查找到的机具

    //当前实例
    public static PosFindActivity posFindActivity;

    /**
     * Read in onCreate and InitToolbar to pick the title, hide filter sections and choose which
     * list to load, so callers must set it before starting the activity. Because it is static, it
     * stays set for later launches.
     */
    public static int nType = 0;   //0：持有机具， 1：已激活机具， 2：未激活机具

    /**
     * Created in onCreate and used only from the loader thread started in GetPosList.
     */
    private DBUtil dbUtil;

    //接收
    public Handler myhandler = new Handler() {

        // The handler is created as a field on the main thread, so messages posted by the loader
        // thread are handled on the UI thread, where views may be touched.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On the success code, obj must be the list of record maps. It replaces
                // listPosInfo, then the visible list is rebuilt and the loading dialog opened in
                // GetPosList is closed.
                case 4099:
                    listPosInfo = (List<Map<String, String>>) msg.obj;
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                // The other code only closes the dialog and leaves listPosInfo as GetPosList
                // cleared it. Any other what value is ignored.
                case 4100:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_find);

        // Must run after setContentView, because it looks up toolbar views in the inflated layout.
        InitToolbar();

        // Publishes the live instance in the static field, which keeps the most recently created
        // instance.
        posFindActivity = PosFindActivity.this;

        dbUtil = new DBUtil();

        //搜索结果
        mTvCount = (TextView) findViewById(R.id.textcount);

        //搜索框
        editSeri = (EditText) findViewById(R.id.etfind);
        // Only afterTextChanged acts. Every edit, including text set by a scan result, re-runs
        // InitList over the loaded data without reloading it.
        editSeri.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InitList();
            }
        });

        //扫码
        mIvScan = (ImageView) findViewById(R.id.findscan);
        mIvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner with ScanActivity as the capture screen, limited to 1D
                // barcode formats, camera 0 and no beep. The result comes back through
                // onActivityResult.
                IntentIntegrator intentIntegrator = new IntentIntegrator(PosFindActivity.this);
                intentIntegrator.setCaptureActivity(ScanActivity.class);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                intentIntegrator.setPrompt("扫描条形码");
                intentIntegrator.setCameraId(0);
                intentIntegrator.setBeepEnabled(false);
                intentIntegrator.initiateScan();
            }
        });

        //排序按钮
        bOrder = true;
        mIvOrder = (ImageView) findViewById(R.id.ivorder);

        mLayoutOrder = (RelativeLayout) findViewById(R.id.layoutorderimage);
        mLayoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the order flag, swaps the icon to match and rebuilds the list.
                // orderplain1 goes with the reversed order.
                bOrder = !bOrder;
                if (bOrder) {
                    mIvOrder.setImageResource(R.mipmap.orderplain1);
                } else {
                    mIvOrder.setImageResource(R.mipmap.orderplain2);
                }
                InitList();
            }
        });

        mLayoutFilterText = (RelativeLayout) findViewById(R.id.layoutfilterimage);
        mLayoutFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover's visibility stands for whether the panel is open, and the two are
                // always shown or hidden together. mViewCover is assigned further down, but this
                // handler only runs on a click after onCreate has finished.
                if (mViewCover.getVisibility() == View.VISIBLE) {
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);
                } else {
                    mLayoutFilter.startAnimation(mShowAnim);
                    mViewCover.setVisibility(View.VISIBLE);
                    mLayoutFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        //筛选覆盖层
        mViewCover = findViewById(R.id.cover);
        mViewCover.setVisibility(View.GONE);
        // Tapping the area outside the panel closes it without applying the pending selections.
        mViewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
            }
        });

        //筛选弹出框
        mLayoutFilter = (LinearLayout) findViewById(R.id.layoutfilter);
        mLayoutFilter.setVisibility(View.GONE);
        // The empty handler makes the panel consume taps inside it, so those taps do not reach
        // views behind it.
        mLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mLayoutFilterBund = (LinearLayout) findViewById(R.id.layoutfilterbund);
        // Type 1 hides layoutfilterbund. Type 2 hides the filter toggle, so the panel cannot be
        // opened at all. Type 0 keeps both.
        if (nType == 1) { //已激活
            mLayoutFilterBund.setVisibility(View.GONE);
        } else if (nType == 2) {  //未激活
            mLayoutFilterText.setVisibility(View.GONE);
        }

        mLayoutFront = (RelativeLayout) findViewById(R.id.layoutfront);
        mLayoutFront.bringToFront();

        // The Y offset moves from -1 to 0 of the panel's own height. mHiddenAnim below runs from 0
        // to -1, which slides the panel back up.
        mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                           -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAnim.setDuration(500);

        mHiddenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                             Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                             0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAnim.setDuration(500);

        // Both flag sets start cleared, so the first load shows every record and the panel shows
        // nothing selected.
        bReachNo = false;
        bReachOne = false;
        bReachTwo = false;
        bReachThree = false;
        bReachFour = false;

        bActNo = false;
        bActed = false;

        m_bReachNo = false;
        m_bReachOne = false;
        m_bReachTwo = false;
        m_bReachThree = false;
        m_bReachFour = false;

        m_bActNo = false;
        m_bActed = false;

        mTvReachNo = (TextView) findViewById(R.id.unreach);
        // Each stage or activation button only flips its pending flag and redraws the panel. The
        // list changes only on Enter.
        mTvReachNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachNo = (!bReachNo);
                FreshFilterView();
            }
        });
        mTvReachOne = (TextView) findViewById(R.id.reachone);
        mTvReachOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachOne = (!bReachOne);
                FreshFilterView();
            }
        });
        mTvReachTwo = (TextView) findViewById(R.id.reachtwo);
        mTvReachTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachTwo = (!bReachTwo);
                FreshFilterView();
            }
        });
        mTvReachThree = (TextView) findViewById(R.id.reachthree);
        mTvReachThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachThree = (!bReachThree);
                FreshFilterView();
            }
        });
        mTvReachFour = (TextView) findViewById(R.id.reachfour);
        mTvReachFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachFour = (!bReachFour);
                FreshFilterView();
            }
        });

        mTvActNo = (TextView) findViewById(R.id.unact);
        mTvActNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bActNo = (!bActNo);
                FreshFilterView();
            }
        });
        mTvActed = (TextView) findViewById(R.id.acted);
        mTvActed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bActed = (!bActed);
                FreshFilterView();
            }
        });

        mTvReset = (TextView) findViewById(R.id.reset);
        // Reset clears only the pending flags. The list keeps the applied flags until Enter, so
        // pressing Reset and then closing the panel leaves the list filtered.
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachNo = false;
                bReachOne = false;
                bReachTwo = false;
                bReachThree = false;
                bReachFour = false;
                bActNo = false;
                bActed = false;
                FreshFilterView();
            }
        });
        mTvEnter = (TextView) findViewById(R.id.enter);
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every pending flag into the applied set before InitList runs, so the
                // rebuild sees the new selection. The panel is closed afterwards.
                m_bReachNo = bReachNo;
                m_bReachOne = bReachOne;
                m_bReachTwo = bReachTwo;
                m_bReachThree = bReachThree;
                m_bReachFour = bReachFour;
                m_bActNo = bActNo;
                m_bActed = bActed;

                InitList();

                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
            }
        });

        listView = (ListView) findViewById(R.id.listpos);
        // Must exist before GetPosList, which clears it, and before any InitList call.
        listPosInfo = new ArrayList<>();

        // Starts the asynchronous load. The list appears only when myhandler receives the result.
        GetPosList();

        // Draws the initial button states, all unselected, and applies the company-type
        // adjustments.
        FreshFilterView();

    }

    //刷新筛选弹出框视图
    private void FreshFilterView() {
        // Each filter button follows one pending flag. Selected buttons use shapecorner39 with
        // colorPrimary text, and unselected ones use shapecorner41 with backcolor text.
        if (bReachNo) {
            mTvReachNo.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachNo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvReachNo.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachNo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bReachOne) {
            mTvReachOne.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachOne.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvReachOne.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachOne.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bReachTwo) {
            mTvReachTwo.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachTwo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvReachTwo.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachTwo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bReachThree) {
            mTvReachThree.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachThree.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvReachThree.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachThree.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bReachFour) {
            mTvReachFour.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachFour.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvReachFour.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachFour.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bActNo) {
            mTvActNo.setBackgroundResource(R.drawable.shapecorner39);
            mTvActNo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvActNo.setBackgroundResource(R.drawable.shapecorner41);
            mTvActNo.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        if (bActed) {
            mTvActed.setBackgroundResource(R.drawable.shapecorner39);
            mTvActed.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.colorPrimary));
        } else {
            mTvActed.setBackgroundResource(R.drawable.shapecorner41);
            mTvActed.setTextColor(ContextCompat.getColor(PosFindActivity.this, R.color.backcolor));
        }

        //根据不同机构调整
        if (Global.CurCompanyType.equals("1")) {
            // Global.CurCompanyType must not be null, since equals is called on it. Buttons are
            // only hidden here and never shown again. Types 6, 7 and 8, and any unlisted value,
            // keep all five stage buttons.
            mTvReachTwo.setVisibility(View.GONE);
            mTvReachThree.setVisibility(View.GONE);
            mTvReachFour.setVisibility(View.GONE);
        } else if (Global.CurCompanyType.equals("2")) {
            mTvReachFour.setVisibility(View.GONE);
        } else if (Global.CurCompanyType.equals("4")) {
            mTvReachFour.setVisibility(View.GONE);
        } else if (Global.CurCompanyType.equals("5")) {
            mTvReachFour.setVisibility(View.GONE);
        } else if (Global.CurCompanyType.equals("6") || Global.CurCompanyType.equals("7") || Global.CurCompanyType.equals("8")) {
        } else if (Global.CurCompanyType.equals("9")) {
            // For type 9 only the labels change. InitList still maps these three buttons to
            // standStage values 0, 1 and 2.
            mTvReachNo.setText("未激活");
            mTvReachOne.setText("未达标");
            mTvReachTwo.setText("已达标");
            mTvReachThree.setVisibility(View.GONE);
            mTvReachFour.setVisibility(View.GONE);
        } else if (Global.CurCompanyType.equals("10")) {
            mTvReachFour.setVisibility(View.GONE);
        }
    }

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        // The status bar height is added both as top padding and to the toolbar height, so the
        // content area keeps its original height below the padding. For example, a 56 px toolbar
        // with a 24 px status bar becomes 80 px tall with 24 px of top padding.
        int height = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, height, 0, 0); // 设置上下左右的padding
        //获取toolbar当前的布局参数，可以获取自身布局的大小，也可以获取父布局的大小
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        //修改高
        params.height = params.height + height;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        mTvBack = (TextView)findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tvtitle);
        // Any nType other than 0, 1 or 2 leaves the title from the layout.
        if (nType == 0) {
            mTvTitle.setText("持有机具");
        } else if (nType == 1) {
            mTvTitle.setText("已激活机具");
        } else if (nType == 2) {
            mTvTitle.setText("未激活机具");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the result did not come from the scanner, and such
        // results go to the default handling.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            // getContents is null when the user leaves the scanner without a code.
            if (intentResult.getContents() == null) {
                Toast.makeText(this, "扫码取消！", Toast.LENGTH_LONG).show();
            } else {
                // Setting the text fires the TextWatcher, which filters the list by the scanned
                // serial at once.
                editSeri.setText(intentResult.getContents());   //要显示到界面上
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //获取机具列表
    private void GetPosList() {
        // The list is cleared before the thread starts, so a search typed during loading filters
        // an empty list until the handler delivers the data.
        listPosInfo.clear();
        LoadingUtil.Loading_show(this);
        // The database call runs off the main thread. It must report back through myhandler, whose
        // messages close the loading dialog opened here.
        new Thread() {
            @Override
            public void run() {
                dbUtil.GetMyPosList(Global.Agent, nType, myhandler);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes an open filter panel first and finishes the activity only when the
                // panel is already closed. This key-down is always consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mViewCover.getVisibility() == View.VISIBLE) {
                        mLayoutFilter.startAnimation(mHiddenAnim);
                        mLayoutFilter.setVisibility(View.GONE);
                        mViewCover.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                    return true;
                }
        }
        // Other keys, and back events that are not key-down, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new list from listPosInfo in three filtering passes and an optional reversal. The
     * passes combine with AND, while the choices within one pass combine with OR. A pass with no
     * text or no flags keeps every record. For example, with the stage-one and activated flags
     * applied, a record with standStage "1" and any status other than "未使用" is kept, but one with
     * standStage "1" and status "未使用" is dropped.
     */
    private void InitList() {
        List<Map<String, String>> listPosFilter = new ArrayList<>();
        List<Map<String, String>> listPosFilter2;

        //先过滤出查找到的值
        boolean bFind = false;
        // Whitespace-only input counts as empty and turns the search pass off.
        String strSeri = editSeri.getText().toString().trim();
        if (strSeri.length() > 0) {
            bFind = true;
        }

        if (bFind) {
            for (int i = 0; i < listPosInfo.size(); i++) {
                String strSeriNumber = PublicFunction.GetMapValue(listPosInfo.get(i), "sn");
                // This is a case-sensitive substring test on the "sn" value, so "123" matches
                // "A1234".
                if (strSeriNumber.contains(strSeri)) {
                    listPosFilter.add(listPosInfo.get(i));
                }
            }
        } else {
            for (int i = 0; i < listPosInfo.size(); i++) {
                listPosFilter.add(listPosInfo.get(i));
            }
        }

        //再筛选达标
        if (m_bReachNo || m_bReachOne || m_bReachTwo || m_bReachThree || m_bReachFour) {
            listPosFilter2 = new ArrayList<>();
            for (int i = 0; i < listPosFilter.size(); i++) {
                String strRate = PublicFunction.GetMapValue(listPosFilter.get(i), "standStage");
                // The continue after each match stops a record from being added twice. A
                // standStage outside "0" to "4" never matches any button.
                if (m_bReachNo) {
                    if (strRate.equals("0")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
                if (m_bReachOne) {
                    if (strRate.equals("1")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
                if (m_bReachTwo) {
                    if (strRate.equals("2")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
                if (m_bReachThree) {
                    if (strRate.equals("3")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
                if (m_bReachFour) {
                    if (strRate.equals("4")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
            }
            listPosFilter = listPosFilter2;
        }

        //再筛选激活与未激活
        if (m_bActNo || m_bActed) {
            listPosFilter2 = new ArrayList<>();
            for (int i = 0; i < listPosFilter.size(); i++) {
                String strAct = PublicFunction.GetMapValue(listPosFilter.get(i), "status");
                // "未使用" is the only status treated as not activated, and every other status counts
                // as activated. With both flags on, every record passes.
                if (m_bActNo) {
                    if (strAct.equals("未使用")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
                if (m_bActed) {
                    if (!strAct.equals("未使用")) {
                        listPosFilter2.add(listPosFilter.get(i));
                        continue;
                    }
                }
            }
            listPosFilter = listPosFilter2;
        }


        //正反排
        if (bOrder) {  //倒序
            // Reverses the list by copying from back to front, so [A, B, C] becomes [C, B, A] and
            // the source list is left unchanged.
            listPosFilter2 = new ArrayList<>();
            for (int i = listPosFilter.size()-1; i >= 0; i--) {
                listPosFilter2.add(listPosFilter.get(i));
            }
            listPosFilter = listPosFilter2;
        }

        // A new adapter is set on every rebuild instead of the old one being updated.
        PosFindAdapter posFindAdapter = new PosFindAdapter(PosFindActivity.this, R.layout.layoutposfind, listPosFilter);
        listView.setAdapter(posFindAdapter);

        // Shows the count after all filters. For example, 3 matching records display as 总共3台.
        mTvCount.setText("总共" + String.valueOf(listPosFilter.size()) + "台");
    }
}
