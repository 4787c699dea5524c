/*
 * Binds a list of BillInfo records to list rows, reusing inflated row views through a ViewHolder
 * kept in each view's tag. Tapping a row's info area stores that record in BillInfoActivity's
 * static field and then starts that screen, so the record is in place before its onCreate reads
 * it.
 */
package com.example.administrator.tsposapp.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.tsposapp.PublicFunction;
import com.example.administrator.tsposapp.R;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    // ViewHolder静态类
    public static class  ViewHolder{
        TextView itemType;
        TextView itemTime;
        TextView itemMoney;
        TextView itemFee;
        RelativeLayout layoutInfo;
    }

    /**
     * Layout id inflated for each new row; it must contain the billitemtype, billitemtime,
     * billitemmoney, billitemfee and layoutinfo views that getView looks up.
     */
    protected int  resource;
    //上下文对象
    protected Context context;
    protected int index = -1;

    // 资源解析器
    protected LayoutInflater inflater;
    // 定义一个列表对象，类型为BillInfo
    protected List<BillInfo> list;

    /**
     * The given list is kept by reference, so later changes to it show after notifyDataSetChanged;
     * a null list becomes an empty one and getCount returns 0.
     */
    public BillListAdapter(Context context,int  resource,List<BillInfo> listInfo) {
        this.inflater =LayoutInflater.from(context);
        this.context = context;
        this.resource=resource;
        // 如果没有传入列表，则创建一个新的空列表
        if(listInfo==null)
            list = new ArrayList<BillInfo>();
        else
            list =listInfo;
    }

    @Override
    public int getCount() {
        // 返回列表中的数据项数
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

        final ViewHolder  viewHolder;

        // 转化布局文件，使之作为滚动列表中的每一项
        if(convertView==null){
            convertView = inflater.inflate(resource, null);
            viewHolder=new ViewHolder();
            viewHolder.itemType = (TextView) convertView.findViewById(R.id.billitemtype);
            viewHolder.itemTime = (TextView) convertView.findViewById(R.id.billitemtime);
            viewHolder.itemMoney = (TextView) convertView.findViewById(R.id.billitemmoney);
            viewHolder.itemFee = (TextView) convertView.findViewById(R.id.billitemfee);
            viewHolder.layoutInfo = (RelativeLayout) convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        viewHolder.itemType.setText(list.get(position).mType);
        viewHolder.itemTime.setText(list.get(position).dateTime);
        viewHolder.itemMoney.setText("￥"+list.get(position).money);
        viewHolder.itemFee.setText("手续费：￥"+list.get(position).fee);

        // The listener is replaced on every bind so it captures the current position; a recycled
        // row would otherwise open the record it showed before.
        viewHolder.layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillInfoActivity.mBill = list.get(position);
                PublicFunction.StartActivity(context,BillInfoActivity.class);
            }
        });
        // 返回转载好数据的列表项
        return convertView;
    }

}
