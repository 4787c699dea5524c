/*
 * Binds a list of per-period business summaries, each a string map, to list rows. A "date" entry
 * in yyyyMMdd form is shown as a day or as a month, depending on nDayType. getView reuses rows
 * through a ViewHolder kept in the view tag and fills six text fields from map keys. It also wires
 * three tiles that pass the row's date and TeamBusinessActivity.sAgentId to TotalDealActivity
 * through that activity's static fields before starting it.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BusinessAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<Map<String, String>> list;
	protected Context context;
	protected int resource;
	/**
	 * A value of 1 formats row dates as yyyy-MM-dd, and any other value formats them as yyyy-MM.
	 * Only 2 also makes the tiles cut the day digits off the date they pass on.
	 */
	protected int nDayType;


	public BusinessAdapter(Context ctx, int resource,
							   List<Map<String, String>> list, int nDayType) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.resource = resource;
		this.nDayType = nDayType;
		// A null list becomes an empty one, so getCount returns 0 and the list shows no rows.
		if (list == null) {
			this.list = new ArrayList<Map<String, String>>();
		} else {
			this.list = list;
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not its
		// data.
		return position;
	}


	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A null view means no recycled row is available, so one is inflated and its child views
		// are cached in a holder on the tag; later binds of a recycled row skip the findViewById
		// lookups.
		if (view == null) {
			view = inflater.inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) view.findViewById(R.id.textdate);
			viewHolder.tvTotalDeal = (TextView) view.findViewById(R.id.texttotaldeal);
			viewHolder.tvTotalDealCount = (TextView) view.findViewById(R.id.texttotaldealcount);
			viewHolder.tvMoneyCount = (TextView) view.findViewById(R.id.textmoneycount);
			viewHolder.tvNewTenantCount = (TextView) view.findViewById(R.id.textnewtenantcount);
			viewHolder.tvOnLineTenantCount = (TextView) view.findViewById(R.id.textonlinetenantcount);
			viewHolder.tvChildCount = (TextView) view.findViewById(R.id.textchildcount);

			viewHolder.layoutTotalDeal = (RelativeLayout) view.findViewById(R.id.layouttotaldeal);
			viewHolder.layoutTotalDealCount = (RelativeLayout) view.findViewById(R.id.layouttotaldealcount);
			viewHolder.layoutMoneyCount = (RelativeLayout) view.findViewById(R.id.layoutmoneycount);
			viewHolder.layoutNewtenant = (RelativeLayout) view.findViewById(R.id.layoutnewtenantcount);
			viewHolder.layoutOnLineTenant = (RelativeLayout) view.findViewById(R.id.layoutonlinetenantcount);
			viewHolder.layoutChildCount = (RelativeLayout) view.findViewById(R.id.layoutchildcount);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The row's map is put in a final list so the anonymous listeners below can capture it.
		// The listeners are set again on every bind, so a recycled row opens the entry it now
		// shows, not the one it showed before.
		final List<Map<String, String>> itemList = new ArrayList<>();

		itemList.add(list.get(position));
		if (itemList.size() > 0) {
			SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dfMonth = new SimpleDateFormat("yyyy-MM");
			SimpleDateFormat dfParse = new SimpleDateFormat("yyyyMMdd");
			String sDate = PublicFunction.GetMapValue(itemList.get(0), "date");
			// With nDayType 1, an eight-character yyyyMMdd value is shown as yyyy-MM-dd; otherwise
			// it is shown as yyyy-MM. If parsing throws, the exception is dropped and the raw
			// string is shown unchanged.
			try {
				Date date = dfParse.parse(sDate);
				if (nDayType == 1) {
					sDate = dfDay.format(date);
				} else {
					sDate = dfMonth.format(date);
				}
			} catch (Exception ex) {
			}
			viewHolder.tvDate.setText(sDate);
			// Amounts get a ￥ prefix, and counts get a unit character appended.
			viewHolder.tvTotalDeal.setText("￥" + PublicFunction.GetMapValue000(itemList.get(0), "money"));
			viewHolder.tvTotalDealCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "dealCount") + "笔");
			viewHolder.tvMoneyCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "dealCount") + "笔");
			viewHolder.tvNewTenantCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "tenantCount") + "个");
			viewHolder.tvOnLineTenantCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "inWebTenantCount") + "个");
			viewHolder.tvChildCount.setText(PublicFunction.GetMapValue0(itemList.get(0), "agentCount") + "个");

			// The intent carries no extras, so the static fields set on TotalDealActivity are the
			// only values handed over, and they are set before startActivity. nType is 1, 2 or 3
			// depending on which tile was tapped.
			viewHolder.layoutTotalDeal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TotalDealActivity.nType = 1;
					TotalDealActivity.sAgentId = TeamBusinessActivity.sAgentId;
					TotalDealActivity.sDate = PublicFunction.GetMapValue(itemList.get(0), "date");
					// In month mode the stored yyyyMMdd string loses its last two characters, so
					// an eight-character value is passed as its six-character yyyyMM prefix. This
					// differs from the dashed form shown in the row.
					if (nDayType == 2) {
						String sTempDate = PublicFunction.GetMapValue(itemList.get(0), "date");
						TotalDealActivity.sDate = sTempDate.substring(0, sTempDate.length() - 2);
					}
					Intent intent = new Intent(context, TotalDealActivity.class);
					context.startActivity(intent);
				}
			});

			viewHolder.layoutTotalDealCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TotalDealActivity.nType = 2;
					TotalDealActivity.sAgentId = TeamBusinessActivity.sAgentId;
					TotalDealActivity.sDate = PublicFunction.GetMapValue(itemList.get(0), "date");
					if (nDayType == 2) {
						String sTempDate = PublicFunction.GetMapValue(itemList.get(0), "date");
						TotalDealActivity.sDate = sTempDate.substring(0, sTempDate.length() - 2);
					}
					Intent intent = new Intent(context, TotalDealActivity.class);
					context.startActivity(intent);
				}
			});

			viewHolder.layoutMoneyCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TotalDealActivity.nType = 3;
					TotalDealActivity.sAgentId = TeamBusinessActivity.sAgentId;
					TotalDealActivity.sDate = PublicFunction.GetMapValue(itemList.get(0), "date");
					if (nDayType == 2) {
						String sTempDate = PublicFunction.GetMapValue(itemList.get(0), "date");
						TotalDealActivity.sDate = sTempDate.substring(0, sTempDate.length() - 2);
					}
					Intent intent = new Intent(context, TotalDealActivity.class);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Holds the cached child views of one row and is stored in that row's tag.
	 */
	public static class ViewHolder {
		TextView tvDate;
		TextView tvTotalDeal;
		TextView tvTotalDealCount;
		TextView tvMoneyCount;
		TextView tvNewTenantCount;
		TextView tvOnLineTenantCount;
		TextView tvChildCount;

		RelativeLayout layoutTotalDeal;
		RelativeLayout layoutTotalDealCount;
		RelativeLayout layoutMoneyCount;
		RelativeLayout layoutNewtenant;
		RelativeLayout layoutOnLineTenant;
		RelativeLayout layoutChildCount;
	}
}
