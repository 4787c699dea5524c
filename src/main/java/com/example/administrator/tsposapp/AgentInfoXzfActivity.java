/*
 * Shows one agent's rates, fee, return amounts and terminal count. The agent is chosen by the
 * static sAgent, which the caller sets before starting the screen. onCreate binds the views and
 * wires the tap handlers, then GetAgentInfo shows a loading dialog and runs the DB lookup on a
 * worker thread that hands its result to myhandler. On 775 the handler parses the nested price
 * JSON, keeps both maps and fills the text views. The rate, fee and return rows open edit screens,
 * passing sAgent and the price map through static fields. The rows and the phone icon do nothing
 * when sAgent equals Global.Agent.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AgentInfoXzfActivity extends BaseActivity {

    private TextView mTvBack;
    private DBUtil dbUtil;
    /**
     * Agent record from the last successful load, which the phone tap reads for "phone". Each 775
     * message replaces it rather than merging into it.
     */
    private Map<String, String> mMapData;
    /**
     * Price fields parsed from the record's "price" JSON text. Until the first load finishes, this
     * is the empty map from onCreate, and that empty map is what an editor opened early receives.
     */
    private Map<String, String> mMapPrice;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static AgentInfoXzfActivity agentInfoXzfActivity = null;

    private RelativeLayout layoutNotFrozen, layoutOldFrozen, layoutNewFrozen, layoutCost1, layoutCost2, layoutFee;
    private TextView mTvName, mTvPriceNotFrozen, mTvPriceOldFrozen, mTvPriceNewFrozen, mTvPriceCost1, mTvPriceCost2, mTvFee;
    private RelativeLayout layoutRetA, layoutRetB, layoutRetC;
    private TextView mTvRetA, mTvRetB, mTvRetC;
    private ImageView mPhoneCall;
    private TextView mTvPosCount;
    /**
     * Id of the agent to show. InitToolbar and GetAgentInfo read it during onCreate, so it must be
     * set before the activity starts. Comparing it with Global.Agent tells whether the user is
     * viewing their own record.
     */
    public static String sAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_info_xzf);
        // Must follow setContentView because InitToolbar looks up views in this layout. It also
        // reads sAgent, so the title is fixed for the agent current at creation.
        InitToolbar();
        agentInfoXzfActivity = this;
        dbUtil = new DBUtil();
        // Both maps start empty, so taps that come before the load pass empty maps rather than
        // null.
        mMapData = new HashMap<>();
        mMapPrice = new HashMap<>();

        //手机号码
        mTvName = (TextView) findViewById(R.id.name);
        mPhoneCall = (ImageView) findViewById(R.id.phonecall);
        mPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On one's own record the dial action is switched off, as is every row below.
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call, so no call permission is needed.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PublicFunction.GetMapValue(mMapData, "phone")));
                startActivity(intentPhone);
            }
        });

        //未冻结
        mTvPriceNotFrozen = (TextView) findViewById(R.id.pricenotfrozen);
        layoutNotFrozen = (RelativeLayout) findViewById(R.id.layoutnotfrozen);
        layoutNotFrozen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                // A Global.EditPrice of "1" blocks the price editor for all six price rows.
                if (Global.EditPrice.equals("1")) {
                    return;
                }

                // The editor gets its agent id and current prices from static fields set just
                // before startActivity rather than from Intent extras, so both must be assigned
                // before the start.
                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        //老冻结
        mTvPriceOldFrozen = (TextView) findViewById(R.id.priceoldfrozen);
        layoutOldFrozen = (RelativeLayout) findViewById(R.id.layoutoldfrozen);
        layoutOldFrozen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }
                if (Global.EditPrice.equals("1")) {
                    return;
                }
                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        //新冻结
        mTvPriceNewFrozen = (TextView) findViewById(R.id.pricenewfrozen);
        layoutNewFrozen = (RelativeLayout) findViewById(R.id.layoutnewfrozen);
        layoutNewFrozen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                if (Global.EditPrice.equals("1")) {
                    return;
                }

                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        //成本1
        mTvPriceCost1 = (TextView) findViewById(R.id.pricecost1);
        layoutCost1 = (RelativeLayout) findViewById(R.id.layoutcost1);
        layoutCost1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                if (Global.EditPrice.equals("1")) {
                    return;
                }

                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        //成本2
        mTvPriceCost2 = (TextView) findViewById(R.id.pricecost2);
        layoutCost2 = (RelativeLayout) findViewById(R.id.layoutcost2);
        layoutCost2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                if (Global.EditPrice.equals("1")) {
                    return;
                }

                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        //费用
        mTvFee = (TextView) findViewById(R.id.fee);
        layoutFee = (RelativeLayout) findViewById(R.id.layoutfee);
        layoutFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                if (Global.EditPrice.equals("1")) {
                    return;
                }

                ChangePriceXzfActivity.sAgentId = sAgent;
                ChangePriceXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangePriceActivity = new Intent(AgentInfoXzfActivity.this, ChangePriceXzfActivity.class);
                startActivity(intentToChangePriceActivity);
            }
        });

        mTvRetA = (TextView) findViewById(R.id.retnuma);
        layoutRetA = (RelativeLayout) findViewById(R.id.layoutreta);
        layoutRetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                // Return rows hand the same two values to the return editor. Unlike the price
                // rows, they open it whatever Global.EditPrice holds.
                ChangeReturnXzfActivity.sAgentId = sAgent;
                ChangeReturnXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangeReturnActivity = new Intent(AgentInfoXzfActivity.this, ChangeReturnXzfActivity.class);
                startActivity(intentToChangeReturnActivity);
            }
        });

        mTvRetB = (TextView) findViewById(R.id.retnumb);
        layoutRetB = (RelativeLayout) findViewById(R.id.layoutretb);
        layoutRetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                ChangeReturnXzfActivity.sAgentId = sAgent;
                ChangeReturnXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangeReturnActivity = new Intent(AgentInfoXzfActivity.this, ChangeReturnXzfActivity.class);
                startActivity(intentToChangeReturnActivity);
            }
        });

        mTvRetC = (TextView) findViewById(R.id.retnumc);
        layoutRetC = (RelativeLayout) findViewById(R.id.layoutretc);
        layoutRetC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }

                ChangeReturnXzfActivity.sAgentId = sAgent;
                ChangeReturnXzfActivity.mMapPrice = mMapPrice;

                Intent intentToChangeReturnActivity = new Intent(AgentInfoXzfActivity.this, ChangeReturnXzfActivity.class);
                startActivity(intentToChangeReturnActivity);
            }
        });

        mTvPosCount = (TextView) findViewById(R.id.poscount);

        // Runs on every onCreate, so a recreated activity fetches the record again.
        GetAgentInfo();
    }

    /**
     * Built on the main thread with the no-argument constructor, so it uses the main looper.
     * handleMessage therefore runs on the UI thread even though the lookup posts from a worker
     * thread.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 775:
                    //成功
                    Map<String, String> mapData = (Map<String, String>) msg.obj;
                    // The record carries its prices as a JSON string under "price", parsed here
                    // into a map of its own. Inside that map "price" is a key again, this time
                    // holding the fee shown with 元.
                    Map<String, String> mapPrice = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mapData, "price"));

                    // Keeping both maps lets the phone tap and any editor opened later use the
                    // freshly loaded values.
                    mMapData = mapData;
                    mMapPrice = mapPrice;

                    mTvName.setText(PublicFunction.GetMapValue(mapData, "agentName"));
                    // Rates get a % suffix. The fee and the three return amounts get 元, and
                    // posCount from the outer record gets 台.
                    mTvPriceNotFrozen.setText(PublicFunction.GetMapValue000(mapPrice, "notFrozen") + "%");
                    mTvPriceOldFrozen.setText(PublicFunction.GetMapValue000(mapPrice, "oldFrozen") + "%");
                    mTvPriceNewFrozen.setText(PublicFunction.GetMapValue000(mapPrice, "newFrozen") + "%");
                    mTvPriceCost1.setText(PublicFunction.GetMapValue000(mapPrice, "costOne") + "%");
                    mTvPriceCost2.setText(PublicFunction.GetMapValue000(mapPrice, "costTwo") + "%");
                    mTvFee.setText(PublicFunction.GetMapValue000(mapPrice, "price") + "元");

                    mTvRetA.setText(PublicFunction.GetMapValue000(mapPrice, "returnOne") + "元");
                    mTvRetB.setText(PublicFunction.GetMapValue000(mapPrice, "returnTwo") + "元");
                    mTvRetC.setText(PublicFunction.GetMapValue000(mapPrice, "returnThree") + "元");
                    mTvPosCount.setText("" + PublicFunction.GetMapValue0(mapData, "posCount") + "台");

                    // Closes the dialog opened by GetAgentInfo. Case 776 closes it as well but
                    // leaves the views and both maps as they were.
                    LoadingUtil.Dialog_close();
                    break;
                case 776:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    //获取下级代理商信息
    public void GetAgentInfo() {
        // Shows the loading dialog on the calling thread, then starts the lookup on a new thread.
        // The result comes back through myhandler, whose 775 and 776 cases close the dialog.
        LoadingUtil.Loading_show(this);

        new Thread() {
            @Override
            public void run() {
                // Passes myhandler so the result returns to the UI thread instead of views being
                // touched from this worker thread.
                dbUtil.GetChildAgentInfo(sAgent, myhandler);
            }
        }.start();
    }

    /**
     * Stretches the toolbar under the status bar by using the status bar height as top padding and
     * adding it to the toolbar height, so the content keeps its own height below. With a 56 px
     * toolbar and a 24 px status bar, the padding is 24 and the height becomes 80. This relies on
     * the layout giving the toolbar a fixed pixel height, and must run after setContentView.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        //状态栏高度
        int nStatusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, nStatusHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = params.height + nStatusHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only one's own record changes the title. For another agent, the title text from the
        // layout stays.
        TextView mTextViewTitle= (TextView) findViewById(R.id.tvtitle);
        if(sAgent.equals(Global.Agent)) {
            mTextViewTitle.setText("我的政策");
        }
    }

}
