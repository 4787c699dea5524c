/*
 * Renders each order map in list as one order row and picks between two labelings of the same
 * views by m_nType: type 1 fills goods-order text, and any other value fills vending-machine-order
 * text. getView inflates resource only when no recycled row is passed in. It caches the child
 * views in a ViewHolder stored as the view's tag, then reads every field through
 * PublicFunction.GetMapValue. For rows whose payStatus is 待发货, and in type 1 also 待审核, a tap on
 * the info area writes the order number into static fields of SendActivity or AuditingActivity and
 * then starts that screen, which is how the chosen order reaches it.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopListAdapter extends BaseAdapter
{
    protected LayoutInflater inflater;
    protected Context context;
    protected List<Map<String,String> > list;
    protected int resource;
    protected int m_nType;    //订单类型：1是商品订单      其它是贩卖机订单
    protected int index=-1;

    public ShopListAdapter(Context context, int resource, List<Map<String,String> > list,int nType)
    {
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.resource=resource;
        this.m_nType = nType;

        // A null list is replaced by an empty one, so getCount returns 0 rather than throwing.
        if(list==null)
            this.list = new ArrayList<>();
        else
            this.list=list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    /**
     * Converts density-independent pixels to physical pixels using the screen density. Adding 0.5
     * before the int cast rounds positive results to the nearest pixel: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, so 5, and 10 dp at density 2.0 gives 20.5, truncated to 20.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; the fields are
     * filled only on the inflate path of getView and read back through the view's tag.
     */
    public static class ViewHolder
    {
        ImageView pic;
        TextView  goodName;
        TextView  orderNum;
        TextView  agentName;
        TextView  price;
        TextView  goodCount;
        TextView  orderTime;
        TextView  payPipe;
        TextView  payStatus;
        TextView  tvButton;
        RelativeLayout layoutButton;
        LinearLayout layoutInfo;
        View line;
    }

    @Override
    public long getItemId(int id)
    {
        // The row id is just the position, so ids do not follow an order if list changes.
        return id;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder built. Otherwise the saved holder is reused, and every view below must be set
        // again because it still shows an earlier order.
        if(convertView==null)
        {
            // Inflated without a parent, so the row is not attached here; the ListView adds the
            // returned view itself.
            convertView= inflater.inflate(resource,null);

            holder= new ViewHolder();
            holder.pic = convertView.findViewById(R.id.pic);
            holder.goodName = convertView.findViewById(R.id.nametitle);
            holder.orderNum = convertView.findViewById(R.id.id);
            holder.agentName = convertView.findViewById(R.id.agentname);
            holder.price = convertView.findViewById(R.id.price);
            holder.goodCount = convertView.findViewById(R.id.goodcount);
            holder.orderTime = convertView.findViewById(R.id.ordertime);
            holder.payPipe = convertView.findViewById(R.id.paypipe);
            holder.payStatus = convertView.findViewById(R.id.paystatus);
            holder.line = convertView.findViewById(R.id.line);
            holder.tvButton = convertView.findViewById(R.id.button);
            holder.layoutButton = convertView.findViewById(R.id.layoutbutton);
            holder.layoutInfo = convertView.findViewById(R.id.layoutinfo);
            convertView.setTag(holder);
        }
        else
            holder=(ViewHolder)convertView.getTag();

        // The current order's map is wrapped in a one-element list and read back at index 0
        // throughout; position must lie in 0..getCount()-1 or list.get throws.
        List<Map<String,String> > itemList=new ArrayList<>();
        itemList.add(list.get(position));
        if(itemList.size()>0)
        {
            // Type 1 selects the goods-order labels and the shopping picture; any other value
            // falls to the vending-machine branch below.
            if(m_nType == 1)
            {
                holder.pic.setImageResource(R.mipmap.shoppic);

                holder.goodName.setText("商品名称："+PublicFunction.GetMapValue(itemList.get(0),"goodsName"));

                // Final so the click listeners created below can capture it; each listener keeps
                // the number of the order it was made for, even after the row is recycled.
                final String sOrderNo = PublicFunction.GetMapValue(itemList.get(0),"id");
                holder.orderNum.setText("订单编号："+sOrderNo);

                holder.agentName.setText("代理名称："+PublicFunction.GetMapValue(itemList.get(0),"agentName"));

                holder.price.setText("商品价格：￥"+PublicFunction.GetMapValue(itemList.get(0),"price"));

                holder.goodCount.setText("商品数量："+PublicFunction.GetMapValue(itemList.get(0),"num"));

                holder.orderTime.setText("采购时间："+PublicFunction.GetMapValue(itemList.get(0),"createTime"));

                // Maps the payType code to a display name: 1 to 5 each have a label, and any other
                // value, including an empty string, shows 未支付. For example "2" becomes 微信.
                String sTemp = PublicFunction.GetMapValue(itemList.get(0),"payType");
                if(sTemp.equals("1"))
                    sTemp = "支付宝";
                else if(sTemp.equals("2"))
                    sTemp = "微信";
                else if(sTemp.equals("3"))
                    sTemp = "余额";
                else if(sTemp.equals("4"))
                    sTemp = "线下支付";
                else if(sTemp.equals("5"))
                    sTemp = "兑换券";
                else
                    sTemp = "未支付";

                holder.payPipe.setText("支付方式："+sTemp);

                // sTemp is reused from here on to hold the raw payStatus text, which both labels
                // the row and picks the branch below.
                sTemp = PublicFunction.GetMapValue(itemList.get(0),"payStatus");
                holder.payStatus.setText(sTemp);

                // Reset to visible before the status checks because a recycled row may have had
                // these views hidden by an earlier order's status.
                holder.payPipe.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layoutButton.setVisibility(View.VISIBLE);

                // 复用的视图可能带有上一条订单的点击事件
                holder.layoutInfo.setOnClickListener(null);

                // Only rows waiting to ship or to be audited are clickable. Each other status leaves
                // the listener cleared above.
                if(sTemp.equals("待发货"))
                {
                    // Waiting to ship: red status text and a red 发货 button, and tapping the info
                    // area opens SendActivity for this order.
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.tvButton.setText("发货");
                    holder.tvButton.setBackgroundResource(R.drawable.shapebuttonred);

                    holder.layoutInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // SendActivity receives the order only through these static fields, so
                            // both must be written before StartActivity is called.
                            SendActivity.nType = m_nType;
                            SendActivity.sOrderNo = sOrderNo;
                            PublicFunction.StartActivity(context,SendActivity.class);
                        }
                    });
                }
                else if(sTemp.equals("待审核"))
                {
                    // Waiting for audit: the button text and style are set, but the button bar and
                    // divider are hidden, so the info-area listener below is the only way into
                    // AuditingActivity.
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.tvButton.setText("审核");
                    holder.tvButton.setBackgroundResource(R.drawable.shapebutton);
                    holder.line.setVisibility(View.GONE);
                    holder.layoutButton.setVisibility(View.GONE);

                    holder.layoutInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            AuditingActivity.sOrderNo = sOrderNo;
                            PublicFunction.StartActivity(context,AuditingActivity.class);
                        }
                    });
                }
                else
                {
                    // Any other status shows black text, hides the pay method, divider and button
                    // bar, and keeps the cleared listener.
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.payPipe.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.layoutButton.setVisibility(View.GONE);
                }
            }
            else       //代表是贩卖机订单
            {
                // Vending-machine rows use the round picture and coupon-based labels.
                holder.pic.setImageResource(R.mipmap.circlepic);

                holder.goodName.setText("商品名称："+PublicFunction.GetMapValue(itemList.get(0),"goodsName"));

                final String sOrderNo = PublicFunction.GetMapValue(itemList.get(0),"id");
                holder.orderNum.setText("订单编号："+sOrderNo);

                holder.agentName.setText("代理名称："+PublicFunction.GetMapValue(itemList.get(0),"agentName"));

                // Both the coupon count and the machine count read the same num entry, so the two
                // lines always show one number with different units.
                holder.price.setText("兑换券数量："+PublicFunction.GetMapValue(itemList.get(0),"num")+"张");

                holder.goodCount.setText("机具数量："+PublicFunction.GetMapValue(itemList.get(0),"num")+"台");

                holder.orderTime.setText("兑换时间："+PublicFunction.GetMapValue(itemList.get(0),"createTime"));

                String sTemp = PublicFunction.GetMapValue(itemList.get(0),"payType");
                if(sTemp.equals("1"))
                    sTemp = "支付宝";
                else if(sTemp.equals("2"))
                    sTemp = "微信";
                else if(sTemp.equals("3"))
                    sTemp = "余额";
                else if(sTemp.equals("4"))
                    sTemp = "线下支付";
                else if(sTemp.equals("5"))
                    sTemp = "兑换券";
                else
                    sTemp = "未支付";

                holder.payPipe.setText("支付方式："+sTemp);

                sTemp = PublicFunction.GetMapValue(itemList.get(0),"payStatus");
                holder.payStatus.setText(sTemp);

                // Unlike the goods branch, the pay-method row is set hidden here and no status
                // below shows it again, so the pay text set above stays out of view for these
                // rows.
                holder.payPipe.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layoutButton.setVisibility(View.VISIBLE);

                // 复用的视图可能带有上一条订单的点击事件
                holder.layoutInfo.setOnClickListener(null);

                if(sTemp.equals("待发货"))
                {
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holder.tvButton.setText("发货");
                    holder.tvButton.setBackgroundResource(R.drawable.shapebuttonred);

                    holder.layoutInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Passes this adapter's m_nType along with the order number through
                            // SendActivity's static fields.
                            SendActivity.nType = m_nType;
                            SendActivity.sOrderNo = sOrderNo;
                            PublicFunction.StartActivity(context,SendActivity.class);
                        }
                    });
                }
                else if(sTemp.equals("待审核"))
                {
                    // Waiting for audit only restyles the row here; no listener is attached in
                    // this branch, so such a vending row stays unclickable after the reset above.
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.tvButton.setText("审核");
                    holder.tvButton.setBackgroundResource(R.drawable.shapebutton);
                    holder.line.setVisibility(View.GONE);
                    holder.layoutButton.setVisibility(View.GONE);
                }
                else
                {
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.payPipe.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.layoutButton.setVisibility(View.GONE);
                }
            }
        }

        // Returns the reused or newly inflated row, now holding this position's data.
        return convertView;
    }
}
