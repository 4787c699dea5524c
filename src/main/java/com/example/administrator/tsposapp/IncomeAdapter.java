/*
 * Binds a list of string-keyed maps to list rows, filling a title, date, amount and extra line in
 * each row according to a type code fixed at construction. getView inflates a new row or reuses a
 * recycled one, caches its child views in a ViewHolder kept as the view's tag, and then reads
 * fields from the map at the requested position. The type code picks which keys feed the extra
 * line. When a row is tapped, the type code and that row's map are written into static fields of
 * IncomeInfoActivity, and then that activity is started. The detail screen therefore takes its
 * input from those fields, not from the Intent extras.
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
 * getCount, getItem and getItemId all work directly from positions in the held list, so the
 * adapter keeps no extra index of its own.
 */
public class IncomeAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected int resource;
    /**
     * Selects the row layout branch in getView; each value from 1 to 8 has its own branch. With
     * any other value no text or listener is set, so a recycled row keeps whatever it showed
     * before.
     */
    protected int m_nType = 0;
    /**
     * Held by reference, not copied, so later changes to the caller's list show up the next time
     * rows are bound.
     */
    protected List<Map<String, String>> list;

    public IncomeAdapter(Context context, int resource, List<Map<String, String>> list,int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        m_nType=type;
        // A null list is swapped for an empty one, so getCount returns 0 instead of throwing.
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
        }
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
        // The id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A fresh one-element list is created on every bind. It is final so the click listeners
        // below can capture it, and each listener keeps the map that was bound at that moment, not
        // whatever the position holds later.
        final List<Map<String, String>> itemlist = new ArrayList<Map<String, String>>();
        // Only a missing convertView causes inflation. A recycled view must have come from this
        // adapter with the same resource, because its tag is cast back to ViewHolder.
        if (convertView == null) {
            view = inflater.inflate(resource, null);
            holder=new ViewHolder();;
            holder.tvTitle = (TextView) view.findViewById(R.id.texttitle);
            holder.tvDate = (TextView) view.findViewById(R.id.listincomdedate);
            holder.tvMoney = (TextView) view.findViewById(R.id.listmoney);
            holder.tvExtra = (TextView) view.findViewById(R.id.listextra);
            holder.layoutInfo = (RelativeLayout) view.findViewById(R.id.layoutinfo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder= (ViewHolder) view.getTag();
        }
        // Throws if position is outside the list. After this add the size is always 1, so the
        // check below always passes.
        itemlist.add(list.get(position));
        if (itemlist.size()>0) {

            if(m_nType==1) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                // The amount comes from GetMapValue000 rather than GetMapValue and is shown after
                // a currency sign.
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                String szSourceType=PublicFunction.GetMapValue(itemlist.get(0),"awardSourceType");
                String szExtra="";
                // Only source types "0" and "1" produce a label; any other value leaves the extra
                // line empty.
                if(szSourceType.equals("0"))
                {
                    szExtra="来源商户：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource");
                }else if(szSourceType.equals("1"))
                {
                    // For "1", type 1 reads awardAgentName rather than awardSource and removes
                    // every literal "---", so "A---B" becomes "AB".
                    szExtra="来源代理：" + PublicFunction.GetMapValue(itemlist.get(0), "awardAgentName").replace("---","");
                }
                holder.tvExtra.setText(szExtra);
                // The listener goes on layoutInfo, not on the whole row. It is replaced on each
                // bind, so a recycled row opens the map it currently shows.
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both static fields must be set before startActivity, because the detail
                        // activity reads them instead of Intent extras. A later tap overwrites
                        // them.
                        IncomeInfoActivity.nType =1;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==2) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                // Type 2 shows awardPosSum between a fixed prefix and a unit suffix, with no
                // source-type check.
                holder.tvExtra.setText("激活：" + PublicFunction.GetMapValue(itemlist.get(0), "awardPosSum") +"台");
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =2;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==3) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                String szSourceType=PublicFunction.GetMapValue(itemlist.get(0),"awardSourceType");
                String szExtra="";
                // Types 3 and 4 use the same logic. Both read awardSource for either source type
                // and differ only in the prefix text. replaceAll treats "---" as a regex, but it
                // has no special characters, so it removes the same text as replace.
                if(szSourceType.equals("0"))
                {
                    szExtra="来源商户：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replaceAll("---","");
                }else if(szSourceType.equals("1"))
                {
                    szExtra="来源伙伴：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replaceAll("---","");
                }
                holder.tvExtra.setText(szExtra);
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =3;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==4) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                String szSourceType=PublicFunction.GetMapValue(itemlist.get(0),"awardSourceType");
                String szExtra="";
                if(szSourceType.equals("0"))
                {
                    // Same as type 3; only the nType value passed on tap differs.
                    szExtra="来源商户：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replaceAll("---","");
                }else if(szSourceType.equals("1"))
                {
                    szExtra="来源伙伴：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replaceAll("---","");
                }
                holder.tvExtra.setText(szExtra);
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =4;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });

            }else if(m_nType==5) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                // Type 5 shows awardSn as is, with no "---" removal.
                holder.tvExtra.setText("来源机具：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSn"));
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =5;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==6) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                // Types 6 and 7 ignore awardSourceType and always use the partner prefix with
                // awardSource.
                holder.tvExtra.setText("来源伙伴：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replace("---",""));
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =6;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==7) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                // Identical to type 6 apart from the nType value passed to the detail screen.
                holder.tvExtra.setText("来源伙伴：" + PublicFunction.GetMapValue(itemlist.get(0), "awardSource").replace("---",""));
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =7;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(m_nType==8) {
                holder.tvTitle.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardName"));
                holder.tvDate.setText( PublicFunction.GetMapValue(itemlist.get(0), "awardDateTime"));
                holder.tvMoney.setText("￥" + PublicFunction.GetMapValue000(itemlist.get(0), "sumMoney"));
                // Setting an empty string explicitly clears any extra text left on a recycled row
                // by an earlier bind.
                holder.tvExtra.setText("");
                holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncomeInfoActivity.nType =8;
                        IncomeInfoActivity.mInfo=itemlist.get(0);
                        Intent intent=new Intent(context,com.example.administrator.tsposapp.IncomeInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }


        }

        // The row is returned whether it was inflated or reused. Its fields are filled only when
        // m_nType matched one of the branches.
        return view;
    }

    /**
     * Holds the row's child views once they are found, so reused rows skip the findViewById
     * lookups. Static, so it keeps no reference to the adapter.
     */
    public static class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvMoney;
        TextView tvExtra;
        RelativeLayout layoutInfo;
    }
}
