/*
 * Personal results screen built on TeamBusinessActivity, reusing its list, adapter and message
 * handling while changing the data calls. Init loads both the left list (the user and their
 * merchants) and the right-hand rows. Both calls answer with 4177, so the bTenantList flag sends
 * the first 4177 to the left list and each later one to the parent as 4145. sTenantId names whose
 * rows are shown, and the tiles pass it to TotalDealActivity.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//个人业绩: left the own row and the user's merchants (AgentAdapter, merchant mode), right the selected one's rows
public class PersonBusinessActivity extends TeamBusinessActivity {
    /**
     * Static, so it keeps its value between screens; Init resets it to the user's own id each time
     * the screen opens.
     */
    public static String sTenantId = "";
    public static PersonBusinessActivity personBusinessActivity;

    //GetTenantDealCount and GetTenantResultList both answer 4177: true while the merchant list is awaited
    private boolean bTenantList;

    @Override
    protected void Init() {
        personBusinessActivity = this;
        sTenantId = Global.Agent;
        ((TextView) findViewById(R.id.tvtitle)).setText("个人业绩");
        // Must be set before the thread starts; it assumes GetTenantDealCount's 4177 arrives
        // before GetTenantResultList's, since the two run one after the other on one thread.
        bTenantList = true;
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetTenantDealCount(Global.Agent, myhandler);
                dbUtil.GetTenantResultList(sTenantId, myhandler);
            }
        }.start();
    }

    /**
     * Redraws the left list for a new selection, then reloads the right rows for the current
     * sTenantId; bTenantList is already false, so that reply reaches the parent as 4145.
     */
    @Override
    public void FreshList() {
        ((BaseAdapter) listName.getAdapter()).notifyDataSetChanged();
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetTenantResultList(sTenantId, myhandler);
            }
        }.start();
    }

    @Override
    protected void OnMessage(Message msg) {
        if (msg.what == 4177 && bTenantList) {
            bTenantList = false;
            List<Map<String, String>> list = new ArrayList<>();
            // Position 0 is a made-up row for the user, carrying Global.Agent as its tenantNum, so
            // choosing it shows the user's own results.
            Map<String, String> own = new HashMap<>();
            own.put("tenantName", "个人业绩");
            own.put("tenantNum", Global.Agent);
            list.add(own);
            list.addAll((List<Map<String, String>>) msg.obj);
            listName.setAdapter(new AgentAdapter(this, R.layout.layoutagent, list, 2));
        } else if (msg.what == 4177) {
            // msg is changed in place, so the parent's 4145 handling draws the rows.
            msg.what = 4145;
            super.OnMessage(msg);
        } else {
            super.OnMessage(msg);
        }
    }

    //the tiles open the merchant breakdowns (TotalDealActivity types 4-6) instead of the agent ones
    @Override
    protected BaseAdapter NewAdapter(final List<Map<String, String>> list) {
        return new BusinessAdapter(this, R.layout.layoutbusiness, list, nDayType) {
            public View getView(int position, View view, ViewGroup viewGroup) {
                view = super.getView(position, view, viewGroup);
                ViewHolder holder = (ViewHolder) view.getTag();
                String sDate = PublicFunction.GetMapValue(list.get(position), "date");
                // In month mode (nDayType 2) the date keeps its first six characters, the yyyyMM
                // part of a yyyyMMdd value; such a date needs at least six characters.
                SetTile(holder.layoutTotalDeal, 4, nDayType == 2 ? sDate.substring(0, 6) : sDate);
                SetTile(holder.layoutTotalDealCount, 5, nDayType == 2 ? sDate.substring(0, 6) : sDate);
                SetTile(holder.layoutMoneyCount, 6, nDayType == 2 ? sDate.substring(0, 6) : sDate);
                return view;
            }
        };
    }

    private void SetTile(View tile, final int nType, final String sDate) {
        tile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TotalDealActivity.nType = nType;
                // sTenantId is read at click time, so a tile uses the current selection rather
                // than the one at the time the row was drawn.
                TotalDealActivity.sTenantId = sTenantId;
                TotalDealActivity.sDate = sDate;
                startActivity(new Intent(PersonBusinessActivity.this, TotalDealActivity.class));
            }
        });
    }
}
