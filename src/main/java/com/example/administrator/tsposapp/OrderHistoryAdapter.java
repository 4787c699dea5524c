/*
 * Binds each row of a transfer history list to a list item layout. It picks the label texts and
 * which name field to show from two switches: the history type fixed at construction, and each
 * row's "type" value. Rows are string maps read through PublicFunction helpers, and inflated views
 * are reused through a ViewHolder kept in the view's tag. Tapping a row's info area copies that
 * row into OrderHistoryInfoActivity's static fields and then starts that activity, so the fields
 * are always written before the launch.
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

public class OrderHistoryAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, String>> list;
    protected LayoutInflater inflater;
    protected int resource;
    protected int index = -1;
    /**
     * History type 1 is the view where row type 1 shows "name" and row type 2 shows "childName";
     * any other value swaps the two fields and the labels.
     */
    protected int m_nHistoryType = 1;

    public OrderHistoryAdapter(Context context, int resource, List<Map<String, String>> list, int type) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.m_nHistoryType = type;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (list == null) {
            this.list = new ArrayList<Map<String, String>>();
        } else {
            this.list = list;
        }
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
        // Rows have no stable ids; the position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Only a fresh inflation looks up the child views; a recycled convertView already carries
        // its holder in its tag, stored just below.
        if (convertView == null) {
            v = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) v.findViewById(R.id.textdate);
            holder.tvStatus = (TextView) v.findViewById(R.id.textstatus);
            holder.tvTitle = (TextView) v.findViewById(R.id.texttitle);
            holder.tvName = (TextView) v.findViewById(R.id.textname);
            holder.tvCountName = (TextView) v.findViewById(R.id.textcountname);
            holder.tvCount = (TextView) v.findViewById(R.id.textcount);
            holder.layoutinfo = (RelativeLayout) v.findViewById(R.id.layoutinfo);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The row's map is wrapped in a one-element final list so the click listener can capture
        // it; each bind builds a new list, so a recycled view's listener refers to its current
        // row, not the one it showed before.
        final List<Map<String, String>> itemList = new ArrayList<>();
        itemList.add(list.get(position));
        if (itemList.size() > 0) {
            String sType = PublicFunction.GetMapValue(itemList.get(0), "type");
            // For example, history type 1 with row type 1 shows "name" under the transfer-sender
            // label, while history type 2 with row type 1 shows "childName" under the receiver
            // label.
            if (m_nHistoryType == 1) {
                if (sType.equals("1")) {
                    holder.tvDate.setText(PublicFunction.GetMapValue(itemList.get(0), "date"));
                    holder.tvStatus.setText("调拨成功");
                    holder.tvTitle.setText("调拨者");
                    holder.tvName.setText(PublicFunction.GetMapValue(itemList.get(0), "name"));
                    holder.tvCountName.setText("调拨数量");
                    holder.tvCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "count") + "台");
                } else if (sType.equals("2")) {
                    holder.tvDate.setText(PublicFunction.GetMapValue(itemList.get(0), "date"));
                    holder.tvStatus.setText("回拨成功");
                    holder.tvTitle.setText("回拨源");
                    holder.tvName.setText(PublicFunction.GetMapValue(itemList.get(0), "childName"));
                    holder.tvCountName.setText("调拨数量");
                    holder.tvCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "count") + "台");
                }
            } else {
                // Branches for history types other than 1; row types other than "1" or "2" set no
                // text here.
                if (sType.equals("1")) {
                    holder.tvDate.setText(PublicFunction.GetMapValue(itemList.get(0), "date"));
                    holder.tvStatus.setText("调拨成功");
                    holder.tvTitle.setText("接收者");
                    holder.tvName.setText(PublicFunction.GetMapValue(itemList.get(0), "childName"));
                    holder.tvCountName.setText("调拨数量");
                    holder.tvCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "count") + "台");
                } else if (sType.equals("2")) {
                    holder.tvDate.setText(PublicFunction.GetMapValue(itemList.get(0), "date"));
                    holder.tvStatus.setText("回拨成功");
                    holder.tvTitle.setText("回拨者");
                    holder.tvName.setText(PublicFunction.GetMapValue(itemList.get(0), "name"));
                    holder.tvCountName.setText("调拨数量");
                    holder.tvCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "count") + "台");
                }
            }
        }

        // A new listener is attached on every bind, replacing the one left from the view's
        // previous row.
        holder.layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sType = PublicFunction.GetMapValue(itemList.get(0), "type");
                // An empty type falls back to 1, so the detail screen shows its type-1 layout; a
                // non-empty value is parsed as an integer, e.g. "2" gives 2.
                OrderHistoryInfoActivity.nType = (!sType.isEmpty()) ? Integer.parseInt(sType) : 1;
                // The history type goes along too, because the detail screen makes the same name
                // and label choice as this row.
                OrderHistoryInfoActivity.nHistoryType = m_nHistoryType;
                OrderHistoryInfoActivity.mInfo = itemList.get(0);
                Intent intent = new Intent(context, OrderHistoryInfoActivity.class);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Caches a row's child views so binding a recycled view skips the findViewById lookups.
     */
    public static class ViewHolder {
        TextView tvDate;
        TextView tvStatus;
        TextView tvTitle;
        TextView tvName;
        TextView tvCountName;
        TextView tvCount;
        RelativeLayout layoutinfo;
    }

}
