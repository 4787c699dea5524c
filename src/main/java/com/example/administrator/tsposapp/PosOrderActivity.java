/*
 * Lets the user pick POS terminal serial numbers and a partner, then submits them as one transfer.
 * onCreate wires the views and calls FindPosNum, which queries on a worker thread; myhandler
 * stores the result in listPos and calls InitList. InitList is the central rebuild: it filters
 * listPos by the search text into listPosShow, in multi mode cuts that to the count field, prunes
 * listPosSel to what is still shown, installs a new PosOrderAdapter and refreshes the counter and
 * Enter button. The adapter reads and changes the selection through the static posOrderActivity
 * field. Enter checks for a partner and a selection, and PosOrder sends the serials, after which
 * myhandler opens a success or failure screen.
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

public class PosOrderActivity extends BaseActivity {
    private int nType = 0;//1：单笔  2：多笔

    /**
     * Static reference set in onCreate; PosOrderAdapter calls bSel, AddPos and DelPos through it,
     * and PosOrder reads the partner code through it.
     */
    public static PosOrderActivity posOrderActivity = null;

    /**
     * Partner code sent with the transfer; while it is empty, Enter refuses to submit and stays in
     * the hint color.
     */
    public String m_sFriendSel = "";

    /**
     * Shown beside the partner label as "name (code)" once a partner is set.
     */
    public String m_sFriendName = "";
    public String m_sFriendTcode = "";

    /**
     * Chosen serials; InitList trims it to entries still visible, and in single mode AddPos keeps
     * it to at most one entry.
     */
    public List<String> listPosSel = new ArrayList<String>();//选中的POS

    /**
     * Full serial list from the last query, replaced wholesale by the handler; InitList compares
     * the search length against its first entry only.
     */
    List<String> listPos;
    /**
     * Rebuilt in place by InitList and handed by reference to each new adapter.
     */
    List<String> listPosShow;//需要显示的POS
    private DBUtil dbUtil;

    private RelativeLayout layoutFriend;
    private TextView tvFriend;

    private ListView listView;
    /**
     * First visible row and its pixel offset, saved when scrolling stops so InitList can restore
     * the position after replacing the adapter.
     */
    private int nCurItem;
    private int nTop;

    private EditText editStart;

    private RelativeLayout layoutSingle;
    private TextView mTvMore;
    private RelativeLayout layoutMore;
    private View mLineSingle;
    private View mLineMore;
    private TextView tvCut;
    private TextView tvAdd;
    private TextView tvHundred;
    private TextView tvFiveHundred;
    private TextView tvThousand;
    private EditText etCount;

    private TextView mTvSelCount;
    private RelativeLayout layoutCountEdit;
    private ImageView mIvScanStart;

    private CheckBox mCbAllSel;

    private TextView mTvSingle;

    private TextView mTvEnter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_order);

        InitToolbar();

        // Has to be set before any row is bound, because the adapter calls back through this
        // static field.
        posOrderActivity = this;

        // Starts in single mode; FreshTypeView at the end of onCreate applies the matching tab
        // styling.
        nType = 1;
        dbUtil = new DBUtil();

        listPos = new ArrayList<String>();
        listPosShow = new ArrayList<String>();
        layoutFriend = (RelativeLayout) findViewById(R.id.layoutfriend);
        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the mode and current partner to the picker through its static fields
                // before starting it.
                PosOrderFriendActivity.nType = 1;

                PosOrderFriendActivity.sFriendSel = m_sFriendSel;
                Intent intent = new Intent(PosOrderActivity.this, PosOrderFriendActivity.class);
                startActivity(intent);
            }
        });
        tvFriend = (TextView) findViewById(R.id.tvfriend);

        nCurItem = 0;
        listView = (ListView) findViewById(R.id.listpos);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle list is sampled; v is null when no rows are laid out, so the offset
                // falls back to 0.
                if (scrollState == SCROLL_STATE_IDLE) {
                    nCurItem = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }
        });

        editStart = (EditText) findViewById(R.id.etfind);
        editStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including text put here by a scan, refilters the list.
                if (editable == null)
                    return;

                InitList();
            }
        });
        mTvEnter = (TextView) findViewById(R.id.enter);
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a partner and at least one device are required; otherwise a toast is shown
                // and nothing is sent.
                if (m_sFriendSel.isEmpty()) {
                    Toast.makeText(PosOrderActivity.this, "请选择要调拨机具的伙伴！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (listPosSel.isEmpty()) {
                    Toast.makeText(PosOrderActivity.this, "请选择要调拨的机具！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                PosOrder();
            }
        });
        // Enter starts greyed; FreshEnterView turns it red once both a partner and a selection
        // exist.
        mTvEnter.setBackgroundColor(ContextCompat.getColor(this, R.color.colorhint));
        mTvSingle = (TextView) findViewById(R.id.text1);
        mLineSingle = findViewById(R.id.line1);
        layoutSingle = (RelativeLayout) findViewById(R.id.layout1);
        layoutSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to single mode discards any selection and hides select-all, which only
                // multi mode offers.
                nType = 1;

                FreshTypeView();
                listPosSel.clear();
                InitList();
                mCbAllSel.setChecked(false);
                mCbAllSel.setVisibility(View.INVISIBLE);
            }
        });
        mTvMore = (TextView) findViewById(R.id.text2);
        mLineMore = findViewById(R.id.line2);
        layoutMore = (RelativeLayout) findViewById(R.id.layout2);
        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi mode also starts from an empty selection; InitList then cuts the visible
                // list to the count field.
                nType = 2;

                FreshTypeView();
                listPosSel.clear();
                InitList();
                mCbAllSel.setChecked(false);
                mCbAllSel.setVisibility(View.VISIBLE);
            }
        });
        layoutCountEdit = (RelativeLayout) findViewById(R.id.layoutcount);
        mTvSelCount = (TextView) findViewById(R.id.totalcount);
        mCbAllSel = (CheckBox) findViewById(R.id.cballsel);
        mCbAllSel.setChecked(false);
        mCbAllSel.setVisibility(View.INVISIBLE);
        mCbAllSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In multi mode a checked box copies every shown serial into the selection and an
                // unchecked one empties it; in single mode the box is forced back off.
                if (nType == 2) {//多笔
                    if (mCbAllSel.isChecked()) {
                        listPosSel.clear();
                        for (int i = 0; i < listPosShow.size(); i++) {
                            listPosSel.add(listPosShow.get(i));
                        }
                    } else {
                        listPosSel.clear();
                    }
                    InitList();
                } else {
                    mCbAllSel.setChecked(false);
                }
            }
        });
        mIvScanStart = (ImageView) findViewById(R.id.findscan);
        mIvScanStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the zxing scanner limited to one-dimensional barcodes; the result
                // returns through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(PosOrderActivity.this);
                integrator.setCaptureActivity(ScanActivity.class);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("扫描条形码");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.initiateScan();
            }
        });

        etCount = (EditText) findViewById(R.id.editcount);
        etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus; an empty or below-1 value is reset to "1"
                // with the cursor at the end, so clearing the field and tapping elsewhere leaves
                // "1".
                String strCount = etCount.getText().toString().trim();
                int nCount = 0;
                if (strCount.length() > 0)
                    nCount = Integer.valueOf(strCount);

                if (nCount < 1) {
                    etCount.setText("1");
                    etCount.setSelection(etCount.getText().length());
                }
            }
        });
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null)
                    return;

                int nCount = 0;
                if (editable.toString().trim().length() > 0)
                    nCount = Integer.valueOf(editable.toString().trim());

                // Values above 1000 lose their last typed character: "1000" followed by typing "5"
                // gives "10005", cut back to "1000". That setText fires this watcher again, so
                // InitList also runs for the trimmed value.
                if (nCount > 1000) {
                    etCount.setText(editable.toString().substring(0, editable.toString().length() - 1));
                    etCount.setSelection(etCount.getText().length());
                }

                InitList();
            }
        });
        tvCut = (TextView) findViewById(R.id.tvcut);
        tvCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCount = etCount.getText().toString().trim();
                if (strCount.length() > 0) {
                    int nCount = Integer.valueOf(etCount.getText().toString().trim());
                    nCount = Math.max(nCount - 1, 1);   // counts stay at least 1
                    strCount = String.valueOf(nCount);
                    etCount.setText(strCount);
                }
            }
        });
        tvAdd = (TextView) findViewById(R.id.tvadd);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCount = etCount.getText().toString().trim();
                if (strCount.length() > 0) {
                    int nCount = Integer.valueOf(etCount.getText().toString().trim());
                    nCount = Math.min(nCount + 1, 1000);    // and at most 1000
                    strCount = String.valueOf(nCount);
                    etCount.setText(strCount);
                }
            }
        });
        // The preset buttons write the count directly; the count watcher then rebuilds the list.
        tvHundred = (TextView) findViewById(R.id.tvhundred);
        tvHundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCount.setText("100");
            }
        });
        tvFiveHundred = (TextView) findViewById(R.id.tvfivehundred);
        tvFiveHundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCount.setText("500");
            }
        });
        tvThousand = (TextView) findViewById(R.id.tvthousand);
        tvThousand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCount.setText("1000");
            }
        });
        // Starts the background load; the list fills once myhandler receives the result.
        FindPosNum();

        FreshTypeView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results not from the scanner, which go to the
        // superclass; null contents mean the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "扫码取消！", Toast.LENGTH_LONG).show();
            } else {
                String scanContent = scanResult.getContents();
                // Putting the code in the search field fires its watcher, so the list filters to
                // the scanned serial.
                editStart.setText(scanContent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void FreshFriendView() {
        // The Enter button is refreshed only when a partner is set; with no partner the label is
        // cleared and the button left as it was.
        if (m_sFriendSel.isEmpty()) {
            tvFriend.setText("");
        } else {
            tvFriend.setText(m_sFriendName + " (" + m_sFriendTcode + ")");
            FreshEnterView();
        }
    }

    private void FreshTypeView() {
        // Highlights the active tab and its underline; the count editor appears only in multi
        // mode, and the 15dp search hint asks for a device serial number in single mode or a
        // starting SN in multi mode.
        if (nType == 1) {
            mTvSingle.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mLineSingle.setVisibility(View.VISIBLE);
            mTvMore.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mLineMore.setVisibility(View.INVISIBLE);

            layoutCountEdit.setVisibility(View.GONE);
            SpannableString ss = new SpannableString("请输入机具序列号");
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editStart.setHint(new SpannedString(ss));
        } else {
            mTvSingle.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mLineSingle.setVisibility(View.INVISIBLE);
            mTvMore.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mLineMore.setVisibility(View.VISIBLE);

            layoutCountEdit.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString("请输入起始SN号");
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editStart.setHint(new SpannedString(ss));
        }
    }

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        // Adds the status bar height both as top padding and to the toolbar height, so its content
        // sits below the status bar without being squeezed.
        int nStatus = PublicFunction.getStatusBarHeight(PosOrderActivity.this);
        toolbar.setPadding(0, nStatus, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = layoutParams.height + nStatus;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears the selection before closing the screen.
                listPosSel.clear();

                finish();
            }
        });
    }

    private void FindPosNum() {
        // Clears the old list, shows a loading dialog and runs the query off the main thread;
        // every message the handler receives closes that dialog.
        listPos.clear();

        LoadingUtil.Loading_show(PosOrderActivity.this);
        new Thread() {
            public void run() {
                dbUtil.FindPosNumIssue(Global.Agent, "", "", myhandler);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity; the worker threads started by FindPosNum and PosOrder hand it to dbUtil, which
     * delivers results here.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 4103: {
                    // Replaces the full list and rebuilds the visible one before closing the
                    // dialog.
                    listPos = (List<String>) msg.obj;

                    InitList();

                    LoadingUtil.Dialog_close();
                }
                break;
                case 4104: {
                    LoadingUtil.Dialog_close();
                }
                break;
                case 4105: {//调拨成功
                    // Success hands the returned map to the success screen through its static
                    // fields.
                    Map<String, String> mapInfo = (Map<String, String>) msg.obj;

                    LoadingUtil.Dialog_close();

                    PosManageSuccessActivity.nType = 1;
                    PosManageSuccessActivity.mapInfo = mapInfo;
                    Intent intent = new Intent(PosOrderActivity.this, PosManageSuccessActivity.class);
                    startActivity(intent);
                }
                break;
                case 4112: {//调拨失败
                    LoadingUtil.Dialog_close();
                    // Failure shows the returned text as a toast, then opens the failure screen.
                    String strInfo = (String) msg.obj;
                    PublicFunction.showToast(PosOrderActivity.this, strInfo, true);

                    PosManageFailActivity.nType = 1;
                    Intent intent = new Intent(PosOrderActivity.this, PosManageFailActivity.class);
                    startActivity(intent);
                }
                break;
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    /**
     * When the search text is as long as the first serial, the first serial containing it and
     * every later serial are shown: with A001, A002, A003 and search "A002", A002 and A003 remain.
     * Otherwise non-empty text keeps only serials containing it, and empty text keeps all.
     */
    public void InitList() {
        String strFind = editStart.getText().toString().trim();

        listPosShow.clear();

        if (listPos.size() > 0 && strFind.length() == listPos.get(0).length()) {
            boolean bSame = false;
            for (int i = 0; i < listPos.size(); i++) {
                if (listPos.get(i).contains(strFind))
                    bSame = true;

                if (bSame) {
                    listPosShow.add(listPos.get(i));
                }
            }
        } else if (!strFind.isEmpty()) {
            for (int i = 0; i < listPos.size(); i++) {
                if (listPos.get(i).contains(strFind))
                    listPosShow.add(listPos.get(i));
            }
        } else {
            for (int i = 0; i < listPos.size(); i++) {
                listPosShow.add(listPos.get(i));
            }
        }

        // Multi mode keeps only the first N shown serials, N taken from the count field; with 100
        // requested and 40 matching, all 40 stay and a shortage toast appears. An empty count
        // field skips the cut but still compares against 1.
        if (nType == 2) {//多笔
            int nCount = 1;
            String strCount = etCount.getText().toString().trim();
            if (strCount.length() > 0) {
                nCount = Integer.valueOf(strCount);

                List<String> listPosNew = new ArrayList<String>();
                for (int i = 0; i < listPosShow.size(); i++) {
                    if (i < nCount)
                        listPosNew.add(listPosShow.get(i));
                }
                listPosShow.clear();
                for (int i = 0; i < listPosNew.size(); i++) {
                    listPosShow.add(listPosNew.get(i));
                }
            }

            if (nCount > listPosShow.size())
                PublicFunction.showToast(PosOrderActivity.this, "备选机具数量不足！", true);
        }

        // Drops selected serials that are no longer shown, keeping their order, so the counter,
        // checkboxes and Enter reflect only visible rows.
        List<String> listNew = new ArrayList<String>();
        for (int i = 0; i < listPosSel.size(); i++) {
            if (listPosShow.contains(listPosSel.get(i))) {
                listNew.add(listPosSel.get(i));
            }
        }
        listPosSel.clear();
        for (int i = 0; i < listNew.size(); i++) {
            listPosSel.add(listNew.get(i));
        }

        // A new adapter is installed on every rebuild, then the scroll position saved by the
        // scroll listener is restored.
        PosOrderAdapter posOrderAdapter = new PosOrderAdapter(PosOrderActivity.this, R.layout.layoutposorder, listPosShow, 1);
        listView.setAdapter(posOrderAdapter);
        listView.setSelectionFromTop(nCurItem, nTop);

        mTvSelCount.setText(String.valueOf(listPosSel.size()) + "台");
        // Select-all is unchecked when only part of the shown list is selected; an empty selection
        // leaves the box as it is.
        if (listPosSel.size() != listPosShow.size() && listPosSel.size() > 0)
            mCbAllSel.setChecked(false);

        FreshEnterView();
    }

    public void AddPos(String strSn) {
        // Single mode replaces the selection so at most one serial is held; multi mode appends
        // without duplicates. Either way the rebuild redraws the checkboxes.
        if (nType == 1) {//单笔
            listPosSel.clear();
            listPosSel.add(strSn);
        } else {//多笔
            if (!listPosSel.contains(strSn)) {
                listPosSel.add(strSn);
            }
        }

        InitList();
    }

    public void DelPos(String strSn) {
        // Removes the first matching entry; an unknown serial changes nothing but still triggers a
        // rebuild.
        listPosSel.remove(strSn);

        InitList();
        FreshEnterView();
    }

    public void FreshEnterView() {
        // Red only when both a selection and a partner exist; otherwise the hint color.
        if (listPosSel.isEmpty() || m_sFriendSel.isEmpty()) {
            mTvEnter.setBackgroundColor(ContextCompat.getColor(this, R.color.colorhint));
        } else {
            mTvEnter.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * The adapter asks this for every row it binds to set its checkbox.
     */
    public boolean bSel(String strSn) {
        if (listPosSel.contains(strSn))
            return true;
        return false;
    }

    /**
     * All three fields are set before the refresh, because the label is built from the name and
     * code.
     */
    public void SetFriendSel(String strSel, String strName, String strTcode) {
        m_sFriendSel = strSel;
        m_sFriendName = strName;
        m_sFriendTcode = strTcode;

        FreshFriendView();
    }

    public void PosOrder() {//调拨
        LoadingUtil.Setting_show(PosOrderActivity.this);
        new Thread() {
            public void run() {
                // Joins the selected serials with commas in selection order, so A001 and A002
                // become "A001,A002"; the outcome arrives through myhandler.
                String sPosList = "";
                for (int i = 0; i < listPosSel.size(); i++) {
                    if (i == 0)
                        sPosList = listPosSel.get(i);
                    else
                        sPosList = sPosList + "," + listPosSel.get(i);
                }
                dbUtil.PosOrder(Global.Agent, posOrderActivity.m_sFriendSel, sPosList, myhandler);
            }
        }.start();
    }
}
