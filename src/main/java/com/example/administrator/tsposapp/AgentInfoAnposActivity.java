/*
 * Loads one agent's record and price settings and shows them. GetAgentInfo shows a loading dialog
 * and runs DBUtil.GetChildAgentInfo for sAgent on a background thread. myhandler receives code 775
 * with the record map: it parses the map's "price" field as JSON into mMapPrice and fills the
 * rate, share and device-count texts. Both 775 and 776 close the dialog. The price rows pass
 * sAgent and the current mMapPrice to ChangePriceAnposActivity through its static fields. The
 * caller must set sAgent before starting; comparing it with Global.Agent decides the title and
 * whether the rows and call icon respond.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * One agent's Anpos rates and service-fee share for the id in sAgent (as AgentInfoXzfActivity does
 * for Xzf). A rate row opens ChangePriceAnposActivity; on the user's own record rows and the call
 * icon do nothing and the title is "我的政策".
 */
public class AgentInfoAnposActivity extends BaseActivity {

    /**
     * Static handle set in onCreate, so another screen can call GetAgentInfo to reload after a
     * change.
     */
    public static AgentInfoAnposActivity agentInfoAnposActivity = null;
    /**
     * Set by the opener before the start call, then read by onCreate's load, InitToolbar and every
     * click.
     */
    public static String sAgent = "";

    private DBUtil dbUtil;
    private Map<String, String> mMapData;
    private Map<String, String> mMapPrice;
    private TextView mTvName, mTvPrice1, mTvPrice2, mTvPrice3, mTvPrice4, mTvPersent, mTvPosCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_info_anpos);
        InitToolbar();
        agentInfoAnposActivity = this;
        dbUtil = new DBUtil();
        // Both maps stay empty until the reply arrives, so a price row tapped earlier hands an
        // empty map to ChangePriceAnposActivity.
        mMapData = new HashMap<>();
        mMapPrice = new HashMap<>();

        mTvName = (TextView) findViewById(R.id.name);
        findViewById(R.id.phonecall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the user's own record there is no one to call, so the tap is ignored.
                if (sAgent.equals(Global.Agent)) {
                    return;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PublicFunction.GetMapValue(mMapData, "phone"))));
            }
        });

        View.OnClickListener changePrice = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sAgent.equals(Global.Agent)) {
                    return;
                }
                ChangePriceAnposActivity.sAgentId = sAgent;
                // The map object itself is handed over, so the edit screen sees what this screen
                // holds until the next reply replaces it.
                ChangePriceAnposActivity.mMapPrice = mMapPrice;
                startActivity(new Intent(AgentInfoAnposActivity.this, ChangePriceAnposActivity.class));
            }
        };
        // The four rate rows and the share row share one listener, so any of them opens the same
        // edit screen.
        findViewById(R.id.layoutprice1).setOnClickListener(changePrice);
        findViewById(R.id.layoutprice2).setOnClickListener(changePrice);
        findViewById(R.id.layoutprice3).setOnClickListener(changePrice);
        findViewById(R.id.layoutprice4).setOnClickListener(changePrice);
        findViewById(R.id.layoutpersent).setOnClickListener(changePrice);
        mTvPrice1 = (TextView) findViewById(R.id.price1);
        mTvPrice2 = (TextView) findViewById(R.id.price2);
        mTvPrice3 = (TextView) findViewById(R.id.price3);
        mTvPrice4 = (TextView) findViewById(R.id.price4);
        mTvPersent = (TextView) findViewById(R.id.persent);
        mTvPosCount = (TextView) findViewById(R.id.poscount);

        GetAgentInfo();
    }

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 775:
                    mMapData = (Map<String, String>) msg.obj;
                    // Prices arrive as a JSON string inside the record and are parsed into their
                    // own map. The rates are read with GetMapValue0000, and the share percent and
                    // device count with GetMapValue0.
                    mMapPrice = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mMapData, "price"));
                    mTvName.setText(PublicFunction.GetMapValue(mMapData, "agentName"));
                    mTvPrice1.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate1") + "%");
                    mTvPrice2.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate2") + "%");
                    mTvPrice3.setText(PublicFunction.GetMapValue0000(mMapPrice, "qrcodeRate") + "%");
                    mTvPrice4.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate") + "%");
                    mTvPersent.setText(PublicFunction.GetMapValue0(mMapPrice, "shareProfitPercent") + "%");
                    mTvPosCount.setText(PublicFunction.GetMapValue0(mMapData, "posCount") + "台");
                    LoadingUtil.Dialog_close();
                    break;
                // On failure the earlier values stay on screen; only the dialog is closed.
                case 776:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    public void GetAgentInfo() {
        // Shown before the thread starts; the handler closes it on either reply code.
        LoadingUtil.Loading_show(this);
        new Thread() {
            @Override
            public void run() {
                dbUtil.GetChildAgentInfo(sAgent, myhandler);
            }
        }.start();
    }

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        // The same comparison that disables the rows and the call icon also renames the screen.
        if (sAgent.equals(Global.Agent)) {
            ((TextView) findViewById(R.id.tvtitle)).setText("我的政策");
        }
    }
}
