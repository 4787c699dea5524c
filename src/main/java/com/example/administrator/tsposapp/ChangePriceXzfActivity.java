/*
 * Lets the user edit six price values of another agent and submits them only if something changed.
 * onCreate inflates one row per entry of sKeys, labels it from sNames at the same index and fills
 * it from mMapPrice; the caller sets mMapPrice together with sAgentId before starting. ModiPrice
 * validates each field, copies mMapPrice and overwrites the keys whose value differs. After
 * confirmation it sends the map on a background thread. On success myhandler reloads whichever of
 * AgentInfoXzfActivity and MyFriendActivity is open and closes this screen; on failure it shows
 * the server's message.
 */
package com.example.administrator.tsposapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits a child agent's Xzf rates and fee (AgentInfoXzfActivity's price rows) and submits them for
 * sAgentId with ModiPriceXzf, as ChangePriceAnposActivity does for Anpos.
 */
public class ChangePriceXzfActivity extends BaseActivity {
    /**
     * Read only when the confirmed request is sent, so it must be set before this screen starts.
     */
    public static String sAgentId = "";
    public static Map<String, String> mMapPrice = new HashMap<>();

    // The keys of mMapPrice this screen edits, and their labels.
    protected String[] sKeys = {"notFrozen", "oldFrozen", "newFrozen", "costOne", "costTwo", "price"};
    /**
     * Must keep the same length and order as sKeys, because onCreate and ModiPrice index both
     * arrays with the same i.
     */
    protected String[] sNames = {"非冻结费率", "老冻结费率", "新冻结费率", "成本费率一", "成本费率二", "服务费"};

    /**
     * One field per key, aligned by index with sKeys.
     */
    private EditText[] mEtValues;
    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price_xzf);
        InitToolbar();
        dbUtil = new DBUtil();

        LinearLayout layoutPrice = (LinearLayout) findViewById(R.id.layoutprice);
        mEtValues = new EditText[sKeys.length];
        for (int i = 0; i < sKeys.length; i++) {
            View row = View.inflate(this, R.layout.layoutchangeprice, null);
            ((TextView) row.findViewById(R.id.pricename)).setText(sNames[i]);
            mEtValues[i] = (EditText) row.findViewById(R.id.pricevalue);
            // Prefilled from the current values; ModiPrice compares against the raw map values,
            // not this text.
            mEtValues[i].setText(PublicFunction.GetMapValue000(mMapPrice, sKeys[i]));
            layoutPrice.addView(row);
        }

        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModiPrice();
            }
        });
    }

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each screen is refreshed only if its static handle is set; then this screen
                // closes.
                case 0x1069:
                    if (AgentInfoXzfActivity.agentInfoXzfActivity != null) {
                        AgentInfoXzfActivity.agentInfoXzfActivity.GetAgentInfo();
                    }
                    if (MyFriendActivity.myFriendActivity != null) {
                        MyFriendActivity.myFriendActivity.GetData();
                    }
                    finish();
                    LoadingUtil.Dialog_close();
                    PublicFunction.showToast(ChangePriceXzfActivity.this, "变更已受理", true);
                    break;
                case 0x1070:
                    LoadingUtil.Dialog_close();
                    // The failure text is taken from msg.obj as a String and shown as it is.
                    PublicFunction.showToast(ChangePriceXzfActivity.this, (String) msg.obj, true);
                    break;
            }
        }
    };

    private void ModiPrice() {
        // Starts from a copy, so keys this screen doesn't edit are sent unchanged and mMapPrice
        // stays as loaded if the user cancels.
        final Map<String, String> map = new HashMap<>(mMapPrice);
        boolean bModi = false;
        for (int i = 0; i < sKeys.length; i++) {
            String sValue = mEtValues[i].getText().toString().trim();
            // The first empty field stops the check with its own label, e.g. "服务费不可为空！".
            if (sValue.isEmpty()) {
                PublicFunction.showToast(this, sNames[i] + "不可为空！", true);
                return;
            }
            // Values under 0.01 are refused as zero; e.g. 0.005 is rejected.
            if (PublicFunction.GetDouble(sValue) < 0.01) {
                PublicFunction.showToast(this, sNames[i] + "不可为零！", true);
                return;
            }
            // A value counts as changed only if CompareDouble at 0.0001 finds it different from
            // the loaded one. Only changed keys are overwritten, and the typed text is what gets
            // sent.
            if (PublicFunction.CompareDouble(PublicFunction.GetDouble(sValue), PublicFunction.GetDouble(PublicFunction.GetMapValue(mMapPrice, sKeys[i])), 0.0001) != 0) {
                map.put(sKeys[i], sValue);
                bModi = true;
            }
        }
        // If nothing changed, no request is made and no dialog is shown.
        if (!bModi) {
            PublicFunction.showToast(this, "未做任何修改！", true);
            return;
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setTitle("提示")
                .setMessage("此变更将影响该代理体系下所有代理商的结算价，并于次日生效，是否继续？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog is shown on the main thread before the worker starts;
                        // both handler cases close it.
                        LoadingUtil.Setting_show(ChangePriceXzfActivity.this);
                        new Thread() {
                            public void run() {
                                // map is final so the thread can capture it; it holds every loaded
                                // key plus the edits.
                                dbUtil.ModiPriceXzf(sAgentId, map, myhandler);
                            }
                        }.start();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
