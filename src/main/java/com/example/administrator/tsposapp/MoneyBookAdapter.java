/*
 * Turns each withdrawal record map into a row, recycling views through a ViewHolder kept in the
 * tag. The type label comes from "dealType", the amount from "bill" and the masked account from
 * "zfb". The list is used exactly as passed in, so it must not be null: getCount calls size on it.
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
 * Rows of the withdrawal records (getPaidListInfo "list"): type, date, gross amount and the masked
 * account. MoneyBookActivity handles the row clicks.
 */
public class MoneyBookAdapter extends BaseAdapter {
    protected int resource;
    protected List<Map<String, String>> list;
    protected LayoutInflater inflater;

    public MoneyBookAdapter(Context context_, int resource_, List<Map<String, String>> list_) {
        this.inflater = LayoutInflater.from(context_);
        this.resource = resource_;
        // Holds a reference to the caller's list rather than a copy, so changes the caller makes
        // show up after the adapter is notified.
        this.list = list_;
    }

    @Override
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tvType = convertView.findViewById(R.id.booktype);
            holder.tvDate = convertView.findViewById(R.id.date);
            holder.tvMoney = convertView.findViewById(R.id.money);
            holder.tvBankNum = convertView.findViewById(R.id.banknum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = list.get(position);
        String dealType = PublicFunction.GetMapValue(map, "dealType");
        // dealType "1" gives the daily service-fee reward withdrawal label and "2" the daily
        // activation reward withdrawal label. Any other value, including an empty one, shows the
        // generic reward withdrawal.
        if (dealType.equals("1"))
            holder.tvType.setText("日结服务费奖励提现");
        else if (dealType.equals("2"))
            holder.tvType.setText("日结激活奖励提现");
        else
            holder.tvType.setText("奖励提现");
        holder.tvDate.setText(PublicFunction.GetMapValue(map, "date"));
        holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(map, "bill"));
        // Spaces are removed before GetStarString masks the account with the arguments 4 and 4, so
        // grouped numbers such as "6222 0000 1234" are masked as one unbroken string.
        holder.tvBankNum.setText(PublicFunction.GetStarString(PublicFunction.GetMapValue(map, "zfb").replaceAll(" ", ""), 4, 4));
        return convertView;
    }

    public static class ViewHolder {
        TextView tvType, tvDate, tvMoney, tvBankNum;
    }
}
