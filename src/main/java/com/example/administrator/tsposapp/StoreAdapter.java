/*
 * Lists StoreAddressInfo rows and returns a tapped store to the screen that opened the list.
 * getView reuses rows through ViewHolder and binds the name, address, hours and phone of each
 * store. On every bind, the row's info area gets a new listener that holds that row's store. On a
 * tap, the listener checks StoreActivity.nType and the matching static activity reference. It then
 * writes the store into that screen's mCurStore, asks it to redraw its address, and finishes the
 * list's activity.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per store. Tapping the row hands the store to the screen chosen by StoreActivity.nType
 * (1 AddOrderActivity, 2 HardPointActivity) and closes the list.
 */
public class StoreAdapter extends BaseAdapter
{
    protected Context context;
    protected int resource;
    protected ArrayList<StoreAddressInfo> list;
    protected LayoutInflater inflater;

    public StoreAdapter(Context context, int resource, ArrayList<StoreAddressInfo> list)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        // A null list becomes an empty one, so getCount and getView never need a null check.
        if(list == null)
            this.list = new ArrayList<StoreAddressInfo>();
        else
            this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Only a new row looks up its child views; a reused row takes the holder stored in its
        // tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.time = (TextView) convertView.findViewById(R.id.texttime);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.layoutInfo = (RelativeLayout) convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final StoreAddressInfo info = list.get(position);
        holder.name.setText(info.wareName);
        holder.address.setText(info.wareAddress);
        holder.time.setText("营业时间：" + info.businessHours);
        holder.phone.setText("联系电话：" + info.warePhone);

        // Set again on every bind. Otherwise a reused row would keep the listener, and so the
        // store, of the row it showed last.
        holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the target screen is gone, or nType is neither 1 nor 2, the tap does nothing
                // and the list stays open. The store is set before the refresh, so the refresh
                // runs with the new store in place.
                if (StoreActivity.nType == 1 && AddOrderActivity.addOrderActivity != null) {
                    AddOrderActivity.addOrderActivity.mCurStore = info;
                    AddOrderActivity.addOrderActivity.FreshAddressView();
                    ((Activity) context).finish();
                }
                if (StoreActivity.nType == 2 && HardPointActivity.hardPointActivity != null) {
                    HardPointActivity.hardPointActivity.mCurStore = info;
                    HardPointActivity.hardPointActivity.FreshAddress();
                    ((Activity) context).finish();
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder
    {
        TextView name, address, time, phone;
        RelativeLayout layoutInfo;
    }
}
