/*
 * Binds each terminal record, a string map, into a row of the given layout showing tenant name,
 * serial number, a stage badge and an activation label. Rows reuse inflated views through a
 * ViewHolder stored in the view tag. Tapping a row's info area stores that row's "sn" in
 * PosRemarksActivity.m_sPosId and then opens that screen. The list passed in is kept by reference
 * and read on every getCount and getView call.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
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

public class PosFindAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, String>> list;
    protected int resource;
    protected LayoutInflater inflater;

    protected int index=-1;

    public PosFindAdapter(Context context, int resource, List<Map<String, String>> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;

        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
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
        // Returns the row's map itself; a position outside the list makes List.get throw
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * Caches the five child views found once per inflated row, so recycled rows skip findViewById.
     */
    public static class ViewHolder{
        TextView name;
        TextView sn;
        TextView reach;
        TextView actstatus;
        RelativeLayout layoutInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.sn = (TextView) convertView.findViewById(R.id.textsn);
            holder.reach = (TextView) convertView.findViewById(R.id.textreachstatus);
            holder.actstatus=(TextView)convertView.findViewById(R.id.textactstatus);
            holder.layoutInfo=(RelativeLayout)convertView.findViewById(R.id.layoutinfo);
            // The else branch casts the tag back, relying on every convertView having been
            // inflated and tagged here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Wrapping the row's map in a final one-element list lets the click listener below read
        // this row's data at click time instead of a position.
        final List<Map<String, String>> listPos = new ArrayList<Map<String, String>>();
        listPos.add(list.get(position));

        if (listPos.size()>0){
            holder.name.setText(PublicFunction.GetMapValue(listPos.get(0), "tenantName"));
            holder.sn.setText(PublicFunction.GetMapValue(listPos.get(0), "sn"));
            // Reset to the not-reached shape first, because a recycled view may still carry the
            // reached shape from an earlier row.
            holder.reach.setBackgroundResource(R.drawable.shapecorner45);
            //达标阶段（1-4为对应阶段达标，其余为未达标）
            String sStandStage=PublicFunction.GetMapValue(listPos.get(0), "standStage");
            // Default label for any standStage other than "1" to "4"; for example "0" or "5" keeps
            // this text and the shapecorner45 background.
            String sReach="未达标";
            if (sStandStage.equals("1")){
                sReach="一阶段达标";
                holder.reach.setBackgroundResource(R.drawable.shapecorner44);
            }else if (sStandStage.equals("2")){
                sReach="二阶段达标";
                holder.reach.setBackgroundResource(R.drawable.shapecorner44);
            }else if (sStandStage.equals("3")){
                sReach="三阶段达标";
                holder.reach.setBackgroundResource(R.drawable.shapecorner44);
            }else if (sStandStage.equals("4")){
                sReach="四阶段达标";
                holder.reach.setBackgroundResource(R.drawable.shapecorner44);
            }
            holder.reach.setText(sReach);

            String status=PublicFunction.GetMapValue(listPos.get(0), "status");
            // The raw status is written, then replaced by one of the two labels just below.
            holder.actstatus.setText(status);
            // Only the exact "未使用" status gets the red label; every other status gets the second
            // label in backcolor.
            if (status.equals("未使用")){
                holder.actstatus.setText("未激活");
                holder.actstatus.setTextColor(ContextCompat.getColor(context, R.color.red));
            }else{
                holder.actstatus.setText("已激活");
                holder.actstatus.setTextColor(ContextCompat.getColor(context, R.color.backcolor));
            }

            // A fresh listener replaces the one left from the view's previous row, so a recycled
            // view opens the remarks for the row it now shows.
            holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The serial travels in a static field, not in the Intent, so it holds
                    // whichever row was tapped last.
                    PosRemarksActivity.m_sPosId = PublicFunction.GetMapValue(listPos.get(0), "sn");
                    PublicFunction.StartActivity(context, PosRemarksActivity.class);
                }
            });
        }

        return convertView;
    }
}
