/*
 * Binds a list of serial strings to rows with a checkbox and turns row and checkbox taps into
 * selection changes on one of two screens. The type given to the constructor picks the screen: 1
 * reaches PosOrderActivity and any other value PosReturnActivity, each through its static instance
 * field. Each bind asks that screen's bSel for the checkbox state and reattaches listeners that
 * call AddPos or DelPos. For PosOrderActivity those calls rebuild its list and install a fresh
 * adapter, so row state is reread from the screen rather than kept here.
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

public class PosOrderAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;            //adapter需要的容器的activity
	protected int resource;
	protected List<String> list;        //list是数据源
	
	protected int index = -1;
	/**
	 * Any value other than 1 is handled as the second screen in getView.
	 */
	private int nType = 0;//1:调拨  2:擅收
	
	public static class ViewHolder {
		RelativeLayout layoutInfo;
		TextView sn;
		CheckBox radio;
	}
 
	public PosOrderAdapter(Context context, int resource, List<String> data, int type) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.resource = resource;
		this.nType = type;
		// A null data list becomes an empty one; otherwise the caller's list is kept by reference,
		// so later changes to it appear on the next redraw.
		if (data == null) {
			this.list = new ArrayList<String>();
		} else {
			this.list = data;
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
		return position;
	}

	//主要是对convertView的操作
	//convertView表示之前加载好的布局，这样就不用每次都要重新加载布局了，然后对里面的控件内容重新设置即可，也提高了ListView的效率
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// Views are recycled, so the checkbox state and both listeners are reset on every bind,
		// not only when the row is first inflated.
		ViewHolder vh;
	    if (convertView==null) {  //缓存为空，即第一次加载，此时要加载布局，否则不用加载
	    	convertView = inflater.inflate(resource, null); 
	    	vh = new ViewHolder();
            //一一绑定，这样就能对每个控件重新配置内容
	    	vh.sn = (TextView) convertView.findViewById(R.id.sn);
            vh.radio = (CheckBox) convertView.findViewById(R.id.radio);
            vh.layoutInfo = (RelativeLayout) convertView.findViewById(R.id.layoutinfo);

	    	convertView.setTag(vh);
		}
	    else{
	     vh = (ViewHolder)convertView.getTag();      
	    } 
    	// The serial is held in a final one-item list so the click listeners of this bind use the
    	// value of this position.
    	final List<String> itemList = new ArrayList<String>();
    	itemList.add(list.get(position));
    	if(itemList.size()>0){
		    //为每个控件设定内容
	         vh.sn.setText(itemList.get(0));
	         if (nType == 1) {//调拨
	        	 if(PosOrderActivity.posOrderActivity.bSel(itemList.get(0)))
	        	 {
	        		 vh.radio.setChecked(true);
	        	 }
	        	 else
	        	 {
	        		 vh.radio.setChecked(false);
	        	 }
	        	 // The checkbox has already toggled when onClick runs, so its new state decides
	        	 // between add and remove.
	        	 vh.radio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (vh.radio.isChecked()) {
								PosOrderActivity.posOrderActivity.AddPos(itemList.get(0));
							} else {
								PosOrderActivity.posOrderActivity.DelPos(itemList.get(0));
							}
						}
					});
	        	 // A tap elsewhere on the row toggles the checkbox itself first, then reports the
	        	 // change the same way.
	        	 vh.layoutInfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (vh.radio.isChecked()) {
								vh.radio.setChecked(false);
								PosOrderActivity.posOrderActivity.DelPos(itemList.get(0));
							} else {
								vh.radio.setChecked(true);
								PosOrderActivity.posOrderActivity.AddPos(itemList.get(0));
							}
			               
			            }
					});
	         }
	         else {//擅收
	        	 if(PosReturnActivity.posReturnActivity.bSel(itemList.get(0)))
	        	 {
	        		 vh.radio.setChecked(true);
	        	 }
	        	 else
	        	 {
	        		 vh.radio.setChecked(false);
	        	 }
	        	 vh.radio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (vh.radio.isChecked()) {
								PosReturnActivity.posReturnActivity.AddPos(itemList.get(0));
							} else {
								PosReturnActivity.posReturnActivity.DelPos(itemList.get(0));
							}
						}
					});
	        	 vh.layoutInfo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (vh.radio.isChecked()) {
								vh.radio.setChecked(false);
								PosReturnActivity.posReturnActivity.DelPos(itemList.get(0));
							} else {
								vh.radio.setChecked(true);
								PosReturnActivity.posReturnActivity.AddPos(itemList.get(0));
							}
			               
			            }
					});
	         }
     } 
		return convertView; //注意：返回的是convertView
	 } 
	 
}
