/*
 * Binds string maps into a selectable list of agents or tenants, chosen by nType. With nType 1,
 * each row shows agentName and agent and is highlighted when agent equals
 * TeamBusinessActivity.sAgentId. With any other value, each row shows tenantName and is
 * highlighted when tenantNum equals PersonBusinessActivity.sTenantId. Tapping a row writes its id
 * into that static field and then calls FreshList on that screen's static instance.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AgentAdapter extends BaseAdapter
{
    protected Context context;
    protected int resource;
    protected List<Map<String, String>> list;
    /**
     * 1 selects agent rows; every other value selects tenant rows.
     */
    protected int nType = 0;
    protected LayoutInflater inflater;

    public AgentAdapter(Context context, int resource, List<Map<String, String>> list,int nType )
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.nType = nType;

        // A null list becomes an empty one, so getCount returns 0.
        if(list == null)
            this.list = new ArrayList<Map<String, String>>();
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
        // Child views are looked up only for new rows; reused rows take their holder from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.layoutName = (RelativeLayout)convertView.findViewById(R.id.layoutname);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Wraps the row's map in a one-element list so the click listener can capture it as final.
        // The size check below is therefore always true.
        final List<Map<String, String>> itemList = new ArrayList<>();
        itemList.add(list.get(position));

        if ( itemList.size()>0)
        {
            if (nType==1){
                holder.name.setText(PublicFunction.GetMapValue(itemList.get(0),"agentName"));
                holder.num.setText(PublicFunction.GetMapValue(itemList.get(0),"agent"));
                // The length test keeps an empty selection from highlighting a row whose agent
                // value is also empty.
                if (PublicFunction.GetMapValue(itemList.get(0),"agent").equals(TeamBusinessActivity.sAgentId)&&TeamBusinessActivity.sAgentId.length()>0){
                    // A selected row gets a white background with primary-colored text. Other rows
                    // get backcolor text on listback. Both branches set all three values, so a
                    // reused view never keeps the previous row's colors.
                    holder.layoutName.setBackgroundColor(Color.WHITE);
                    holder.name.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                    holder.num.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                }
                else{
                    holder.name.setTextColor(ContextCompat.getColor(context,R.color.backcolor));
                    holder.num.setTextColor(ContextCompat.getColor(context,R.color.backcolor));
                    holder.layoutName.setBackgroundColor(ContextCompat.getColor(context,R.color.listback));
                }
                holder.layoutName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection lives in a static field on the screen, so it survives
                        // adapter rebuilds triggered by FreshList.
                        TeamBusinessActivity.sAgentId = PublicFunction.GetMapValue(itemList.get(0),"agent");
                        TeamBusinessActivity.teamBusinessActivity.FreshList();
                    }
                });
            }
            else{
                holder.name.setText(PublicFunction.GetMapValue(itemList.get(0),"tenantName"));
                // Same matching rule as agent mode, using tenantNum against the static sTenantId.
                if (PublicFunction.GetMapValue(itemList.get(0),"tenantNum").equals(PersonBusinessActivity.sTenantId)&&PersonBusinessActivity.sTenantId.length()>0){
                    holder.layoutName.setBackgroundColor(Color.WHITE);
                    holder.name.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                    holder.num.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                }
                else{
                    holder.name.setTextColor(ContextCompat.getColor(context,R.color.backcolor));
                    holder.num.setTextColor(ContextCompat.getColor(context,R.color.backcolor));
                    holder.layoutName.setBackgroundColor(ContextCompat.getColor(context,R.color.listback));
                }
                holder.layoutName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped tenant's tenantNum as the selection, then asks
                        // PersonBusinessActivity to refresh.
                        PersonBusinessActivity.sTenantId = PublicFunction.GetMapValue(itemList.get(0),"tenantNum");
                        PersonBusinessActivity.personBusinessActivity.FreshList();
                    }
                });
            }
        }
        return convertView;
    }
    public static class ViewHolder
    {
        TextView name,num;
        RelativeLayout layoutName;
    }
}
