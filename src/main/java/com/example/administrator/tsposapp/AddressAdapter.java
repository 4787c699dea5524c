/*
 * Binds AddressInfo rows for AddressActivity's list, showing name, phone, city joined with
 * address, and a check box driven by isf. Each row's taps call back into AddressActivity through
 * its static addressActivity. Tapping the row body picks the address, tapping the check box saves
 * isf as "1", and the delete and edit areas pass the row position. Views are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter
{
    protected Context context;
    protected int resource;
    protected ArrayList<AddressInfo> list;
    protected LayoutInflater inflater;

    protected int index =-1;

    public AddressAdapter(Context context, int resource, ArrayList<AddressInfo> list )
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(list == null)
            this.list = new ArrayList<AddressInfo>();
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
    public View getView(final int nPosition, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Child views are looked up only for new rows; reused rows get their holder back from the
        // tag. The listeners below are replaced on every bind so they refer to the current
        // position.
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView)convertView.findViewById(R.id.phone);
            holder.address = (TextView)convertView.findViewById(R.id.address);

            holder.layoutAddress = (RelativeLayout)convertView.findViewById(R.id.layoutaddress);
            holder.radio = (CheckBox)convertView.findViewById(R.id.isf);
            holder. layoutdel =  (RelativeLayout)convertView. findViewById(R.id.layoutdel);
            holder.layoutnotify = (RelativeLayout)convertView.findViewById(R.id.layoutnotify);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Wraps the row's item in a one-element list so the listeners can capture it as final. The
        // size check below is therefore always true.
        final List<AddressInfo> itemList = new ArrayList<AddressInfo>();
        itemList.add(list.get(nPosition));

        if ( itemList.size()>0)
        {
            holder.name.setText(itemList.get(0).name);
            holder.phone.setText(itemList.get(0).phone);
            // City and detail are joined with no separator; for example, city "A" and address "B"
            // show as "AB".
            holder.address.setText(itemList.get(0).city+itemList.get(0).address);


            // Only "0" leaves the box unchecked; any other value, including an empty string, shows
            // it checked.
            if (itemList.get(0).isf.equals("0")){
                holder.radio.setChecked(false);
            }
            else{
                holder.radio.setChecked(true);
            }

            holder.layoutAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressActivity.addressActivity.SetOrderAddress(itemList.get(0));
                }
            });
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that checks the box stores "1" on the shared AddressInfo and saves it,
                    // and the save reply reloads the list. A tap that would uncheck the box is
                    // reverted, so it cannot be cleared here.
                    if (holder.radio.isChecked()){
                        if (!itemList.get(0).isf.equals("1")){
                            itemList.get(0).isf = "1";
                            AddressInfo info = itemList.get(0);
                            info.isf = "1";
                            AddressActivity.addressActivity.SaveAddress(info);
                        }
                    }
                    else{
                        holder.radio.setChecked(true);
                    }
                }
            });

            holder.layoutdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nPosition indexes AddressActivity's mAddressInfos, which matches this list
                    // because InitList copies it in order.
                    AddressActivity.addressActivity.DelAddress(nPosition);
                }
            });

            holder.layoutnotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressActivity.addressActivity.NotifyAddress(nPosition);
                }
            });
        }
        return convertView;
    }
    public static class ViewHolder
    {
        RelativeLayout layoutdel,layoutnotify;
        TextView name,phone,address;
        CheckBox radio;
        RelativeLayout layoutAddress;
    }
}
