/*
 * Builds one row per VoucherInfo, reading the activity's row list and selection list by reference,
 * so each bind reflects their current contents. nType picks the mode: on the exchangeable tab rows
 * show whether they are selected and a click toggles the voucher through PaperActivity; otherwise
 * rows show how the voucher was exchanged and a click opens its detail screen.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaperAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;

    protected List<VoucherInfo> list;
    protected List<String> listSel;
    protected int resource;
    protected int nType = 1;//1可兑换 2已兑换
    /**
     * A null list gives an empty adapter in exchangeable mode, and the passed listSel and nType
     * are then ignored.
     */
    public PaperAdapter(Context context, int resource,
                             List<VoucherInfo> list,
                             List<String> listSel, int nType) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        if (list == null) {
            this.list = new ArrayList<VoucherInfo>();
            this.listSel = new ArrayList<>();
            this.nType = 1;
        } else {
            this.list = list;
            this.listSel = listSel;
            this.nType = nType;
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
        // The position serves as the id, so ids change when rows are added or removed before an
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row and cached in its tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tvSn = (TextView) convertView.findViewById(R.id.textsn);
            holder.tvPaperNo = (TextView) convertView.findViewById(R.id.textpaperno);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvmoney);
            holder.tvFrom = convertView.findViewById(R.id.tvfrom);
            holder.tvStatus = convertView.findViewById(R.id.textshape);
            holder.layoutPaper = convertView.findViewById(R.id.layoutinfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A final one-element list lets the click listener capture this position's voucher; it
        // always holds exactly one item.
        final List<VoucherInfo> itemList;
        itemList = new ArrayList<>();
        itemList.add(list.get(position));

        if (itemList.size() > 0) {
            holder.tvPaperNo.setText(itemList.get(0).sVoucher);
            holder.tvSn.setText(itemList.get(0).sSn);
            holder.tvMoney.setText(itemList.get(0).sMoney);
            // Source type "2" shows the second label; "1" and any other value show the first.
            if (itemList.get(0).sSourceType.equals("1")) {
                holder.tvFrom.setText("激活");
            } else if (itemList.get(0).sSourceType.equals("2")) {
                holder.tvFrom.setText("拓新");
            } else {
                holder.tvFrom.setText("激活");
            }

            // Reattached on every bind because a recycled row would otherwise keep the previous
            // voucher. On the exchangeable tab a click selects; on the exchanged tab it opens
            // the voucher's detail.
            holder.layoutPaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nType == 1) {
                        PaperActivity.paperActivity.AddPaper(itemList.get(0).sVoucher);
                    } else {
                        VoucherInfoActivity.mVoucherInfo = itemList.get(0);
                        PublicFunction.StartActivity(context, VoucherInfoActivity.class);
                    }
                }
            });

            // Selection is matched by voucher code, so rows sharing a code show the same state.
            if (nType == 1) {
                if (listSel.contains(itemList.get(0).sVoucher)) {
                    holder.layoutPaper.setBackgroundResource(R.mipmap.paperstatus2);
                } else {
                    holder.layoutPaper.setBackgroundResource(R.mipmap.paperstatus1);
                }
            } else {
                holder.layoutPaper.setBackgroundResource(R.mipmap.paperstatus3);
                // Type "1" shows the first status text and any other value shows the second.
                if (itemList.get(0).sType.equals("1")) {
                    holder.tvStatus.setText("已兑换机具");
                } else {
                    holder.tvStatus.setText("已兑换变现");
                }
                // Alpha 0 makes the status background fully transparent.
                holder.tvStatus.setBackgroundColor(Color.argb(0, 0, 255, 0));
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        RelativeLayout layoutPaper;
        TextView tvPaperNo, tvSn, tvMoney, tvFrom;
        TextView tvStatus;
    }
}
