/*
 * Renders each monthly income row: a fixed title, the month from nowMonth, and the money from
 * sumMoney with a currency sign. Rows reuse views through ViewHolder tags. Tapping a row stores
 * its month in TotalIncomeInfoActivity.sDate and starts that activity.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TotalIncomeAdapter extends BaseAdapter {
    protected int resource;
    /**
     * Holds the list reference passed to the constructor, so changes to that list appear after the
     * next notify or rebind.
     */
    protected List<Map<String, String>> list;
    protected Context context;
    protected LayoutInflater inflater;


    /**
     * A null list becomes an empty list, so getCount returns 0 instead of throwing.
     */
    public TotalIncomeAdapter(Context context_, int resource_
            ,List<Map<String, String>> list_) {
        this.inflater = LayoutInflater.from(context_);
        this.context = context_;
        this.resource = resource_;
        if (list_ == null) {
            this.list = new ArrayList<Map<String, String>>();
        } else {
            this.list = list_;
        }

    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and tags a ViewHolder only when convertView is null. A recycled view reuses its
     * tagged holder and has all its fields rewritten for the new position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.texttitle);
            holder.tvDate = convertView.findViewById(R.id.listincomdedate);
            holder.tvMoney = convertView.findViewById(R.id.listmoney);
            holder.layoutInfo = convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Wraps the row in a final list so the click listener below can capture the row for this
        // position.
        final List<Map<String, String>> itemList = new ArrayList<>();
        itemList.add(list.get(position));

        if(itemList.size() > 0) {

            holder.tvTitle.setText("月总收益(元)");
            String sDate = PublicFunction.GetMapValue(itemList.get(0), "nowMonth");
            holder.tvDate.setText(sDate);
            holder.tvMoney.setText("￥"+PublicFunction.GetMapValue000(itemList.get(0), "sumMoney"));

            // Sets a new listener on each bind, so a recycled view opens the month of the row it
            // now shows.
            holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the month through a static field rather than intent extras, so it is
                    // set before startActivity.
                    TotalIncomeInfoActivity.sDate = PublicFunction.GetMapValue(itemList.get(0), "nowMonth");
                    Intent intent = new Intent(context, TotalIncomeInfoActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the four views looked up in getView so that recycled rows skip findViewById.
     */
    public static class ViewHolder {

        TextView tvTitle;
        TextView tvDate;
        TextView tvMoney;
        RelativeLayout layoutInfo;
    }

}
