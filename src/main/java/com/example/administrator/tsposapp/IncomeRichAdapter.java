/*
 * A ListView adapter over a list of income record maps, reusing row views through a ViewHolder. It
 * fills the date, amount, status, partner name with code, and two counts only when built with type
 * 6. For any other type it returns the row without setting its text, so a recycled row keeps
 * whatever it showed before.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IncomeRichAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<Map<String,String>> list;
    protected int resource;
    /**
     * Chosen once in the constructor. getView fills rows only when this is 6.
     */
    protected int  m_nType=0;

    public IncomeRichAdapter(Context context, int resource, List<Map<String, String>> list,int nType) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.m_nType=nType;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(list == null)
            this.list = new ArrayList<Map<String, String>>();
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
        // The id is just the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The six text views are looked up only when a row is first inflated. Recycled rows take
        // them from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvdate);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvmoney);
            viewHolder.tvMoneyStatus = (TextView) convertView.findViewById(R.id.tvmoneystatus);
            viewHolder.tvFriend = (TextView) convertView.findViewById(R.id.tvfriend);
            viewHolder.tvGoodCount = (TextView) convertView.findViewById(R.id.tvgoodcount);
            viewHolder.tvActCount = (TextView) convertView.findViewById(R.id.tvactcount);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Wraps the single item at this position, so the size check below always passes and index
        // 0 is that item.
        final List<Map<String,String>> itemList = new ArrayList<Map<String, String>>();
        itemList.add(list.get(position));

        if (itemList.size() > 0)
        {
            if(m_nType==6)
            {
                viewHolder.tvDate.setText(PublicFunction.GetMapValue( itemList.get(0),"activateDate"));
                viewHolder.tvMoney.setText(PublicFunction.GetMapValue0(itemList.get(0),"money") + "元");
                viewHolder.tvMoneyStatus.setText(PublicFunction.GetMapValue0(itemList.get(0),"billStatus"));
                // Shows the partner as "name(code)". For example, name "A" and code "7" give
                // "A(7)".
                viewHolder.tvFriend.setText(PublicFunction.GetMapValue( itemList.get(0),"agentName")+"("+PublicFunction.GetMapValue(itemList.get(0),"TcCode")+")");
                viewHolder.tvGoodCount.setText(PublicFunction.GetMapValue0(itemList.get(0),"posNum")+"台");
                viewHolder.tvActCount.setText(PublicFunction.GetMapValue0(itemList.get(0),"actPosNum")+"台");
            }
        }

        return convertView;
    }

    public static class ViewHolder
    {
        TextView tvDate, tvMoney,tvMoneyStatus,tvFriend,tvGoodCount,tvActCount;
    }
}
