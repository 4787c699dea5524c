/*
 * Shows one agent's detail screen, opened either for the user's own record or for a partner's, as
 * set in nFromType before launch. onCreate binds the views and starts one background thread that
 * makes three DBUtil requests for the agent in sAgentId. The results come back as messages to
 * myhandler, which fills the header and the info tab and stores the performance rows. Two tabs
 * (nType) switch between the performance list and the info panel. Within the performance tab, a
 * day or month switch (nTimeType) picks either the raw rows or the rows merged by InitMonthdata.
 * FreshType restyles the tabs and switches and InitList rebuilds the list adapter; the click
 * handlers call them in that order.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Callers set nFromType and sAgentId before starting the activity, because onCreate and the
 * background requests read them directly.
 */
public class PersonInfoActivity extends BaseActivity {

    private TextView mTvName, mTvStatus, mTvComName, mTvBusiness, mTvInfo, mTvOrderDay, mTvOrderMonth;
    private TextView mTvTcode, mTvInfoTcode, mTvInfoPhone, mTvInfoChildCount, mTvInfoTenantCount, mTvInfoGrsonCount, mTvInfoGrsonTenantCount, mTvInfoActCount;
    private ImageView mIvCall, mIvRightArr1, mIvRightArr2;
    private View mLineBusiness, mLineInfo;
    private LinearLayout layoutDay;
    private RelativeLayout layoutChildCount, layoutTenantCount, layoutActCount, layoutGrsonCount, layoutGrsonTenantCount;
    /**
     * listPerson holds the rows as delivered by the handler; listPersonMonth is rebuilt from them
     * by InitMonthdata.
     */
    private List<Map<String, String>> listPerson, listPersonMonth;
    /**
     * Starts as an empty map and is replaced when the handler receives the agent-details message;
     * the dial button reads the phone from whichever map is current.
     */
    private Map<String, String> mFriendInfo;
    private ListView listDataView;
    private ScrollView listInfoView;

    /**
     * 1 selects the own-record labels and enables drill-down from the child and tenant counts; any
     * other value gives the partner labels, and 2 also hides the right arrows.
     */
    public static int nFromType;
    /**
     * Holds the most recently created instance; onCreate assigns it.
     */
    public static PersonInfoActivity personInfoActivity;
    public static String sAgentId = "";

    private DBUtil dbUtil;

    /**
     * nType is the selected tab (1 performance, 2 info) and nTimeType the selected period (1 day,
     * 2 month); both start at 1 in onCreate.
     */
    private int nType, nTimeType;

    private TextView mTvBack, mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        // Must run before the label setup below, because it is where mTvTitle is assigned.
        InitToolbar();

        personInfoActivity = this;
        dbUtil = new DBUtil();
        listPerson = new ArrayList<Map<String, String>>();
        listPersonMonth = new ArrayList<Map<String, String>>();

        nType = 1;
        nTimeType = 1;

        listPerson = new ArrayList<Map<String, String>>();
        mFriendInfo = new HashMap<String, String>();
        mTvName = (TextView)findViewById(R.id.resname);
        mTvStatus = (TextView)findViewById(R.id.status);
        mTvTcode = (TextView)findViewById(R.id.tcode);
        mTvComName = (TextView)findViewById(R.id.comname);
        mIvCall = (ImageView)findViewById(R.id.dianhua);
        mIvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + PublicFunction.GetMapValue(mFriendInfo, "phone"));
                intent.setData(data);
                startActivity(intent);
            }
        });

        mLineBusiness = (View) findViewById(R.id.linebusiness);
        mTvBusiness = (TextView) findViewById(R.id.textbusiness);
        mTvBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 1;
                layoutDay.setVisibility(View.VISIBLE);
                // Restyles first and then rebuilds the adapter, so the list shows the current
                // nTimeType even though the tab alone changed.
                FreshType();
                InitList();
            }
        });

        mLineInfo = (View) findViewById(R.id.lineinfo);
        mTvInfo = (TextView) findViewById(R.id.textinfo);
        mTvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 2;
                // The day or month switch applies only to the performance list, so it is hidden on
                // the info tab.
                layoutDay.setVisibility(View.GONE);
                FreshType();
                InitList();
            }
        });

        if(nFromType == 1) {
            mTvTitle.setText("个人详情");
            mTvBusiness.setText("个人业绩");
            mTvInfo.setText("个人信息");
        } else {
            mTvTitle.setText("伙伴详情");
            mTvBusiness.setText("伙伴业绩");
            mTvInfo.setText("伙伴信息");
        }

        layoutDay = (LinearLayout) findViewById(R.id.layoutdaytype);
        mTvOrderDay = (TextView)findViewById(R.id.orderday);
        mTvOrderDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nTimeType = 1;
                FreshType();
                InitList();
            }
        });

        mTvOrderMonth = (TextView)findViewById(R.id.ordermonth);
        mTvOrderMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nTimeType = 2;
                FreshType();
                InitList();
            }
        });

        mIvRightArr1 = (ImageView) findViewById(R.id.ivarrright1);
        mIvRightArr2 = (ImageView) findViewById(R.id.ivarrright2);
        if(nFromType == 2) {
            mIvRightArr1.setVisibility(View.INVISIBLE);
            mIvRightArr2.setVisibility(View.INVISIBLE);
        }

        listDataView = (ListView) findViewById(R.id.listdata);
        listInfoView = (ScrollView) findViewById(R.id.listinfo);

        // FreshType needs every view it touches, so it runs only after all of them are found
        // above.
        FreshType();
        // Binds the info-tab views before GetAgentInfo starts, so the handler finds them non-null
        // when the results arrive.
        FreshInfo();
        GetAgentInfo();
    }

    /**
     * Shows the loading dialog, then makes three DBUtil calls one after another on a new thread so
     * the UI thread is not blocked. Each call reports to myhandler. The dialog is closed by the
     * handler on the performance-rows message or on either of two other codes; the details and
     * counts messages leave it open.
     */
    public void GetAgentInfo() {
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetAgentInfo(PersonInfoActivity.sAgentId, myhandler);
                dbUtil.GetPersonInfo(PersonInfoActivity.sAgentId, myhandler);
                dbUtil.GetAgentResultList(PersonInfoActivity.sAgentId, myhandler);
            }
        }.start();
    }

    /**
     * Binds the info-tab text views and sets up their row clicks. The counts themselves are filled
     * in later by the handler.
     */
    public void FreshInfo() {
        mTvInfoTcode = (TextView)findViewById(R.id.infonum);
        mTvInfoPhone = (TextView)findViewById(R.id.infophone);

        mTvInfoChildCount = (TextView)findViewById(R.id.infochildcount);
        layoutChildCount = (RelativeLayout) findViewById(R.id.layoutchildcount);
        layoutChildCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drill-down to the child list is allowed only on the user's own record; for a
                // partner the click does nothing.
                if(nFromType == 1) {
                    // PersonListActivity reads these statics on start, so they are set before the
                    // intent is launched; type 4 here and 5 for the tenant row choose what it
                    // lists.
                    PersonListActivity.nType = 4;
                    PersonListActivity.sAgentId = sAgentId;
                    Intent intent = new Intent(PersonInfoActivity.this, PersonListActivity.class);
                    startActivity(intent);
                }
            }
        });

        mTvInfoTenantCount = (TextView)findViewById(R.id.infotenantcount);
        layoutTenantCount = (RelativeLayout) findViewById(R.id.layouttenantcount);
        layoutTenantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(nFromType == 1) {
                    PersonListActivity.nType = 5;
                    PersonListActivity.sAgentId = sAgentId;
                    Intent intent = new Intent(PersonInfoActivity.this, PersonListActivity.class);
                    startActivity(intent);
                }
            }
        });

        mTvInfoGrsonCount = (TextView)findViewById(R.id.infogrsoncount);
        layoutGrsonCount = (RelativeLayout) findViewById(R.id.layoutgrsoncount);
        layoutGrsonCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mTvInfoGrsonTenantCount = (TextView)findViewById(R.id.infogrsontenantcount);
        layoutGrsonTenantCount = (RelativeLayout) findViewById(R.id.layoutgrsontenantcount);
        layoutGrsonTenantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mTvInfoActCount = (TextView)findViewById(R.id.infoactcount);
        layoutActCount = (RelativeLayout) findViewById(R.id.layoutactcount);
        layoutActCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the count rows above, the device list opens whatever nFromType is.
                PosListActivity.nType = 1;
                PosListActivity.sAgentId = sAgentId;
                Intent intent = new Intent(PersonInfoActivity.this, PosListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Merges the daily rows in listPerson into one row per key, where the key is the date string
     * with its last two characters dropped. money and dealCount and tenantCount are summed;
     * inWebTenantCount and agentCount keep the larger value. For example, two rows with the same
     * key and money 10.5 and 4.5, dealCount 3 and 2, inWebTenantCount 7 and 9 merge to 15.0, 5 and
     * 9. The result is placed in listPersonMonth with the largest key first.
     */
    public void InitMonthdata() {
        listPersonMonth.clear();

        Map<Integer, Map<String, String>> mTmpPerson = new HashMap<Integer, Map<String, String>>();
        mTmpPerson.clear();

        // Copies each row into a new map, because the first row seen for a key becomes the running
        // total and is then changed in place; without the copy, the daily rows in listPerson would
        // be altered too.
        List<Map<String, String>> listCopyPerson = new ArrayList<Map<String, String>>();
        for(int i = 0; i< listPerson.size(); i++) {
            Map<String, String> mMapInfo = listPerson.get(i);
            Map<String, String> mData = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : mMapInfo.entrySet()) {
                mData.put(entry.getKey(), entry.getValue());
            }
            listCopyPerson.add(mData);
        }

        for(int i = 0; i< listCopyPerson.size(); i++) {
            Map<String, String> mMapInfo = listCopyPerson.get(i);

            String sDate = PublicFunction.GetMapValue(mMapInfo, "date");
            // Drops the last two characters, so rows whose dates differ only there share one key;
            // the rest must parse as an int on the next line.
            sDate = sDate.substring(0, sDate.length() - 2);

            int nDate = Integer.valueOf(sDate);
            if(mTmpPerson.containsKey(nDate)) {
                Map<String, String> mMapTmpInfo = mTmpPerson.get(nDate);

                // The first row for a key is stored unchanged, so this running total starts from
                // that row's own values.
                double dMoneySum = Double.valueOf(PublicFunction.GetMapValue000(mMapTmpInfo, "money"));
                double dTmpMoney = Double.valueOf(PublicFunction.GetMapValue000(mMapInfo, "money"));
                dMoneySum += dTmpMoney;
                mMapTmpInfo.put("money", String.valueOf(dMoneySum));

                int nDealCount = Integer.valueOf(PublicFunction.GetMapValue0(mMapTmpInfo, "dealCount"));
                int nDealCountTmp = Integer.valueOf(PublicFunction.GetMapValue0(mMapInfo, "dealCount"));
                nDealCount += nDealCountTmp;
                mMapTmpInfo.put("dealCount", String.valueOf(nDealCount));

                int nTenantCount = Integer.valueOf(PublicFunction.GetMapValue0(mMapTmpInfo, "tenantCount"));
                int nTenantCountTmp = Integer.valueOf(PublicFunction.GetMapValue0(mMapInfo, "tenantCount"));
                nTenantCount += nTenantCountTmp;
                mMapTmpInfo.put("tenantCount", String.valueOf(nTenantCount));

                int nInWebTenantCount = Integer.valueOf(PublicFunction.GetMapValue0(mMapTmpInfo, "inWebTenantCount"));
                int nInWebTenantCountTmp = Integer.valueOf(PublicFunction.GetMapValue0(mMapInfo, "inWebTenantCount"));
                // This field and agentCount below are not summed: the larger of the two values is
                // kept.
                if(nInWebTenantCount > nInWebTenantCountTmp) {
                    mMapTmpInfo.put("inWebTenantCount", String.valueOf(nInWebTenantCount));
                } else {
                    mMapTmpInfo.put("inWebTenantCount", String.valueOf(nInWebTenantCountTmp));
                }

                int nAgentCountTmp1 = Integer.valueOf(PublicFunction.GetMapValue0(mMapTmpInfo, "agentCount"));
                int nAgentCountTmp2 = Integer.valueOf(PublicFunction.GetMapValue0(mMapInfo, "agentCount"));
                if(nAgentCountTmp1 > nAgentCountTmp2) {
                    mMapTmpInfo.put("agentCount", String.valueOf(nAgentCountTmp1));
                } else {
                    mMapTmpInfo.put("agentCount", String.valueOf(nAgentCountTmp2));
                }

                // Puts back the same map that was just changed; the entry already pointed to it.
                mTmpPerson.put(Integer.valueOf(sDate), mMapTmpInfo);
            } else {
                mTmpPerson.put(Integer.valueOf(sDate), mMapInfo);
            }
        }

        // The TreeMap orders the Integer keys in ascending order; the reverse below then puts the
        // largest key first.
        TreeMap<Object, Object> treeMap = new TreeMap<Object, Object>();
        for (Map.Entry<Integer, Map<String, String>> entry : mTmpPerson.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<Object, Object> entry : treeMap.entrySet()) {
            listPersonMonth.add((Map<String, String>)entry.getValue());
        }

        Collections.reverse(listPersonMonth);
    }

    /**
     * Copies the chosen list (daily rows for nTimeType 1, merged rows otherwise) and gives a new
     * PersonInfoAdapter to the list view. nTimeType is passed to the adapter along with the list.
     */
    public void InitList() {
        List<Map<String, String>> listTmpPerson = new ArrayList<Map<String, String>>();
        if(nTimeType == 1) {
            for (int i = 0; i < listPerson.size(); i++) {
                listTmpPerson.add(listPerson.get(i));
            }
        } else {
            for (int i = 0; i < listPersonMonth.size(); i++) {
                listTmpPerson.add(listPersonMonth.get(i));
            }
        }

        PersonInfoAdapter tmpdetailAdapter = new PersonInfoAdapter(this, R.layout.layoutpersoninfo, listTmpPerson, nTimeType);
        listDataView.setAdapter(tmpdetailAdapter);
    }

    /**
     * Only changes styling and visibility; the selected tab gets colorPrimary and its underline,
     * the other gets backcolor. Values of nType or nTimeType other than 1 or 2 leave that group of
     * views unchanged.
     */
    public void FreshType() {
        if(nType == 1) {
            mTvBusiness.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mTvInfo.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mLineBusiness.setVisibility(View.VISIBLE);
            mLineInfo.setVisibility(View.INVISIBLE);
            // The list and the info panel are toggled with INVISIBLE, not GONE, so the hidden one
            // keeps its space in the layout.
            listDataView.setVisibility(View.VISIBLE);
            listInfoView.setVisibility(View.INVISIBLE);
        } else if(nType == 2) {
            mTvBusiness.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mTvInfo.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mLineBusiness.setVisibility(View.INVISIBLE);
            mLineInfo.setVisibility(View.VISIBLE);
            listDataView.setVisibility(View.INVISIBLE);
            listInfoView.setVisibility(View.VISIBLE);
        }

        if(nTimeType == 1) {
            mTvOrderDay.setBackgroundResource(R.drawable.shapecorner17);
            mTvOrderDay.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mTvOrderMonth.setBackgroundResource(R.drawable.shapecorner18);
            mTvOrderMonth.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
        } else if(nTimeType == 2) {
            mTvOrderDay.setBackgroundResource(R.drawable.shapecorner18);
            mTvOrderDay.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
            mTvOrderMonth.setBackgroundResource(R.drawable.shapecorner17);
            mTvOrderMonth.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Created on the UI thread with the no-argument constructor, so the messages the background
     * thread sends are handled on the UI thread, where the views may be updated.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4135:
                    // Agent details: name, code and phone go to the header and info tab, and the
                    // dial button uses this map from now on.
                    mFriendInfo = (Map<String, String>) msg.obj;

                    mTvName.setText(PublicFunction.GetMapValue(mFriendInfo, "agentName"));
                    mTvTcode.setText("推荐码：" + PublicFunction.GetMapValue(mFriendInfo, "tcode"));
                    mTvInfoPhone.setText(PublicFunction.GetMapValue(mFriendInfo, "phone"));
                    String sType = PublicFunction.GetMapValue(mFriendInfo, "type");
                    // Type "1" and "3" give the same label; "0" has its own label, and any other
                    // value falls to the last branch.
                    if(sType.equals("0")) {
                        mTvStatus.setText("未认证");
                    } else if(sType.equals("1")) {
                        mTvStatus.setText("已认证");
                    } else if(sType.equals("3")) {
                        mTvStatus.setText("已认证");
                    } else {
                        mTvStatus.setText("认证失败");
                    }
                    break;
                // Closes the loading dialog without changing any data.
                case 4136:
                    LoadingUtil.Dialog_close();
                    break;
                case 4147:
                    // Counts message: each count is read with GetMapValue0 and shown with a unit
                    // suffix; the code field shows sAgentId itself, not a value from the message.
                    Map<String, String> mNumInfo = (Map<String, String>) msg.obj;
                    mTvInfoTcode.setText(PersonInfoActivity.sAgentId);
                    mTvInfoChildCount.setText(PublicFunction.GetMapValue0(mNumInfo, "agent") + "个");
                    mTvInfoTenantCount.setText(PublicFunction.GetMapValue0(mNumInfo, "tenant") + "个");
                    mTvInfoGrsonCount.setText(PublicFunction.GetMapValue0(mNumInfo, "totalAgent") + "个");
                    mTvInfoGrsonTenantCount.setText(PublicFunction.GetMapValue0(mNumInfo, "totalTenant") + "个");
                    mTvInfoActCount.setText(PublicFunction.GetMapValue0(mNumInfo, "pos") + "台");
                    break;
                case 4145:
                    // Replaces the daily rows, rebuilds the merged rows from them and refreshes
                    // the list for the current nTimeType, then closes the loading dialog.
                    listPerson = (List<Map<String, String>>) msg.obj;
                    InitMonthdata();
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                case 4146:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    /**
     * Adds the status-bar height to both the toolbar's height and its top padding, so its own
     * content keeps its size below that strip. For example, a 56 px toolbar with a 24 px status
     * bar becomes 80 px tall with 24 px top padding. It then makes the toolbar the action bar and
     * binds the back and title views.
     */
    public void InitToolbar() {
        Toolbar mToobar = (Toolbar) findViewById(R.id.layouttoolbar);
        int nStatusHeight = PublicFunction.getStatusBarHeight(this);

        mToobar.setPadding(0, nStatusHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = mToobar.getLayoutParams();
        layoutParams.height += nStatusHeight;
        mToobar.setLayoutParams(layoutParams);
        setSupportActionBar(mToobar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back text closes only this activity.
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tvtitle);
    }
}
