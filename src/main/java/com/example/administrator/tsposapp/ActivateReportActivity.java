/*
 * Shows merchant lists in three tabs, fetched page by page from a background thread through
 * DBUtil, whose replies arrive on myhandler and are appended to listTenant. The tab type
 * (nFindType), silence range (nDayType), sort direction (bPlainType), search text and the applied
 * reach-status flags together decide which DBUtil query runs in GetData. Each change of these
 * settings resets nPage to 1 and clears listTenant before fetching; pull-to-load-more increments
 * nPage until it reaches m_nTotalPage. The filter panel edits a pending copy of the reach flags
 * (bReach*), and only the Enter button copies them into the applied set (m_bReach*) that GetData
 * reads.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the refresh layout's listener, so pull-down lands in onRefresh and pull-up
 * in onLoadMore; both feed the same GetData and myhandler path as the tab and filter controls.
 */
public class ActivateReportActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private TextView mTvBack;
    private SmartRefreshLayout sRefreshView;
    private TextView mTvCount;
    private Spinner mSpinnerOrder;
    private View mLineReachStatus,mLineNoDeal,mLineMuchDeal;
    private TextView mReachStatus,mNoDeal,mMuchDeal;
    private TextView mButTwo,mButThree,mButHalfYear,mButMore;
    private TextView mTvExplain;
    /**
     * Spinner labels; the position picked in this list becomes nOrderType as position + 1.
     */
    private List<String> mItems;
    private ListView listView;
    private DBUtil dbUtil;
    private EditText editName;
    private ImageView mIvOrderPlain;
    private RelativeLayout layoutFind;
    private LinearLayout layoutDay;
    /**
     * Selected tab: 1 is the reach-status list with search and filter, 2 the no-deal list with day
     * ranges, 3 the high-volume list. FreshTab and GetData branch on these three values only.
     */
    private int nFindType;
    /**
     * No-deal day range, 1 to 4; GetData maps it to the day bounds sent to GetSilenceTenants and
     * FreshTab highlights the matching button.
     */
    private int nDayType;
    /**
     * Read only by MyAdapter.getDropDownView to highlight the chosen row; GetData does not send
     * it.
     */
    private int nOrderType;
    /**
     * Sort direction: true sends "desc", false sends "asc"; the icon click flips it.
     */
    private boolean bPlainType;
    /**
     * Page count from the last reply's totalPage; onLoadMore compares nPage against it to decide
     * whether another page exists.
     */
    private int m_nTotalPage = 0;
    /**
     * 1-based page sent with each request; 1 means a fresh list and makes GetData reset the saved
     * scroll position.
     */
    private int nPage = 0;
    /**
     * First visible row and its top offset in pixels, saved when scrolling stops and restored by
     * InitList after the adapter is replaced.
     */
    private int nCurItem=0;
    private int nTop=0;
    private TextView mFilterText;
    private View mViewCover;
    private LinearLayout mLayoutFilter;
    private RelativeLayout mLayoutFront;
    TranslateAnimation mShowAnim;//-1,0
    TranslateAnimation mHiddenAnim;//0,-1
    private TextView mTvReset;
    private TextView mTvEnter;

    /**
     * Pending reach-status choices shown in the filter panel; chip taps and Reset change only
     * these, and closing the panel without Enter copies the applied set back over them.
     */
    private boolean bReachNo;
    private boolean bReachOne;
    private boolean bReachTwo;
    private boolean bReachThree;
    private boolean bReachFour;
    /**
     * Applied reach-status choices that GetData turns into the status code list; only Enter or a
     * tab click writes them.
     */
    private boolean m_bReachNo;
    private boolean m_bReachOne;
    private boolean m_bReachTwo;
    private boolean m_bReachThree;
    private boolean m_bReachFour;

    private TextView mTvReachNo;
    private TextView mTvReachOne;
    private TextView mTvReachTwo;
    private TextView mTvReachThree;
    private TextView mTvReachFour;






    /**
     * Every merchant loaded so far across pages, in arrival order; cleared whenever a query
     * restarts at page 1.
     */
    List<TenantInfo> listTenant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activatereport);

        InitToolbar();

        dbUtil = new DBUtil();

        sRefreshView=(SmartRefreshLayout) findViewById(R.id.xrefreshview);
        sRefreshView.setDragRate(0.2f);//显示下拉高度/手指真实下拉高度=阻尼效果
        sRefreshView.setHeaderMaxDragRate(0.5f);//最大显示下拉高度/Header标准高度
        sRefreshView.setPrimaryColorsId(R.color.colorhint);//主题颜色
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false);//内容不满一页时是否可以上拉加载更多
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);

        editName=(EditText)findViewById(R.id.etfind);
        // Only the keyboard's search action starts a query; other actions return false so the
        // default handling still runs.
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH)
                {
                    // A new search starts at page 1 with an empty list, so rows from the previous
                    // query are not mixed in.
                    nPage=1;
                    listTenant.clear();
                    GetData();
                    hideIM(editName);
                    return true;
                }
                return false;
            }
        });

        layoutFind=(RelativeLayout)findViewById(R.id.layoutfind);

        mTvCount=(TextView)findViewById(R.id.count);

        mSpinnerOrder=(Spinner)findViewById(R.id.ordertype);
        mItems = new ArrayList<>();
        mItems.add("入网时间");
        mItems.add("交易总额");
        MyAdapter myAdapter = new MyAdapter(this, mItems);
        mSpinnerOrder.setAdapter(myAdapter);
        mSpinnerOrder.setDropDownVerticalOffset(PublicFunction.dp2px(this,40));


        // Choosing a sort item rebuilds the list view from rows already in listTenant through
        // InitList; no new request is made from here.
        mSpinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nOrderType=position+1;
                InitList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        mIvOrderPlain=(ImageView)findViewById(R.id.orderplain);
        mIvOrderPlain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between descending and ascending, swaps the icon to match, then
                // reloads from page 1 so the server order applies to the whole list.
                bPlainType=!bPlainType;
                if(bPlainType)
                    mIvOrderPlain.setImageResource(R.mipmap.orderplain1);
                else
                    mIvOrderPlain.setImageResource(R.mipmap.orderplain2);
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mTvExplain=(TextView)findViewById(R.id.explain);
        // Initial state: reach-status tab, first day range, first sort item and descending order.
        nFindType=1;
        nDayType=1;
        nOrderType=1;
        bPlainType=true;
        listTenant=new ArrayList<>();
        listView=(ListView)findViewById(R.id.listtenant);

        mReachStatus=(TextView)findViewById(R.id.textreachstatus);
        // Switching to the reach-status tab clears both the pending and the applied filter flags,
        // so the new query runs unfiltered and the chips show as unselected.
        mReachStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bReachNo=false;
                m_bReachOne=false;
                m_bReachTwo=false;
                m_bReachThree=false;
                m_bReachFour=false;

                bReachNo=m_bReachNo;
                bReachOne=m_bReachOne;
                bReachTwo=m_bReachTwo;
                bReachThree=m_bReachThree;
                bReachFour=m_bReachFour;

                FreshFilterView();

                nFindType=1;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mNoDeal=(TextView)findViewById(R.id.textnodeal);
        mNoDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other tabs hide the filter button, so an open panel is closed here first;
                // otherwise it would stay on screen with no way to reach its toggle.
                if(mViewCover.getVisibility()==View.VISIBLE)
                {
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);
                }

                m_bReachNo=false;
                m_bReachOne=false;
                m_bReachTwo=false;
                m_bReachThree=false;
                m_bReachFour=false;

                bReachNo=m_bReachNo;
                bReachOne=m_bReachOne;
                bReachTwo=m_bReachTwo;
                bReachThree=m_bReachThree;
                bReachFour=m_bReachFour;

                FreshFilterView();

                nFindType=2;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mMuchDeal=(TextView)findViewById(R.id.textmuchdeal);
        mMuchDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mViewCover.getVisibility()==View.VISIBLE)
                {
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);
                }

                m_bReachNo=false;
                m_bReachOne=false;
                m_bReachTwo=false;
                m_bReachThree=false;
                m_bReachFour=false;

                bReachNo=m_bReachNo;
                bReachOne=m_bReachOne;
                bReachTwo=m_bReachTwo;
                bReachThree=m_bReachThree;
                bReachFour=m_bReachFour;

                FreshFilterView();

                nFindType=3;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        // Underlines below the three tabs; FreshTab shows only the one under the selected tab and
        // keeps the others INVISIBLE so the layout does not shift.
        mLineReachStatus=findViewById(R.id.linelittledeal);
        mLineNoDeal=findViewById(R.id.linenodeal);
        mLineMuchDeal=findViewById(R.id.linemuchdeal);

        mButTwo=(TextView)findViewById(R.id.daytwomonth);
        // Each day-range button sets nDayType from 1 to 4, redraws the tab bar and reloads from
        // page 1.
        mButTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nDayType=1;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mButThree=(TextView)findViewById(R.id.daythreemonth);
        mButThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nDayType=2;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mButHalfYear=(TextView)findViewById(R.id.dayhalfyear);
        mButHalfYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nDayType=3;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        mButMore=(TextView)findViewById(R.id.daymore);
        mButMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nDayType=4;
                FreshTab();
                nPage=1;
                listTenant.clear();
                GetData();
            }
        });
        layoutDay=(LinearLayout)findViewById(R.id.layoutday);

        mFilterText=(TextView)findViewById(R.id.tvfilter);
        // Toggles the filter panel. Closing it this way discards unconfirmed chip changes by
        // copying the applied flags back into the pending ones and redrawing the chips.
        mFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewCover.getVisibility()==View.VISIBLE)
                {
                    mLayoutFilter.startAnimation(mHiddenAnim);
                    mLayoutFilter.setVisibility(View.GONE);
                    mViewCover.setVisibility(View.GONE);

                    bReachNo=m_bReachNo;
                    bReachOne=m_bReachOne;
                    bReachTwo=m_bReachTwo;
                    bReachThree=m_bReachThree;
                    bReachFour=m_bReachFour;

                    FreshFilterView();
                }
                else
                {
                    // Show order: start the slide-in animation, then make the dim cover and the
                    // panel visible.
                    mLayoutFilter.startAnimation(mShowAnim);
                    mViewCover.setVisibility(View.VISIBLE);
                    mLayoutFilter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Dim layer behind the filter panel; its visibility is the test for whether the panel is
        // open, used by the tabs, the filter button and the back key.
        mViewCover=findViewById(R.id.cover);
        mViewCover.setVisibility(View.GONE);
        // Tapping outside the panel closes it and throws away pending chip changes, just as the
        // filter button does.
        mViewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);

                bReachNo=m_bReachNo;
                bReachOne=m_bReachOne;
                bReachTwo=m_bReachTwo;
                bReachThree=m_bReachThree;
                bReachFour=m_bReachFour;

                FreshFilterView();
            }
        });
        mLayoutFilter=(LinearLayout)findViewById(R.id.layoutfilter);
        mLayoutFilter.setVisibility(View.GONE);
        // A click listener makes the panel clickable, so taps inside it are consumed and do not
        // reach the cover below, which would close it.
        mLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLayoutFront=(RelativeLayout)findViewById(R.id.layoutfront);
        // Draws this layout above its siblings so it stays visible while the panel slides in from
        // above.
        mLayoutFront.bringToFront();

        // Slides the panel in from one panel-height above its place (Y from -1 to 0 of its own
        // height) over 500 ms; mHiddenAnim runs the reverse, 0 to -1.
        mShowAnim=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                -1.0f,Animation.RELATIVE_TO_SELF,
                0.0f);
        //设置动画时间
        mShowAnim.setDuration(500);
        //动画从原地移动到目的坐标
        mHiddenAnim=new TranslateAnimation(//绝对值 就是安装 像素点        //相对值 按比例  目前 是0  或者  1
                Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAnim.setDuration(500);



        // Both flag sets start empty, so the first query sends no reach-status filter.
        bReachNo=false;
        bReachOne=false;
        bReachTwo=false;
        bReachThree=false;
        bReachFour=false;

        m_bReachNo=false;
        m_bReachOne=false;
        m_bReachTwo=false;
        m_bReachThree=false;
        m_bReachFour=false;

        // Chip taps flip only the pending flag and redraw; nothing is fetched until Enter.
        mTvReachNo=(TextView)findViewById(R.id.unreach);
        mTvReachNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachNo=!bReachNo;
                FreshFilterView();
            }
        });
        mTvReachOne=(TextView)findViewById(R.id.reachone);
        mTvReachOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachOne=!bReachOne;
                FreshFilterView();
            }
        });
        mTvReachTwo=(TextView)findViewById(R.id.reachtwo);
        mTvReachTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachTwo=!bReachTwo;
                FreshFilterView();
            }
        });
        mTvReachThree=(TextView)findViewById(R.id.reachthree);
        mTvReachThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachThree=!bReachThree;
                FreshFilterView();
            }
        });
        mTvReachFour=(TextView)findViewById(R.id.reachfour);
        mTvReachFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bReachFour=!bReachFour;
                FreshFilterView();
            }
        });
        mTvReset=(TextView)findViewById(R.id.reset);
        // Reset clears only the pending selection; the list keeps its current filter until Enter
        // is pressed.
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bReachNo=false;
                bReachOne=false;
                bReachTwo=false;
                bReachThree=false;
                bReachFour=false;
                FreshFilterView();
            }
        });
        mTvEnter=(TextView)findViewById(R.id.enter);
        // Enter commits the pending chips as the applied filter, reloads from page 1 and closes
        // the panel.
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_bReachNo=bReachNo;
                m_bReachOne=bReachOne;
                m_bReachTwo=bReachTwo;
                m_bReachThree=bReachThree;
                m_bReachFour=bReachFour;
                nPage=1;
                listTenant.clear();
                GetData();
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);
            }
        });
        // The first load runs here, after every view used by FreshTab, FreshFilterView and GetData
        // has been found.
        nPage=1;
        m_nTotalPage=1;
        nCurItem=0;
        nTop=0;
        FreshTab();
        FreshFilterView();
        GetData();
    }


    /**
     * Styles each chip from its pending flag: a selected chip gets shapecorner39 with colorPrimary
     * text, an unselected one shapecorner41 with backcolor text. It then hides or relabels chips
     * by company type.
     */
    private void FreshFilterView()
    {
        if(bReachNo)
        {
            mTvReachNo.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachNo.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        else
        {
            mTvReachNo.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachNo.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        }
        if(bReachOne)
        {
            mTvReachOne.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachOne.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        else
        {
            mTvReachOne.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachOne.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        }
        if(bReachTwo)
        {
            mTvReachTwo.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachTwo.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        else
        {
            mTvReachTwo.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachTwo.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        }
        if(bReachThree)
        {
            mTvReachThree.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachThree.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        else
        {
            mTvReachThree.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachThree.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        }
        if(bReachFour)
        {
            mTvReachFour.setBackgroundResource(R.drawable.shapecorner39);
            mTvReachFour.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        else
        {
            mTvReachFour.setBackgroundResource(R.drawable.shapecorner41);
            mTvReachFour.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        }

        // Per company type, fewer chips apply: "1" keeps only the first two, "2", "4", "5" and
        // "10" drop the fifth, "9" relabels the first three and hides the last two, and the other
        // listed types keep all five. Chips are only ever set GONE here, never made visible again.
        if(Global.CurCompanyType.equals("1"))
        {
            mTvReachTwo.setVisibility(View.GONE);
            mTvReachThree.setVisibility(View.GONE);
            mTvReachFour.setVisibility(View.GONE);
        }
        else if(Global.CurCompanyType.equals("2"))
        {
            mTvReachFour.setVisibility(View.GONE);
        }
        else if(Global.CurCompanyType.equals("4"))
        {
            mTvReachFour.setVisibility(View.GONE);
        }
        else if(Global.CurCompanyType.equals("5"))
        {
            mTvReachFour.setVisibility(View.GONE);
        }
        else if(Global.CurCompanyType.equals("6"))
        {

        }
        else if(Global.CurCompanyType.equals("7"))
        {

        }
        else if(Global.CurCompanyType.equals("8"))
        {

        }
        else if(Global.CurCompanyType.equals("9"))
        {
            // Company type "9" gives the first three chips their own labels in place of the ones
            // from the layout.
            mTvReachNo.setText("未激活");
            mTvReachOne.setText("未达标");
            mTvReachTwo.setText("已达标");
            mTvReachThree.setVisibility(View.GONE);
            mTvReachFour.setVisibility(View.GONE);
        }
        else if(Global.CurCompanyType.equals("10"))
        {
            mTvReachFour.setVisibility(View.GONE);
        }
    }


    /**
     * Puts the app toolbar in place of the action bar and sets the back text to close the
     * activity.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight= PublicFunction.getStatusBarHeight(this);
        // The toolbar is padded at the top by the status bar height and grown by the same amount,
        // so its content keeps its original height below the status bar.
        toolbar.setPadding(0,statusBarHeight,0,0);
        ViewGroup.LayoutParams params=toolbar.getLayoutParams();
        params.height+=statusBarHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Redraws the tab bar and the controls for the current nFindType and nDayType: tab colours,
     * underline, search bar, day-range row, filter button and explanation text.
     */
    public void FreshTab() {
        // Empties the list at once, so rows from the previous tab do not show while the new query
        // is loading.
        ClearList();
        if(nFindType==1)
        {
            mTvExplain.setText("检测到商户激活后无交易记录，需要你及时联系，维持商业关系！（仅依据刷卡交易记录）");
            mTvExplain.setVisibility(View.GONE);

            // Only the reach-status tab shows the search bar and the filter button, matching
            // GetData, which sends search text and status codes only for nFindType 1.
            layoutFind.setVisibility(View.VISIBLE);

            mReachStatus.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
            mNoDeal.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            mMuchDeal.setTextColor(ContextCompat.getColor(this,R.color.backcolor));

            mLineReachStatus.setVisibility(View.VISIBLE);
            mLineNoDeal.setVisibility(View.INVISIBLE);
            mLineMuchDeal.setVisibility(View.INVISIBLE);

            layoutDay.setVisibility(View.GONE);

            mFilterText.setVisibility(View.VISIBLE);
        }
        else if(nFindType==2)
        {
            mTvExplain.setText("检测到商户激活后无交易记录，需要你及时联系，维持商业关系！（仅依据刷卡交易记录）");
            mTvExplain.setVisibility(View.GONE);

            layoutFind.setVisibility(View.GONE);

            mReachStatus.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            mNoDeal.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
            mMuchDeal.setTextColor(ContextCompat.getColor(this,R.color.backcolor));

            mLineReachStatus.setVisibility(View.INVISIBLE);
            mLineNoDeal.setVisibility(View.VISIBLE);
            mLineMuchDeal.setVisibility(View.INVISIBLE);

            layoutDay.setVisibility(View.VISIBLE);

            mFilterText.setVisibility(View.GONE);

            // Exactly one day button is highlighted: shapecorner46 with white text for the
            // selected one, shapecorner26 with backcolor text for the other three.
            if(nDayType==1)
            {
                mButTwo.setBackgroundResource(R.drawable.shapecorner46);
                mButThree.setBackgroundResource(R.drawable.shapecorner26);
                mButHalfYear.setBackgroundResource(R.drawable.shapecorner26);
                mButMore.setBackgroundResource(R.drawable.shapecorner26);

                mButTwo.setTextColor(ContextCompat.getColor(this,R.color.white));
                mButThree.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButHalfYear.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButMore.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            }
            else if(nDayType==2)
            {
                mButTwo.setBackgroundResource(R.drawable.shapecorner26);
                mButThree.setBackgroundResource(R.drawable.shapecorner46);
                mButHalfYear.setBackgroundResource(R.drawable.shapecorner26);
                mButMore.setBackgroundResource(R.drawable.shapecorner26);

                mButTwo.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButThree.setTextColor(ContextCompat.getColor(this,R.color.white));
                mButHalfYear.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButMore.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            }
            else if(nDayType==3)
            {
                mButTwo.setBackgroundResource(R.drawable.shapecorner26);
                mButThree.setBackgroundResource(R.drawable.shapecorner26);
                mButHalfYear.setBackgroundResource(R.drawable.shapecorner46);
                mButMore.setBackgroundResource(R.drawable.shapecorner26);

                mButTwo.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButThree.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButHalfYear.setTextColor(ContextCompat.getColor(this,R.color.white));
                mButMore.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            }
            else if(nDayType==4)
            {
                mButTwo.setBackgroundResource(R.drawable.shapecorner26);
                mButThree.setBackgroundResource(R.drawable.shapecorner26);
                mButHalfYear.setBackgroundResource(R.drawable.shapecorner26);
                mButMore.setBackgroundResource(R.drawable.shapecorner46);

                mButTwo.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButThree.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButHalfYear.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
                mButMore.setTextColor(ContextCompat.getColor(this,R.color.white));
            }
        }
        else if(nFindType==3)
        {
            // Only the high-volume tab shows its explanation line; the other two set the text but
            // keep it hidden.
            mTvExplain.setText("检测到商户近90天交易量大于10万，需要你及时联系，维护关系，提升收益！（仅依据刷卡交易记录）");
            mTvExplain.setVisibility(View.VISIBLE);

            layoutFind.setVisibility(View.GONE);

            mReachStatus.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            mNoDeal.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
            mMuchDeal.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));

            mLineReachStatus.setVisibility(View.INVISIBLE);
            mLineNoDeal.setVisibility(View.INVISIBLE);
            mLineMuchDeal.setVisibility(View.VISIBLE);

            layoutDay.setVisibility(View.GONE);

            mFilterText.setVisibility(View.GONE);

        }
    }




    /**
     * Starts one page request for the current settings on a new thread; the result comes back to
     * myhandler, which appends it. Callers set nPage, and clear listTenant for page 1, before
     * calling.
     */
    public void GetData()
    {
        // Page 1 is a new list, shown from its top.
        if(nPage==1) {
            nCurItem=0;
            nTop=0;
        }
        // The loading dialog opened here is closed by myhandler for every message code, including
        // unknown ones.
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {

                // The search text is trimmed, so input of only spaces sends an empty query.
                String queryStr=editName.getText().toString().trim();
                String order;
                if(bPlainType)
                    order="desc";
                else
                    order="asc";

                // Builds a comma-separated list from the applied flags in fixed order 0 to 4. For
                // example, m_bReachOne and m_bReachThree give "1,3," and then "1,3"; no flags give
                // "".
                String reachStatusCode="";

                if(m_bReachNo)
                    reachStatusCode+="0,";
                if(m_bReachOne)
                    reachStatusCode+="1,";
                if(m_bReachTwo)
                    reachStatusCode+="2,";
                if(m_bReachThree)
                    reachStatusCode+="3,";
                if(m_bReachFour)
                    reachStatusCode+="4,";
                // Drops the trailing comma left by the last appended code, and only when at least
                // one code was added.
                if(reachStatusCode.length()>0)
                    reachStatusCode=reachStatusCode.substring(0,reachStatusCode.length()-1);

                // Only tab 1 sends search text and status codes; tab 2 sends a day window and tab
                // 3 neither. All three ask for pages of "20" rows.
                if(nFindType==1)
                {
                    dbUtil.GetStandTenants(Global.Agent,queryStr,order,reachStatusCode,String.valueOf(nPage),"20",myhandler);
                }
                else if(nFindType==2)
                {
                    if(nDayType==1)
                    {
                        // Day windows per nDayType: 1 is 31 to 60, 2 is 61 to 90, 3 is 91 to 180,
                        // 4 is 181 with an empty upper bound.
                        dbUtil.GetSilenceTenants("31","60",Global.Agent,order,String.valueOf(nPage),"20",myhandler);
                    }
                    else if(nDayType==2)
                    {
                        dbUtil.GetSilenceTenants("61","90",Global.Agent,order,String.valueOf(nPage),"20",myhandler);
                    }
                    else if(nDayType==3)
                    {
                        dbUtil.GetSilenceTenants("91","180",Global.Agent,order,String.valueOf(nPage),"20",myhandler);
                    }
                    else if(nDayType==4)
                    {
                        dbUtil.GetSilenceTenants("181","",Global.Agent,order,String.valueOf(nPage),"20",myhandler);
                    }
                }
                else if(nFindType==3)
                {
                    dbUtil.GetActiveTenants(Global.Agent,order,String.valueOf(nPage),"20",myhandler);
                }
            }
        }.start();
    }

    /**
     * Runs on the thread that created it, so views can be updated from DBUtil's replies. Each of
     * the three success codes reads totalCount, totalPage and list from the reply map.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            Map<String, String> map;
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Reply with totalCount, totalPage and the page rows; non-empty rows are appended
                // and the view rebuilt, while an empty page hides the list view.
                case 641:
                    map=(Map)msg.obj;
                    String totalCount=PublicFunction.GetMapValue(map,"totalCount");
                    String pages=PublicFunction.GetMapValue(map,"totalPage");
                    // An empty totalPage leaves m_nTotalPage at its last value instead of failing
                    // in parseInt.
                    if(pages.length()>0)
                        m_nTotalPage=Integer.parseInt(pages);
                    mTvCount.setText("总共" + totalCount + "个");

                    List<Map<String, String>> listValue= PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(map,"list"));
                    if(!listValue.isEmpty()) {
                        GetDetail(listValue);
                        InitList();
                        listView.setVisibility(View.VISIBLE);
                    }else {
                        listView.setVisibility(View.INVISIBLE);
                    }

                    LoadingUtil.Dialog_close();
                    Toast.makeText(ActivateReportActivity.this, "查询完成！", Toast.LENGTH_SHORT).show();
                    break;
                // Handled the same way as the case above.
                case 643:
                    map=(Map)msg.obj;
                    String totalCount4=PublicFunction.GetMapValue(map,"totalCount");
                    String pages4=PublicFunction.GetMapValue(map,"totalPage");
                    if(pages4.length()>0)
                        m_nTotalPage=Integer.parseInt(pages4);
                    mTvCount.setText("总共" + totalCount4 + "个");

                    List<Map<String, String>> listValue4= PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(map,"list"));
                    if(!listValue4.isEmpty()) {
                        GetDetail(listValue4);
                        InitList();
                        listView.setVisibility(View.VISIBLE);
                    }else {
                        listView.setVisibility(View.INVISIBLE);
                    }
                    LoadingUtil.Dialog_close();
                    Toast.makeText(ActivateReportActivity.this, "查询完成！", Toast.LENGTH_SHORT).show();
                    break;
                case 645:
                    map=(Map)msg.obj;
                    String totalCount2=PublicFunction.GetMapValue(map,"totalCount");
                    String pages2=PublicFunction.GetMapValue(map,"totalPage");
                    if(pages2.length()>0)
                        m_nTotalPage=Integer.parseInt(pages2);
                    mTvCount.setText("总共" + totalCount2 + "个");

                    List<Map<String, String>> listValue2= PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(map,"list"));
                    if(!listValue2.isEmpty()) {
                        GetDetail(listValue2);
                        InitList();
                        listView.setVisibility(View.VISIBLE);
                    }else {
                        listView.setVisibility(View.INVISIBLE);
                        // Here, unlike the other two cases, an empty page also forces the count
                        // text to zero.
                        mTvCount.setText("总共0个");
                    }

                    LoadingUtil.Dialog_close();
                    Toast.makeText(ActivateReportActivity.this, "查询完成！", Toast.LENGTH_SHORT).show();
                    break;
                // Any other code only closes the loading dialog; the list and count keep what they
                // showed before.
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
            // Every reply, an empty page or a failure too, stops the pull indicators.
            sRefreshView.finishRefresh();
            sRefreshView.finishLoadMore();
        }
    };
    /**
     * Turns each reply row into a TenantInfo and appends it to listTenant, keeping the row order
     * of the reply; an empty list adds nothing.
     */
    private void GetDetail(List<Map<String, String>> list) {
        for(int i=0;i<list.size();i++)
        {
            Map<String, String> map=list.get(i);

            TenantInfo tenantInfo=new TenantInfo();
            // Missing keys go through PublicFunction.GetMapValue, so the reply's field names, not
            // the TenantInfo names, must match the server.
            tenantInfo.tenantName=PublicFunction.GetMapValue(map,"tenantName");
            tenantInfo.tenantPhone=PublicFunction.GetMapValue(map,"phone");
            tenantInfo.totalDeal=PublicFunction.GetMapValue000(map,"money");
            tenantInfo.tenantNum=PublicFunction.GetMapValue(map,"tenantNum");
            tenantInfo.clientDays=PublicFunction.GetMapValue(map,"date");
            tenantInfo.tenantIndate=PublicFunction.GetMapValue(map,"operationDate");

            tenantInfo.reachStatus=PublicFunction.GetMapValue(map,"standStage");
            tenantInfo.reachStatusText=PublicFunction.GetMapValue(map,"standStatus");
            tenantInfo.reachNotice=PublicFunction.GetMapValue(map,"text");

            listTenant.add(tenantInfo);
        }
    }



    /**
     * Hides the soft keyboard for v's window; a view without a window token is skipped, and any
     * exception is swallowed so the search still goes ahead.
     */
    private void hideIM(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Back first closes an open filter panel, dropping unconfirmed chip changes; only with the
     * panel closed does it finish the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mViewCover.getVisibility()==View.VISIBLE)
            {
                mLayoutFilter.startAnimation(mHiddenAnim);
                mLayoutFilter.setVisibility(View.GONE);
                mViewCover.setVisibility(View.GONE);

                bReachNo=m_bReachNo;
                bReachOne=m_bReachOne;
                bReachTwo=m_bReachTwo;
                bReachThree=m_bReachThree;
                bReachFour=m_bReachFour;

                FreshFilterView();
            }
            else
            {
                finish();
            }
            // Returning true consumes the back press so the superclass does not also finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Rebuilds the list view from all loaded rows with a new adapter, then restores the saved
     * scroll position.
     */
    private void InitList() {
        // The adapter gets its own copy, so clearing listTenant before a reload leaves the shown
        // rows in place until the next InitList or ClearList.
        List<TenantInfo> list = new ArrayList<>();
        for(int i=0;i<listTenant.size();i++)
        {
            list.add(listTenant.get(i));
        }
        // nFindType is passed so the adapter can lay rows out for the current tab.
        TenantListAdapter adapter = new TenantListAdapter(this,R.layout.layouttenantreport, list,nFindType);
        listView.setAdapter(adapter);

        // Also stops the pull indicators, covering InitList calls that do not come from a reply,
        // such as the sort spinner.
        sRefreshView.finishRefresh();
        sRefreshView.finishLoadMore();

        // The position is saved only when scrolling settles, not on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE)
                {
                    nCurItem=listView.getFirstVisiblePosition();
                    View v=listView.getChildAt(0);
                    // An empty list has no child at 0, so the offset falls back to 0.
                    nTop=(v==null)?0:v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Setting a new adapter moves the list back to the top. This restores the first visible
        // row and its pixel offset saved when scrolling last stopped, so loading another page
        // keeps the user's place. GetData zeroes both for page 1, so a new list starts at the top.
        listView.setSelectionFromTop(nCurItem,nTop);
    }

    /**
     * Sets an empty adapter without touching listTenant; callers that reload clear listTenant
     * themselves.
     */
    private void ClearList() {
        List<TenantInfo> list = new ArrayList<>();
        TenantListAdapter adapter = new TenantListAdapter(this,R.layout.layouttenantreport, list,nFindType);
        listView.setAdapter(adapter);
    }





    /**
     * Pull-up handler: fetches the next page while one exists. With m_nTotalPage 3, pages 2 and 3
     * load, and at nPage 3 it shows the bottom toast and stops the indicator.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {//上拉
        if(nPage<m_nTotalPage)
        {
            nPage++;
            GetData();
        }
        else
        {
            PublicFunction.showToast(this,"已到最底部",true);
            // No request goes out on this path, so no reply would stop the indicator; it is
            // stopped here.
            sRefreshView.finishLoadMore();
        }
    }

    /**
     * Pull-down handler: restarts from page 1 at the top with the current tab, filter and sort
     * settings.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {//下拉
        listTenant.clear();
        nCurItem=0;
        nTop=0;
        nPage=1;
        GetData();
    }


    /**
     * Spinner adapter for the sort labels; it draws the closed spinner and the drop-down rows from
     * different layouts.
     */
    public class MyAdapter extends BaseAdapter implements SpinnerAdapter {
        private Context context;
        private List<String> list;
        public MyAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.layoutspinnerorder, null);
            TextView tv = (TextView) convertView.findViewById(R.id.textorder);
            tv.setText(getItem(position).toString());
            return convertView;
        }
        /**
         * Row styling depends on whether the row is first and whether it is the chosen one. With
         * nOrderType 2, row 1 is chosen (white on shapecorner22) and row 0 is not (black on
         * shapecorner23).
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layoutspinnerorder2, null);
            TextView tv = (TextView) convertView.findViewById(R.id.textorder);
            tv.setText(getItem(position).toString());
            if(position==0&&position==nOrderType-1)
            {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.shapecorner20);
            }
            else if(position==0&&position!=nOrderType-1)
            {
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.drawable.shapecorner23);
            }
            else if(position!=0&&position==nOrderType-1)
            {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.shapecorner22);
            }
            else
            {
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.drawable.shapecorner21);
            }
            return convertView;
        }
    }
}
