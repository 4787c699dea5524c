/*
 * Loads, shows and edits a contact name, phone and remarks for the record keyed by the static
 * m_sPosId. onCreate wires the views and calls GetData, which runs DBUtil.GetPosRemarks on a
 * worker thread. Results come back as messages to myhandler, which replaces mData and refreshes
 * the views. The save button and the edit dialog both go through SaveRemarks, which skips
 * unchanged input and otherwise saves on a worker thread; a save-success message triggers another
 * load. A loading dialog is shown before each worker thread starts and is closed in the handler.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PosRemarksActivity extends BaseActivity {

	/**
	 * Holds whichever instance ran onCreate last.
	 */
	public static PosRemarksActivity posRemarksActivity;
	private TextView tvName;
	private TextView tvSave;
	private TextView tvTextLength;
	private RelativeLayout layoutEdit;
	private RelativeLayout layoutPhone;
	private EditText etExtra;
	private Dialog mEditDialog;
	/**
	 * Last loaded name, phone and remarks: the source for the views and the baseline SaveRemarks
	 * compares against. Each load message replaces the whole map.
	 */
	private Map<String,String> mData;
	private DBUtil dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pos_remarks);
		InitToolbar();
		posRemarksActivity = this;
		dbUtil = new DBUtil();
		tvName = (TextView)findViewById(R.id.name);
		// Giving the name label focus keeps the initial focus off the remarks EditText.
		tvName.setFocusable(true);
		tvName.setFocusableInTouchMode(true);
		tvName.requestFocus();
		layoutEdit = (RelativeLayout)findViewById(R.id.layoutedit);
		layoutEdit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				InitEditDialog();	
				
			}
		});
		layoutPhone = (RelativeLayout)findViewById(R.id.layoutphone);
		layoutPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + PublicFunction.GetMapValue(mData, "phone"));
				intent.setData(data);
				startActivity(intent);
			}
		});
		etExtra = (EditText)findViewById(R.id.extra);
		etExtra.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s == null)
					return;
				String str = s.toString();
				// Only displays the length, e.g. 37 characters gives "37/100", and does not
				// enforce a limit. tvTextLength is assigned later in onCreate, which works because
				// text only changes after onCreate returns, from loaded data or typing.
				tvTextLength.setText(str.length() + "/100");
				
			}
		});
		tvSave = (TextView)findViewById(R.id.tvsave);
		tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name and phone are taken unchanged from mData; only the remarks come from the
				// field, trimmed.
				String strName = PublicFunction.GetMapValue(mData, "name");
				String strPhone = PublicFunction.GetMapValue(mData, "phone");
				String strRemarks = etExtra.getText().toString().trim();
				SaveRemarks(strName,strPhone,strRemarks);				
			}
		});
		tvTextLength = (TextView)findViewById(R.id.textlength);
		mData = new HashMap<String, String>();
		GetData();

	}
	public void InitEditDialog(){
		mEditDialog = new Dialog(this,R.style.LoadingDialogStyle);
		View v = View.inflate(this, R.layout.layoutposremarks, null); //获取layoutposremarks.xml布局内容
		final EditText editName = (EditText)v.findViewById(R.id.editname);
		final EditText editPhone = (EditText)v.findViewById(R.id.editphone);
		editName.setText(PublicFunction.GetMapValue(mData, "name"));
		editPhone.setText(PublicFunction.GetMapValue(mData, "phone"));
		TextView tvEnter = (TextView) v.findViewById(R.id.enter);  //确认修改按钮
		tvEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					String strName = editName.getText().toString().trim();
					String strPhone = editPhone.getText().toString().trim();
					// The dialog edits only name and phone; remarks stay as last loaded, not any
					// unsaved text in etExtra.
					String strRemarks = PublicFunction.GetMapValue(mData, "remarks");
					SaveRemarks(strName,strPhone,strRemarks);
				}
			}
		});
		mEditDialog.setContentView(v);
		mEditDialog.setCancelable(true);
		mEditDialog.setCanceledOnTouchOutside(true);
		mEditDialog.show();
		Display display = getWindowManager().getDefaultDisplay();             //getWindowManager()获取WindowManager对象
		android.view.WindowManager.LayoutParams params = mEditDialog.getWindow().getAttributes();
		// Width is set after show(), to 90% of the display width, e.g. 1080 px gives 972.
		params.width = (int)(display.getWidth() * 0.9);   
		mEditDialog.getWindow().setAttributes(params);
	}
	//获取销单备注信息
	public void GetData(){
		LoadingUtil.Loading_show(this);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// m_sPosId is read when the thread runs, so it must be set before this activity
				// loads.
				dbUtil.GetPosRemarks(m_sPosId,myhandler);
			}
		};
		thread.start();
	}
	//从数据库保存相关信息
	public void SaveRemarks(final String strName,final String strPhone,final String strRemarks){
		String strOldName = PublicFunction.GetMapValue(mData, "name");
		String strOldPhone = PublicFunction.GetMapValue(mData, "phone");
		String strOldRemarks = PublicFunction.GetMapValue(mData, "remarks");
		// Compares trimmed input, so old remarks "paid" and field text "paid  " count as
		// unchanged, and a toast is shown instead of starting a thread.
		if (strOldRemarks.equals(strRemarks)&&strOldName.equals(strName)&&strOldPhone.equals(strPhone)){
			PublicFunction.showToast(this,"内容未修改，不必保存！",true);
			return;
		}
		LoadingUtil.Loading_show(this);
		Thread thread = new Thread() {
			@Override
			public void run() {
				dbUtil.SavePosRemarks(m_sPosId, strName,strPhone, strRemarks,myhandler);
			}
		};
		thread.start();
	}
	//用获取的备注信息更新显示界面
	public void FreshView(){
		tvName.setText(PublicFunction.GetMapValue(mData, "name"));
		etExtra.setText(PublicFunction.GetMapValue(mData, "remarks"));
	}
	public static String m_sPosId = "";
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may update views even though the messages are sent from worker threads.
	 */
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Only this case replaces mData and refreshes the views; 4400 just closes the
				// loading dialog.
				case 4393: //获取备注信息成功
					@SuppressWarnings("unchecked")
					Map<String,String> data = (Map<String,String>)msg.obj;
					mData = data;
					FreshView();
					LoadingUtil.Dialog_close();
					break;
				case 4400:
					LoadingUtil.Dialog_close();
					break;
				case 4401:   //保存备注信息成功
					LoadingUtil.Dialog_close();
					PublicFunction.showToast(PosRemarksActivity.this,"保存成功！",true);
					// This reloads after a save, off the main thread, so mData holds the stored
					// values used by the next unchanged check.
					GetData();
					break;
				case 4402:     //失败，显示返回的提示信息
					String strMsg = (String)msg.obj;
					LoadingUtil.Dialog_close();
					PublicFunction.showToast(PosRemarksActivity.this,strMsg,true);
					break;
			} 
   		}    
	};
	//Activity键盘事件
	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    { 
	        // Back first closes an open edit dialog and consumes the key; otherwise default
	        // handling applies.
	        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getAction()==KeyEvent.ACTION_DOWN )   //返回键先关闭对话框
	        {   
	        	 if((mEditDialog != null && mEditDialog.isShowing())){
	        		 mEditDialog.dismiss();
	        		 return true;
	        	 }
	        }   
	        return super.onKeyDown(keyCode, event);  
	    }   
	}
	//使用toolbar做顶级菜单栏，取代原来的actionBar
	public void InitToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
		int height = PublicFunction.getStatusBarHeight(this);
		// With a 63 px status bar, the top padding is 63 and the height grows by 63, so the
		// toolbar content sits below the status bar.
		toolbar.setPadding(0, height, 0, 0);  //设置Toolbar需要padding的值，来让Toolbar高度增加
		ViewGroup.LayoutParams layoutParams =  toolbar.getLayoutParams();
		layoutParams.height += height;
		toolbar.setLayoutParams(layoutParams);  //将Toolbar设置新布局
		setSupportActionBar(toolbar);
		TextView tvBack = (TextView)findViewById(R.id.tvback);
		tvBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
