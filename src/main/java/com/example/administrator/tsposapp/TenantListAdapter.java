/*
 * Binds a list of TenantInfo records to row views, reusing each row through a ViewHolder kept in
 * the view's tag. Each bound row gets a dial icon that opens the phone dialer with the tenant's
 * number. It also gets an info area that stores the tenant number in TenantReportActivity's static
 * field and then starts that activity. The type given at construction decides which fields every
 * row hides.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TenantListAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;
	protected List<TenantInfo> list;
	protected int resource;
	protected int index = -1;

	/**
	 * Row mode fixed at construction: 1 hides the phone line, and any other value hides the reach
	 * status, the reach notice and its icon.
	 */
	protected int m_nType;

	public TenantListAdapter(Context context, int resource, List<TenantInfo> list, int nType) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.resource = resource;
        this.m_nType = nType;
		// A null list becomes an empty one so getCount returns 0 instead of failing; a non-null
		// list is kept as the same object, not copied.
		if (list == null) {
			this.list = new ArrayList<>();
		}
		else{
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
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflation looks up the child views; a recycled view returns its holder
		// through getTag, so every new view must get its holder set.
		if (view == null) {
			view = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			holder.reachstatus = (TextView) view.findViewById(R.id.reachstatus);
			holder.dealmoney = (TextView) view.findViewById(R.id.dealmoney);
			holder.reachnotice = (TextView) view.findViewById(R.id.reachnotice);
            holder.ivCall = (ImageView)view.findViewById(R.id.call);
			holder.ivReachLose = (ImageView)view.findViewById(R.id.reachlose);
			holder.layoutInfo = (RelativeLayout)view.findViewById(R.id.layoutinfo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The one-element final list lets the click listeners below capture this position's
		// record. Listeners are replaced on every bind, so a recycled row never dials the previous
		// tenant's number.
		final List<TenantInfo> itemList = new ArrayList<>();
		itemList.add(list.get(position));

		if (itemList.size() > 0) {
			holder.name.setText(itemList.get(0).tenantName);
			holder.phone.setText("手  机  号:" +itemList.get(0).tenantPhone);
			String sReachStatus = itemList.get(0).reachStatusText;
			holder.reachstatus.setText("达标状态: "+sReachStatus);
			holder.dealmoney.setText("交易总额: ￥"+itemList.get(0).totalDeal);
			String sReach = itemList.get(0).reachNotice;
			// An empty notice shows the icon with blank text; a non-empty one hides the icon and
			// shows the text.
			if (sReach.isEmpty())
			{
				holder.ivReachLose.setVisibility(View.VISIBLE);
				holder.reachnotice.setText("");
			}
			else {
				holder.ivReachLose.setVisibility(View.GONE);
				holder.reachnotice.setText(sReach);
			}

			holder.ivCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent call = new Intent(Intent.ACTION_DIAL);
					call.setData(Uri.parse("tel:" + itemList.get(0).tenantPhone));
					context.startActivity(call);
				}
			});
			holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TenantReportActivity.m_sTenantNum = itemList.get(0).tenantNum;
					Intent intent = new Intent(context, TenantReportActivity.class);
					context.startActivity(intent);
				}
			});

            // Runs after the notice branch, so for any type other than 1 the icon ends up hidden
            // whatever the notice holds.
            if (m_nType == 1) {
                holder.phone.setVisibility(View.GONE);
            }
            else {
                holder.reachstatus.setVisibility(View.GONE);
                holder.reachnotice.setVisibility(View.GONE);
				holder.ivReachLose.setVisibility(View.GONE);
            }

		}

		return view;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 1.5 gives 15.5,
	 * truncated to 15, while 3dp gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static class ViewHolder {
		TextView name;
		TextView phone;
		TextView reachstatus;
		TextView dealmoney;
		TextView reachnotice;
		ImageView ivCall;
		ImageView ivReachLose;
        RelativeLayout layoutInfo;
	}

}
