/*
 * A ListView adapter over a list of strings, each shown with a checkbox. The adapter keeps no
 * selection of its own: SendActivity.sendActivity answers isSel and records taps through AddPos
 * and DelPos. That static field must refer to a live SendActivity before any row is drawn or
 * tapped.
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

public class ListPosAdapter extends BaseAdapter{

    protected LayoutInflater inflater;
    protected Context context;
    protected List<String> list;
    protected int resource,index=-1;

    public ListPosAdapter(Context context, int resource, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        if(list == null)
            this.list = new ArrayList<String>();
        else
            this.list = list;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
            vh = new ViewHolder();
            vh.sn = (TextView) convertView.findViewById(R.id.sn);
            vh.cbSn = (CheckBox) convertView.findViewById(R.id.cbsn);
            vh.layoutInfo=(RelativeLayout)convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(vh);
        }
        else
            vh = (ViewHolder) convertView.getTag();

        final List<String> itemList = new ArrayList<String>();
        itemList.add(list.get(position));

        if (itemList.size() > 0)
        {
            vh.sn.setText(itemList.get(0));

            // The checked state is rebuilt from SendActivity on every bind. Without this, a
            // recycled row would show the previous item's check.
            if(SendActivity.sendActivity.isSel(itemList.get(0)))
                vh.cbSn.setChecked(true);
            else
                vh.cbSn.setChecked(false);


            // The listener is replaced on every bind, so it always acts on this position's string.
            // When onClick runs, the checkbox has already toggled, so isChecked gives the new
            // state.
            vh.cbSn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vh.cbSn.isChecked())
                    {
                        SendActivity.sendActivity.AddPos(itemList.get(0));
                    }
                    else
                    {
                        SendActivity.sendActivity.DelPos(itemList.get(0));
                    }
                }
            });

            // A tap on the row toggles the checkbox in code and mirrors the change to
            // SendActivity. setChecked does not fire the checkbox's OnClickListener, so each tap
            // adds or removes the item only once.
            vh.layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vh.cbSn.isChecked())
                    {
                        vh.cbSn.setChecked(false);
                        SendActivity.sendActivity.DelPos(itemList.get(0));
                    }
                    else
                    {
                        vh.cbSn.setChecked(true);
                        SendActivity.sendActivity.AddPos(itemList.get(0));
                    }

                }
            });


        }

        return convertView;
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before truncating, which rounds positive
     * results to the nearest pixel. For example, 11dp at density 1.5 gives 16.5 + 0.5 = 17.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static class ViewHolder
    {
        TextView sn;
        CheckBox cbSn;
        RelativeLayout layoutInfo;
    }
}
