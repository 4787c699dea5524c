/*
 * Shows an agent's vouchers in two tabs, exchangeable and exchanged, lets the user pick
 * exchangeable ones, and submits the picks for conversion to money. Each tab has its own rows,
 * page number and saved scroll position. List requests go out through DBUtil, and their results
 * come back as messages to myhandler, which appends rows, updates the count labels and rebuilds
 * the list. FreshList builds a new PaperAdapter over the current tab's rows and the shared
 * selection, so every change to rows, tab or selection is followed by a call to it. PaperAdapter
 * calls back through the static paperActivity to toggle selections.
 */
package com.example.administrator.tsposapp;

import android.annotation.SuppressLint;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Set in onCreate so that PaperAdapter rows can call AddPaper; it holds the most recently
     * created instance.
     */
    public static PaperActivity paperActivity;
    private RelativeLayout layout1, layout2, layoutEnter;
    private TextView text1, text2, tvCountSel, tvEnter;
    private ListView listView;
    /**
     * The first visible row index and its top offset in pixels, saved per tab when scrolling stops
     * and restored by FreshList; Left is the exchangeable tab and Right the exchanged one.
     */
    private int nCurItemLeft, nCurItemRight;
    private int nTopLeft, nTopRight;
    private SmartRefreshLayout sRefreshView;
    private TextView mTvCountTotal, mTvCount;
    /**
     * Server totals taken from totalCount, not the number of rows loaded; both feed the count
     * labels.
     */
    private int nCountAble, nCountEd;
    /**
     * Rows loaded so far for each tab. Each page is appended to them and a refresh clears them;
     * the adapter works on these same lists.
     */
    List<VoucherInfo> mVoucherInfoAble, mVoucherInfoEd;
    private View line1, line2;
    private int nSelType = 1;//1可兑换 2已兑换
    private DBUtil dbUtil;
    /**
     * Voucher codes chosen for conversion, kept free of duplicates by AddPaper.
     */
    private List<String> listSel;
    /**
     * The page to request next for each tab, starting at 1, with 10 rows per page.
     */
    private int nPageAble, nPageEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        paperActivity = this;

        InitToolbar();
        mTvCountTotal = findViewById(R.id.tvcounttotal);
        mTvCount = findViewById(R.id.tvcount);
        sRefreshView = (SmartRefreshLayout) findViewById(R.id.xrefreshview);
        sRefreshView.setDragRate(0.3f);
        sRefreshView.setPrimaryColorsId(R.color.colorhint);
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false);//是否在列表不满一页时候开启上拉加载功能
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);

        listView = findViewById(R.id.listpaper);
        text1 = findViewById(R.id.text1);
        line1 = findViewById(R.id.line1);
        layout1 = findViewById(R.id.layout1);
        // Switching tabs restyles the header and rebuilds the list, which restores that tab's
        // saved scroll position; rows are not fetched again.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nSelType = 1;
                FreshView();
                FreshList();
            }
        });
        text2 = findViewById(R.id.text2);
        line2 = findViewById(R.id.line2);
        layout2 = findViewById(R.id.layout2);
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nSelType = 2;
                FreshView();
                FreshList();
            }
        });
        tvCountSel = findViewById(R.id.countsel);
        tvEnter = findViewById(R.id.enter);
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperToMoney();
            }
        });
        layoutEnter = findViewById(R.id.layoutenter);

        dbUtil = new DBUtil();
        mVoucherInfoAble = new ArrayList<>();
        mVoucherInfoEd = new ArrayList<>();
        listSel = new ArrayList<>();

        nCurItemLeft = 0;
        nTopLeft = 0;
        nCurItemRight = 0;
        nTopRight = 0;

        nCountAble = 0;
        nCountEd = 0;
        nPageAble = 1;
        nPageEd = 1;
        // Both lists are requested at start so the totals label can show the sum of both counts.
        GetPaperAbleList();
        GetPaperEdList();
    }

    private void PaperToMoney() {
        // Conversion needs at least nToMoneyNum selections, because the integer division is 0 only
        // when fewer are chosen. With a threshold of 5, choosing 7 gives 7/5 = 1 and submits,
        // while choosing 4 gives 0 and shows the toast. A threshold of 0 or less always shows the
        // toast, and checking it first also keeps the division from being by zero.
        int nSelNum = listSel.size();
        int nToMoneyNum = HardPointActivity.hardPointActivity.nCountMoneyAble;
        if ((nToMoneyNum > 0) && ((nSelNum / nToMoneyNum) > 0)) {
            dbUtil.VoucherMoney(Global.Agent, listSel, myhandler);
        } else {
            PublicFunction.showToast(PaperActivity.this, "兑换券数量超过" + nToMoneyNum + "张可兑换变现", true);
        }
    }

    /**
     * Passes status "0" here and "1" in GetPaperEdList, with 10 rows at the tab's current page;
     * the reply arrives on myhandler.
     */
    public void GetPaperAbleList() {
        dbUtil.GetVoucherList(Global.Agent, "0", String.valueOf(nPageAble), "10", myhandler);
    }

    public void GetPaperEdList() {
        dbUtil.GetVoucherList(Global.Agent, "1", String.valueOf(nPageEd), "10", myhandler);
    }

    /**
     * Turns each row map into a VoucherInfo and appends it, so successive pages build up; an empty
     * list adds nothing.
     */
    private void GetDetailVoucherAble(List<Map<String, String>> list) {
        for (int k = 0; k < list.size(); k++) {
            Map<String, String> map = list.get(k);
            VoucherInfo voucherInfo = new VoucherInfo();
            voucherInfo.sDateTime = PublicFunction.GetMapValue(map, "dateTime");
            voucherInfo.sMoney = PublicFunction.GetMapValue(map, "money");
            voucherInfo.sVoucherType = PublicFunction.GetMapValue(map, "voucherType");
            voucherInfo.sCreateTime = PublicFunction.GetMapValue(map, "createTime");
            voucherInfo.sVoucher = PublicFunction.GetMapValue(map, "voucher");
            voucherInfo.sSn = PublicFunction.GetMapValue(map, "sn");
            voucherInfo.sTenant = PublicFunction.GetMapValue(map, "tenantNum");
            voucherInfo.sType = PublicFunction.GetMapValue(map, "type");
            voucherInfo.sStatus = PublicFunction.GetMapValue(map, "status");
            voucherInfo.sSourceType = PublicFunction.GetMapValue(map, "sourceType");
            mVoucherInfoAble.add(voucherInfo);
        }
    }

    /**
     * Same mapping as GetDetailVoucherAble, plus productName.
     */
    private void GetDetailVoucherEd(List<Map<String, String>> list) {
        for (int k = 0; k < list.size(); k++) {
            Map<String, String> map = list.get(k);
            VoucherInfo voucherInfo = new VoucherInfo();
            voucherInfo.sDateTime = PublicFunction.GetMapValue(map, "dateTime");
            voucherInfo.sMoney = PublicFunction.GetMapValue(map, "money");
            voucherInfo.sVoucherType = PublicFunction.GetMapValue(map, "voucherType");
            voucherInfo.sCreateTime = PublicFunction.GetMapValue(map, "createTime");
            voucherInfo.sVoucher = PublicFunction.GetMapValue(map, "voucher");
            voucherInfo.sSn = PublicFunction.GetMapValue(map, "sn");
            voucherInfo.sTenant = PublicFunction.GetMapValue(map, "tenantNum");
            voucherInfo.sType = PublicFunction.GetMapValue(map, "type");
            voucherInfo.sStatus = PublicFunction.GetMapValue(map, "status");
            voucherInfo.sSourceType = PublicFunction.GetMapValue(map, "sourceType");
            voucherInfo.sProductName = PublicFunction.GetMapValue(map, "productName");
            mVoucherInfoEd.add(voucherInfo);
        }
    }

    /**
     * The no-argument Handler binds to the thread that creates the activity, so views can be
     * updated directly in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    public Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Appends a page of rows to the exchanged list. totalCount replaces the stored
                // total rather than adding to it, and parseInt throws if the value is not a
                // number. Both finish calls are made because the reply may answer either a refresh
                // or a load-more.
                case 4369:
                    Map map = (Map) msg.obj;
                    List<Map<String, String>> listMap = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(map, "list"));
                    GetDetailVoucherEd(listMap);
                    nCountEd = Integer.parseInt(PublicFunction.GetMapValue0(map, "totalCount"));
                    mTvCountTotal.setText("共" + String.valueOf(nCountEd + nCountAble) + "张");
                    mTvCount.setText("未兑换" + String.valueOf(nCountAble) + "张，已兑换" + String.valueOf(nCountEd) + "张");
                    FreshList();
                    sRefreshView.finishRefresh();
                    sRefreshView.finishLoadMore();
                    break;
                // Same handling as the case above, for the exchangeable list and its total.
                case 4361:
                    Map mapAble = (Map) msg.obj;
                    List<Map<String, String>> listMapAble = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapAble, "list"));
                    GetDetailVoucherAble(listMapAble);
                    nCountAble = Integer.parseInt(PublicFunction.GetMapValue0(mapAble, "totalCount"));
                    mTvCountTotal.setText("共" + String.valueOf(nCountEd + nCountAble) + "张");
                    mTvCount.setText("未兑换" + String.valueOf(nCountAble) + "张，已兑换" + String.valueOf(nCountEd) + "张");
                    FreshList();
                    sRefreshView.finishRefresh();
                    sRefreshView.finishLoadMore();
                    break;
                // A conversion changes both lists, so both are reset to page 1 with cleared rows
                // and positions, and the selection is dropped. The shown list is rebuilt from the
                // cleared rows at once, as its adapter holds the same list.
                case 4373:
                    PublicFunction.showToast(PaperActivity.this, "变现成功", true);
                    listSel.clear();
                    nCurItemLeft = 0;
                    nTopLeft = 0;
                    nPageAble = 1;
                    mVoucherInfoAble.clear();
                    GetPaperAbleList();
                    nCurItemRight = 0;
                    nTopRight = 0;
                    nPageEd = 1;
                    mVoucherInfoEd.clear();
                    GetPaperEdList();
                    FreshList();
                    break;
                // msg.obj carries error text, which is only shown; lists and selection stay as
                // they are.
                case 4374:
                    String sErr = (String) msg.obj;
                    PublicFunction.showToast(PaperActivity.this, sErr, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles a voucher code, adding it if absent and removing it if present, then rebuilds the
     * list so the row background and the selected count change.
     */
    public void AddPaper(String sPaper) {
        if (!listSel.contains(sPaper)) {
            listSel.add(sPaper);
        } else {
            listSel.remove(sPaper);
        }
        FreshList();
    }

    /**
     * Pads the toolbar's top by the status bar height and grows its height by the same amount, so
     * its content keeps its size below the status bar.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int nStatusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, nStatusHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += nStatusHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        TextView tvBack = findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Values of nSelType other than 1 and 2 leave the header unchanged; the confirm row shows only
     * on the exchangeable tab.
     */
    private void FreshView() {
        //1可兑换 2已兑换
        if (nSelType == 1) {
            text1.setTextColor(ContextCompat.getColor(PaperActivity.this, R.color.colorPrimary));
            text2.setTextColor(ContextCompat.getColor(PaperActivity.this, R.color.backcolor));
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.INVISIBLE);
            layoutEnter.setVisibility(View.VISIBLE);
        } else if (nSelType == 2) {
            text1.setTextColor(ContextCompat.getColor(PaperActivity.this, R.color.backcolor));
            text2.setTextColor(ContextCompat.getColor(PaperActivity.this, R.color.colorPrimary));
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
            layoutEnter.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is set on every call, which puts the list back at its top; the scroll listener
     * and setSelectionFromTop then record and restore the tab's own position.
     */
    private void FreshList() {
        List<VoucherInfo> list;
        if (nSelType == 1) {
            list = mVoucherInfoAble;
        } else {
            list = mVoucherInfoEd;
        }
        PaperAdapter adapter = new PaperAdapter(
                this, R.layout.layoutpaper,
                list, listSel, nSelType);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                switch (state) { //state共有三种状态
                    case SCROLL_STATE_IDLE:  //空闲状态
                        // Only the idle state saves a position: the first visible index and its
                        // child's top, which is negative when that row is partly scrolled off. An
                        // empty list has no child, so 0 is stored.
                        if (nSelType == 1) {
                            nCurItemLeft = listView.getFirstVisiblePosition();
                            View view = listView.getChildAt(0);
                            nTopLeft = (view == null) ? 0 : view.getTop();
                        } else {
                            nCurItemRight = listView.getFirstVisiblePosition();
                            View view = listView.getChildAt(0);
                            nTopRight = (view == null) ? 0 : view.getTop();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:  //滑动状态,即手指触着屏幕
                        break;
                    case SCROLL_STATE_FLING:  //当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                        break;
                    default:
                        break;
                }
            }
        });
        if (nSelType == 1) {
            listView.setSelectionFromTop(nCurItemLeft, nTopLeft);
        } else {
            listView.setSelectionFromTop(nCurItemRight, nTopRight);
        }

        // The selected count is shown whichever tab is active.
        tvCountSel.setText("已选：" + String.valueOf(listSel.size()) + "张");
    }

    /**
     * Advances the current tab's page and fetches it; the rows are appended and the loading
     * indicator closed when the reply arrives.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        if (nSelType == 1) {
            nPageAble++;
            GetPaperAbleList();
        } else {
            nPageEd++;
            GetPaperEdList();
        }
    }

    /**
     * Restarts the current tab from page 1 with no rows and the top position. Only the
     * exchangeable tab also clears the selection. The list is not rebuilt here; the reply's
     * FreshList does that.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (nSelType == 1) {
            listSel.clear();
            nCurItemLeft = 0;
            nTopLeft = 0;
            nPageAble = 1;
            mVoucherInfoAble.clear();
            GetPaperAbleList();
        } else {
            nCurItemRight = 0;
            nTopRight = 0;
            nPageEd = 1;
            mVoucherInfoEd.clear();
            GetPaperEdList();
        }
    }
}
