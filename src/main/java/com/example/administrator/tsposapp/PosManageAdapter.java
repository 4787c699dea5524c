/*
 * List adapter showing each terminal map as a row with its serial number and, when nType is
 * nonzero, the owning agent's company name. The caller's list is kept by reference and read on
 * each getCount and getView, and rows are reused through a ViewHolder tag. dip2px is a static
 * helper that converts dp to pixels using the screen density.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosManageAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, String>> list;
    protected int resource;
    protected LayoutInflater inflater;

    /**
     * Fixed at construction: 0 hides the name line, and any other value shows it with the company
     * name.
     */
    protected int nType=0;

    public PosManageAdapter(Context context, int resource, List<Map<String, String>> list,int nType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        //来源
        this.nType=nType;

        // A null list becomes an empty one, so the list view shows no rows instead of throwing.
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
        // The id is the position itself.
        return position;
    }

    public static class ViewHolder{
        TextView num;
        TextView name;
        RadioButton radio;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.radio=(RadioButton) convertView.findViewById(R.id.radio);
            // Later calls with a non-null convertView cast this tag back, so every view passed in
            // must come from this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final List<Map<String, String>> listPos = new ArrayList<Map<String, String>>();
        listPos.add(list.get(position));

        if (listPos.size()>0){
            if (nType==0){
                holder.num.setText("机具编号："+PublicFunction.GetMapValue(listPos.get(0), "sn"));
                // Visibility is set in both branches, so a row never keeps a state from the layout
                // default or from reuse.
                holder.name.setVisibility(View.GONE);
            }else{
                holder.num.setText("机具编号："+PublicFunction.GetMapValue(listPos.get(0), "sn"));
                holder.name.setText("所属代理："+PublicFunction.GetMapValue(listPos.get(0), "companyName"));
                holder.name.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

}
