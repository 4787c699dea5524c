/*
 * Binds each server row map to the row layout. The yyyyMMdd date is reformatted for display, and
 * amounts and counts are read through the PublicFunction defaults, so missing values show as 0.
 * Each getView call also rewires the three tiles, which hand their type, the agent id and the
 * row's date to TotalDealActivity through its static fields before starting it.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * PersonInfoActivity's day (nTimeType 1) or month rows, as BusinessAdapter shows them for
 * TeamBusinessActivity; the three deal tiles open TotalDealActivity for PersonInfoActivity.sAgentId.
 */
public class PersonInfoAdapter extends BaseAdapter {
    private Context context;
    private int resource;
    private List<Map<String, String>> list;
    /**
     * 1 selects day display; any other value formats as a month, though only 2 trims the date
     * passed on a click.
     */
    private int nTimeType;

    public PersonInfoAdapter(Context context, int resource, List<Map<String, String>> list, int nTimeType) {
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.nTimeType = nTimeType;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled views are reused as they are; every text and listener below is set again,
            // so a reused row never keeps another row's data.
            view = LayoutInflater.from(context).inflate(resource, null);
        }
        Map<String, String> map = list.get(position);
        final String sDate = PublicFunction.GetMapValue(map, "date");
        String sShow = sDate;
        try {
            // Parsing fails on an empty or malformed date; the catch then leaves sShow as the raw
            // text.
            sShow = new SimpleDateFormat(nTimeType == 1 ? "yyyy-MM-dd" : "yyyy-MM").format(new SimpleDateFormat("yyyyMMdd").parse(sDate));
        } catch (Exception ex) {
        }
        ((TextView) view.findViewById(R.id.textdate)).setText(sShow);
        ((TextView) view.findViewById(R.id.texttotaldeal)).setText("￥" + PublicFunction.GetMapValue000(map, "money"));
        ((TextView) view.findViewById(R.id.texttotaldealcount)).setText(PublicFunction.GetMapValue0(map, "dealCount") + "笔");
        ((TextView) view.findViewById(R.id.textmoneycount)).setText(PublicFunction.GetMapValue0(map, "dealCount") + "笔");
        ((TextView) view.findViewById(R.id.textnewtenantcount)).setText(PublicFunction.GetMapValue0(map, "tenantCount") + "个");
        ((TextView) view.findViewById(R.id.textonlinetenantcount)).setText(PublicFunction.GetMapValue0(map, "inWebTenantCount") + "个");
        ((TextView) view.findViewById(R.id.textchildcount)).setText(PublicFunction.GetMapValue0(map, "agentCount") + "个");

        int[] tiles = {R.id.layouttotaldeal, R.id.layouttotaldealcount, R.id.layoutmoneycount};
        for (int i = 0; i < tiles.length; i++) {
            // Tile index 0, 1, 2 becomes TotalDealActivity type 1, 2, 3, in the order of the tiles
            // array.
            final int nType = i + 1;
            view.findViewById(tiles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TotalDealActivity.nType = nType;
                    // Read when the tile is clicked, so it is the agent PersonInfoActivity names
                    // at that moment.
                    TotalDealActivity.sAgentId = PersonInfoActivity.sAgentId;
                    // Month rows pass yyyyMM.
                    TotalDealActivity.sDate = nTimeType == 2 ? sDate.substring(0, sDate.length() - 2) : sDate;
                    context.startActivity(new Intent(context, TotalDealActivity.class));
                }
            });
        }
        return view;
    }
}
