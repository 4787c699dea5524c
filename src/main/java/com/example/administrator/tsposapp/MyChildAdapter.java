/*
 * Fills each child-agent row from its map. A row is inflated only when no recycled view is passed
 * in, and the four text views are looked up again on every bind. The money gets a "￥" prefix and
 * the deal count a "笔" suffix. The list is stored as given, so it must not be null.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Child agent rows of MyChildActivity: name, phone, this month's money and deal count. Taps are
 * handled by the activity's OnItemClickListener.
 */
public class MyChildAdapter extends BaseAdapter {
    private Context context;
    private int resource;
    private List<Map<String, String>> list;

    public MyChildAdapter(Context context, int resource, List<Map<String, String>> list) {
        this.context = context;
        this.resource = resource;
        this.list = list;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. A recycled row has all four texts overwritten below, so
            // no values from a previous agent remain.
            convertView = LayoutInflater.from(context).inflate(resource, null);
        }
        // Reads the keys "agentName", "phone", "money" and "deal" from this position's map.
        Map<String, String> map = list.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(PublicFunction.GetMapValue(map, "agentName"));
        ((TextView) convertView.findViewById(R.id.phone)).setText(PublicFunction.GetMapValue(map, "phone"));
        ((TextView) convertView.findViewById(R.id.money)).setText("￥" + PublicFunction.GetMapValue000(map, "money"));
        ((TextView) convertView.findViewById(R.id.dealcount)).setText(PublicFunction.GetMapValue0(map, "deal") + "笔");
        return convertView;
    }
}
