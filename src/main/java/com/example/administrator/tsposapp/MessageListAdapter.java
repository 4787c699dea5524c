/*
 * Binds a list of string maps to rows inflated from the given layout resource. Row views are
 * recycled through a ViewHolder stored as the view's tag. A null list becomes an empty one, so the
 * count is zero. A tap hands that row's map to MessageInfoActivity through its static mapInfo and
 * then starts the activity.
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

/**
 * Message rows: title, text, time and the unread mark (status "0"). Tapping a row opens
 * MessageInfoActivity for that message.
 */
public class MessageListAdapter extends BaseAdapter {
    protected int resource;
    protected List<Map<String, String>> list;
    protected Context context;
    protected LayoutInflater inflater;

    public MessageListAdapter(Context context_, int resource_, List<Map<String, String>> list_) {
        this.inflater = LayoutInflater.from(context_);
        this.context = context_;
        this.resource = resource_;
        // Replacing null with an empty list lets getCount and getItem work without null checks.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row; recycled rows take them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.title);
            holder.tvMessage = convertView.findViewById(R.id.message);
            holder.tvDatetime = convertView.findViewById(R.id.datetime);
            holder.tvNew = convertView.findViewById(R.id.tvnew);
            holder.layoutInfo = convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below captures this row's map.
        final Map<String, String> map = list.get(position);
        holder.tvTitle.setText(PublicFunction.GetMapValue(map, "title"));
        holder.tvMessage.setText(PublicFunction.GetMapValue(map, "message"));
        holder.tvDatetime.setText(PublicFunction.GetMapValue(map, "createTime"));
        // Both branches set the visibility, because a recycled row may still carry the mark from
        // another message. INVISIBLE keeps the mark's space, so the row layout does not shift.
        if (PublicFunction.GetMapValue(map, "status").equals("0"))
            holder.tvNew.setVisibility(View.VISIBLE);
        else
            holder.tvNew.setVisibility(View.INVISIBLE);

        // A new listener is set on every bind, so a recycled row opens the message it currently
        // shows.
        holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message travels in a static field instead of the intent, so it has to be
                // assigned before startActivity.
                MessageInfoActivity.mapInfo = map;
                Intent intent = new Intent(context, MessageInfoActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        TextView tvDatetime;
        TextView tvNew;
        RelativeLayout layoutInfo;
    }
}
