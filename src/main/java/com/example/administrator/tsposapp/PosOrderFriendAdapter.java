/*
 * Binds each agent map to a row showing name with tcode, phone and a checkbox. A row is checked
 * only when its agent value equals the non-empty static selection in PosOrderFriendActivity.
 * Tapping the checkbox or the row body writes that row's agent, name and tcode into the activity's
 * static fields and calls InitList. InitList builds a new adapter, so after a tap only the new
 * pick shows checked. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosOrderFriendAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference; a null list becomes an empty one, so getCount returns 0.
	 */
	protected List<Map<String, String>> list;						//列表
	protected LayoutInflater inflater;								//动态布局映射
	protected Context context;										//上下文
	protected int resource;											//列表模板
	protected int index = -1;
	/**
	 * getView applies the same checked rule and the same click handlers for type 1 and for any
	 * other value.
	 */
	private int nType = 0;
	
	//构造函数
	public PosOrderFriendAdapter(Context context, int resource, List<Map<String, String>> list, int type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.resource = resource;
		this.nType = type;
		if (list == null) {
			this.list = new ArrayList<Map<String, String>>();
		}else {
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
		// The position is the id, so a row's id changes whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder vh;
		if (view == null) {
			view = inflater.inflate(resource, null);
			vh = new ViewHolder();
			
			vh.name = (TextView) view.findViewById(R.id.name);
			vh.phone = (TextView) view.findViewById(R.id.phone);
			vh.radio = (CheckBox) view.findViewById(R.id.radio);
			vh.layoutInfo = (RelativeLayout) view.findViewById(R.id.layoutinfo);
			
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			view.setTag(vh);
		}else {
			vh = (ViewHolder) view.getTag();
		}
		
		//列表中的当前行
		final List<Map<String, String>> listInfo = new ArrayList<>();
		// A fresh one-item list is built on each call, so the listeners set below keep the map for
		// this position and not the row an earlier use of a recycled view showed.
		listInfo.add(list.get(position));
		
		if (listInfo.size() > 0) {
			//代理名
			String sName = PublicFunction.GetMapValue(listInfo.get(0),"agentName") + "(" + PublicFunction.GetMapValue(listInfo.get(0),"tcode") + ")";
			vh.name.setText(sName);
			//电话
			vh.phone.setText(PublicFunction.GetMapValue(listInfo.get(0),"phone"));

			//根据类型判断
			if(nType == 1){
				//订单核选
				if(PublicFunction.GetMapValue(listInfo.get(0), "agent").equals(PosOrderFriendActivity.sFriendSel) && PosOrderFriendActivity.sFriendSel.length() > 0 )
					vh.radio.setChecked(true);
				else
					vh.radio.setChecked(false);

				//核选事件
				vh.radio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A CheckBox toggles itself before onClick runs, so tapping a checked box
						// would clear it; re-checking here means a tap never removes the pick.
						if(!vh.radio.isChecked())
							vh.radio.setChecked(true);

						// The selection must be written before InitList so the rebuilt rows
						// compare against the new agent, which clears the checks on all other
						// rows.
						PosOrderFriendActivity.sFriendSel = PublicFunction.GetMapValue(listInfo.get(0), "agent");
						// Depends on posOrderFriendActivity having been set in onCreate.
						PosOrderFriendActivity.posOrderFriendActivity.sFriendName = PublicFunction.GetMapValue(listInfo.get(0),"agentName");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendTcode = PublicFunction.GetMapValue(listInfo.get(0),"tcode");

						//初始化列表
						PosOrderFriendActivity.posOrderFriendActivity.InitList();
					}
				});

				//点击事件
				vh.layoutInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the row body does not toggle the box, so this just checks it
						// before the same update as a checkbox tap.
						if(!vh.radio.isChecked())
							vh.radio.setChecked(true);

						PosOrderFriendActivity.sFriendSel = PublicFunction.GetMapValue(listInfo.get(0), "agent");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendName = PublicFunction.GetMapValue(listInfo.get(0),"agentName");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendTcode = PublicFunction.GetMapValue(listInfo.get(0),"tcode");

						//初始化列表
						PosOrderFriendActivity.posOrderFriendActivity.InitList();
					}
				});
			}else {
				//订单核选
				if(PublicFunction.GetMapValue(listInfo.get(0), "agent").equals(PosOrderFriendActivity.sFriendSel) && PosOrderFriendActivity.sFriendSel.length() > 0 )
					vh.radio.setChecked(true);
				else
					vh.radio.setChecked(false);

				//核选事件
				vh.radio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!vh.radio.isChecked())
							vh.radio.setChecked(true);

						PosOrderFriendActivity.sFriendSel = PublicFunction.GetMapValue(listInfo.get(0), "agent");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendName = PublicFunction.GetMapValue(listInfo.get(0),"agentName");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendTcode = PublicFunction.GetMapValue(listInfo.get(0),"tcode");

						//初始化列表
						PosOrderFriendActivity.posOrderFriendActivity.InitList();
					}
				});

				//点击事件
				vh.layoutInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!vh.radio.isChecked())
							vh.radio.setChecked(true);

						PosOrderFriendActivity.sFriendSel = PublicFunction.GetMapValue(listInfo.get(0), "agent");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendName = PublicFunction.GetMapValue(listInfo.get(0),"agentName");
						PosOrderFriendActivity.posOrderFriendActivity.sFriendTcode = PublicFunction.GetMapValue(listInfo.get(0),"tcode");

						//初始化列表
						PosOrderFriendActivity.posOrderFriendActivity.InitList();
					}
				});
			}
		}
		
		return view;
	}
	
	/**
	 * Holds the four child views looked up once per inflated row.
	 */
	public static class ViewHolder{
		TextView name;
		TextView phone;
		CheckBox radio;
		RelativeLayout layoutInfo;
	}
}
