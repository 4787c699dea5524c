/*
 * Shows one tenant's details and lets the user edit and save a remark for it. The tenant is chosen
 * by the static m_sTenantNum, which the list adapter sets before starting this activity. GetData
 * and SaveExtra each call DBUtil on a new thread and pass myhandler. The messages it receives
 * close the loading dialog and either show an error, replace mData and redraw through FreshView,
 * or confirm a saved remark. mData is the one store that the view, the dial action, the save check
 * and the edit screen all read.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TenantReportActivity extends BaseActivity {

	public static String m_sTenantNum = "";

	private TextView tvName;
	private TextView tvTenantNum;
	private RelativeLayout layoutPhone;
	private TextView tvPosSn;
	private TextView tvRegDate;
	private TextView tvActDate;
	private TextView tvReachStatus;
	private TextView tvDealMoney;
	private TextView tvDealDate;
	private TextView tvDealNum;
	private TextView tvDealType;
	private TextView tvDealCount;
	private EditText etExtra;
	private TextView tvSave;
	private TextView tvTextLength;
	private TextView tvEdit;

	private DBUtil dbUtil;

	public static TenantReportActivity tenantReportActivity;

	private Map<String, String> mData;

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it handles messages there and may touch views even though DBUtil runs on worker threads.
	 */
	public Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what){
				// Every handled code closes the loading dialog that GetData or SaveExtra opened.
				case 4384:
				{
					// 错误信息
					String sError = (String)msg.obj;
					LoadingUtil.Dialog_close();
					PublicFunction.showToast(TenantReportActivity.this, sError, true);
				}
				break;
				case 4213:
				{
					//更改界面
					// The received map replaces mData wholesale, and FreshView reads only from it.
					mData = (Map<String, String>)msg.obj;
					FreshView();

					LoadingUtil.Dialog_close();
				}
				break;
				case 4214:
				{
					LoadingUtil.Dialog_close();
				}
				break;
				case 4377:
				{
					// 备注保存成功
					LoadingUtil.Dialog_close();

					PublicFunction.showToast(TenantReportActivity.this, "保存成功！", true);

					// Records the editor's text at reply time as the saved remark, so SaveExtra
					// refuses an immediate second save of the same text.
					mData.put("remarks", etExtra.getText().toString().trim());
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_report);

		InitToolbar();

		tenantReportActivity = this;
		dbUtil = new DBUtil();

		tvName = (TextView)findViewById(R.id.name);
		// Focus starts on the name view, so the remarks editor is not focused when the screen
		// opens.
		tvName.setFocusable(true);
		tvName.setFocusableInTouchMode(true);
		tvName.requestFocus();

		tvTenantNum = (TextView)findViewById(R.id.tenantnum);
		layoutPhone =(RelativeLayout) findViewById(R.id.layoutphone);
		layoutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent call = new Intent(Intent.ACTION_DIAL);
				// Reads the phone from mData at click time, so before the first reply it dials
				// whatever GetMapValue returns for a missing key.
				call.setData(Uri.parse("tel:" + PublicFunction.GetMapValue(mData, "phone")));
				startActivity(call);
			}
		});

		tvPosSn = (TextView)findViewById(R.id.possn);
		tvRegDate = (TextView)findViewById(R.id.regdate);
		tvActDate = (TextView)findViewById(R.id.actdate);
		tvReachStatus = (TextView)findViewById(R.id.reachstatus);
		tvDealMoney = (TextView)findViewById(R.id.dealmoney);
		tvDealDate = (TextView)findViewById(R.id.dealdate);
		tvDealNum = (TextView)findViewById(R.id.dealnum);
		tvDealType = (TextView)findViewById(R.id.dealtype);
		tvDealCount = (TextView)findViewById(R.id.dealcount);
		etExtra = (EditText)findViewById(R.id.extra);
		etExtra.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable == null)
					return;
				String sText = editable.toString();
				// Shows the length against 100, so 12 characters display "12/100"; this only
				// counts and does not limit input. tvTextLength is looked up further down, which
				// is in time because the text can only change after onCreate returns.
				tvTextLength.setText(sText.length() + "/100");
			}
		});

		tvSave = (TextView)findViewById(R.id.tvsave);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SaveExtra();
			}
		});

		tvTextLength = (TextView)findViewById(R.id.textlength);

		tvEdit = (TextView)findViewById(R.id.tvedit);
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands over this screen's map object itself rather than a copy.
				TenantAddActivity.mData = mData;
				PublicFunction.StartActivity(TenantReportActivity.this, TenantAddActivity.class);
			}
		});

		// Set before GetData so mData is non-null for the click handlers and SaveExtra until the
		// reply replaces it.
		mData = new HashMap<>();
		GetData();

	}

	public void GetData(){
		// Opens the loading dialog that the handler case triggered by the reply later closes.
		LoadingUtil.Loading_show(this);
		new Thread() {
			public void run() {
				//调取接口
				dbUtil.GetTenantManageInfo(m_sTenantNum, myhandler);
			}
		}.start();
	}

	public void SaveExtra()
	{
		final String sMarks = etExtra.getText().toString().trim();

		String sOldMarks = PublicFunction.GetMapValue(mData, "remarks");
		// The typed text is trimmed before comparing, so typing " ok " against a stored "ok"
		// counts as unchanged and no request is sent.
		if (sOldMarks.equals(sMarks)) {
			PublicFunction.showToast(this, "备注未修改，不必保存！", true);
			return;
		}

		LoadingUtil.Loading_show(this);
		new Thread() {
			public void run() {
				//调取接口
				dbUtil.SaveTenantMarks(m_sTenantNum, sMarks, myhandler);
			}
		}.start();
	}

	public void InitToolbar(){

		Toolbar tb = (Toolbar) findViewById(R.id.layouttoolbar);
		int nStatusHeight = PublicFunction.getStatusBarHeight(this);
		tb.setPadding(0, nStatusHeight, 0, 0);
		ViewGroup.LayoutParams lp = tb.getLayoutParams();
		lp.height += nStatusHeight;
		tb.setLayoutParams(lp);
		setSupportActionBar(tb);

		TextView tvBack = (TextView)findViewById(R.id.tvback);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void FreshView(){
		tvName.setText(PublicFunction.GetMapValue(mData, "tenantName"));
		tvTenantNum.setText("商户编号：" + m_sTenantNum);
		tvPosSn.setText(PublicFunction.GetMapValue(mData, "sn"));
		tvRegDate.setText(PublicFunction.GetMapValue(mData, "operationDate"));
		tvActDate.setText(PublicFunction.GetMapValue(mData, "checkDate"));
		String sReachStatus = PublicFunction.GetMapValue(mData, "standStatus");
		tvReachStatus.setText(sReachStatus);

		tvDealMoney.setText("￥" + PublicFunction.GetMapValue000(mData, "totalMoney"));
		tvDealCount.setText(PublicFunction.GetMapValue0(mData, "count") + "笔");
		// An 8-digit date and a 6-digit time join into 14 digits, which are parsed as
		// yyyyMMddHHmmss and rewritten with dashes and colons; if parsing fails, the joined text
		// is shown as it is.
		String sDate = PublicFunction.GetMapValue(mData, "date")+PublicFunction.GetMapValue(mData, "time");
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			sDate = sdfOut.format(sdfIn.parse(sDate));
		}
		catch (Exception e)
		{

		}

		tvDealDate.setText(sDate);
		tvDealType.setText(PublicFunction.GetMapValue(mData, "dealMethod"));
		tvDealNum.setText("￥" + PublicFunction.GetMapValue000(mData, "dealMoney"));

		// Setting the text fires the watcher, so the length counter updates along with the remark.
		etExtra.setText(PublicFunction.GetMapValue(mData, "remarks"));
	}
	
}
