/*
 * Shows the agent's business summary and decides, from Global.proveType, whether the detail
 * screens may open. Each fetch runs DBUtil.GetBusinessData on a new thread and hands it myhandler,
 * which fills the counters and ends the pull-to-refresh when code 4133 arrives. Fetches start in
 * onCreateView, on every onResume through FreshView, and on every pull. When verification is
 * required, CheckProve shows a prompt whose confirm button opens InitProveDialog. Submitting that
 * form sends the name and card id through DBUtil.ProveName to the same handler.
 */
package com.example.administrator.tsposapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Map;

public class BusinessFragment extends BaseFragement implements OnRefreshListener {

	/**
	 * Created in onCreateView; GetData and SaveCardInfo use it from worker threads, so neither can
	 * work before the view exists.
	 */
	private DBUtil dbUtil;
	/**
	 * Refers to the fragment whose view was most recently created.
	 */
	public static BusinessFragment businessFragment;

	private SmartRefreshLayout layoutRefresh;

	/**
	 * Stays null until InitProveDialog builds it; the dialog's buttons check it before dismissing.
	 */
	private Dialog mProveDialog;
	private TextView mTvFriend, mTvTenant;
	private RelativeLayout layoutTeamBusiness, layoutPersonBusiness;
	private FrameLayout layoutMyFriend, layoutMyTenant;
	private TextView mTvTeamDeal, mTvTeamFriend, mTvTeamTenant;
	private TextView mTvPersonDeal, mTvPersonCount, mTvPersonPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext, mView and isViewInitiated belong to BaseFragement, and they are set before
		// initView and prepareGetData run.
		mContext = getContext();
		mView = inflater.inflate(getLayoutId(), null);
		isViewInitiated = true;
		initView();
		prepareGetData();

		businessFragment = this;
		mProveDialog = null;

		TextView textTitle = (TextView)mView.findViewById(R.id.textbusiness);
		// Top padding equal to the status bar height keeps the title text below the status bar.
		textTitle.setPadding(0, PublicFunction.getStatusBarHeight(mContext), 0, 0);

		dbUtil = new DBUtil();

		layoutRefresh = (SmartRefreshLayout)mView.findViewById(R.id.layoutrefresh);
		// Only pull-to-refresh is used: load-more is off, and each pull reaches onRefresh, which
		// fetches again.
		layoutRefresh.setDragRate(0.6f);
		layoutRefresh.setPrimaryColorsId(R.color.colorhint);
		layoutRefresh.setEnableRefresh(true);
		layoutRefresh.setEnableLoadMore(false);
		layoutRefresh.setOnRefreshListener(this);

		mTvFriend = (TextView)mView.findViewById(R.id.myfriend);
		layoutMyFriend = (FrameLayout)mView.findViewById(R.id.layoutmyfriend);
		layoutMyFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckProve(MyFriendActivity.class);
			}
		});

		mTvTenant = (TextView)mView.findViewById(R.id.mytenant);
		layoutMyTenant = (FrameLayout)mView.findViewById(R.id.layoutmytenant);
		layoutMyTenant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckProve(ActivateReportActivity.class);
			}
		});

		mTvTeamDeal = (TextView)mView.findViewById(R.id.monthdeal);
		mTvTeamFriend = (TextView)mView.findViewById(R.id.monthfriend);
		mTvTeamTenant = (TextView)mView.findViewById(R.id.monthtenant);

		mTvPersonDeal = (TextView)mView.findViewById(R.id.persondeal);
		mTvPersonCount = (TextView)mView.findViewById(R.id.personcount);
		mTvPersonPos = (TextView)mView.findViewById(R.id.personpos);

		layoutTeamBusiness = (RelativeLayout)mView.findViewById(R.id.layoutfriend);
		layoutTeamBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckProve(TeamBusinessActivity.class);
			}
		});

		layoutPersonBusiness = (RelativeLayout)mView.findViewById(R.id.layoutperson);
		layoutPersonBusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckProve(PersonBusinessActivity.class);
			}
		});

		// dbUtil and every view that myhandler writes to are assigned above, so a fast reply
		// cannot reach a null field.
		GetData();

		return mView;
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		GetData();
	}

	/**
	 * Each call starts a new thread. The DBUtil call reports through myhandler, not through a
	 * return value.
	 */
	public void GetData() {
		new Thread(){
			@Override
			public void run() {
				dbUtil.GetBusinessData(Global.Agent, myhandler);
			}
		}.start();
	}

	private boolean prepareGetData() {
		return prepareGetData(false);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getDataFromServer() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_business;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Fetches again every time the fragment resumes, in addition to the fetch in onCreateView.
		FreshView();
	}

	public void FreshView() {
		GetData();
	}

	/**
	 * Values "1" and "4" open cls at once. "3" asks whether to verify, and "2" reports that the
	 * submitted details were rejected; both open InitProveDialog from their confirm button. Any
	 * other value only shows a notice that verification is under review.
	 */
	private void CheckProve(Class<?> cls) {
		if(Global.proveType.equals("1")) {
			startActivity(new Intent(getContext(), cls));
		} else if(Global.proveType.equals("4")) {
			startActivity(new Intent(getContext(), cls));
		} else if(Global.proveType.equals("3")){
			// setCancelable(false) and setCanceledOnTouchOutside(false) act on the dialog that
			// show() returned, so the back key and outside taps cannot close the prompt; only its
			// buttons can.
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage("是否进行实名认证？")
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					})
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							InitProveDialog();
						}
					})
					.show();				dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		} else if(Global.proveType.equals("2")){
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage("您提交的资料被拒绝请重新进行实名认证！")
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					})
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							InitProveDialog();
						}
					})
					.show();			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		} else {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setMessage("实名认证审核中，功能暂不可用！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					})
					.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
	}

	/**
	 * Builds the name and card-id form in a styled dialog. Enter stays disabled until the trimmed
	 * name is non-empty and the trimmed card id is exactly 15 or 18 characters long. Both watchers
	 * run the same test because either field may be edited last. Example: a name plus a
	 * 17-character id keeps Enter off; typing one more character switches it on and changes its
	 * background.
	 */
	public void InitProveDialog() {
		mProveDialog = new Dialog(getContext(), R.style.LoadingDialogStyle);
		View view = View.inflate(getContext(), R.layout.layoutprovename, null);
		final EditText etName = (EditText)view.findViewById(R.id.etname);
		final EditText etCardId= (EditText)view.findViewById(R.id.etcardid);
		final Button butEnter = (Button)view.findViewById(R.id.enter);
		butEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mProveDialog != null) {
					// The dialog is dismissed before submitting; the result comes back later
					// through myhandler.
					mProveDialog.dismiss();
					String sName = etName.getText().toString().trim();
					String sCardId = etCardId.getText().toString().trim();
					SaveCardInfo(sName, sCardId);
				}
			}
		});
		// setOnClickListener made it clickable; it starts off until the watchers allow it.
		butEnter.setClickable(false);
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String sName = etName.getText().toString().trim();
				String sCardId = etCardId.getText().toString().trim();
				if(sName.length() > 0 && (sCardId.length() == 15 || sCardId.length() == 18)) {
					butEnter.setBackgroundResource(R.drawable.shapecorner14);
					butEnter.setClickable(true);
				} else {
					butEnter.setBackgroundResource(R.drawable.shapecorner15);
					butEnter.setClickable(false);
				}
			}
		});
		etCardId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String sName = etName.getText().toString().trim();
				String sCardId = etCardId.getText().toString().trim();
				if(sName.length() > 0 && (sCardId.length() == 15 || sCardId.length() == 18)) {
					butEnter.setBackgroundResource(R.drawable.shapecorner14);
					butEnter.setClickable(true);
				} else {
					butEnter.setBackgroundResource(R.drawable.shapecorner15);
					butEnter.setClickable(false);
				}
			}
		});
		final TextView tvClose = (TextView)view.findViewById(R.id.close);
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mProveDialog != null) {
					mProveDialog.dismiss();
				}
			}
		});
		mProveDialog.setContentView(view);
		// Unlike the prompts, this form can be closed by the back key or an outside tap, as well
		// as by the close text.
		mProveDialog.setCancelable(true);
		mProveDialog.setCanceledOnTouchOutside(true);
		mProveDialog.show();
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		// 为获取屏幕宽、高
		WindowManager.LayoutParams lp = mProveDialog.getWindow()
				.getAttributes();
		// The width is 80% of the display width, so a 1080 px display gives 864 px; the height is
		// a fixed 280 dp converted to pixels.
		lp.width = (int) (d.getWidth() * 0.8);
		lp.height = PublicFunction.dp2px(getContext(), 280);
		mProveDialog.getWindow().setAttributes(lp);
	}

	private void SaveCardInfo(String sName, String sCardId) {
		new Thread() {
			@Override
			public void run() {
				// Runs on a new thread with Global.UserPhone, and the reply goes to myhandler.
				dbUtil.ProveName(Global.UserPhone, sName, sCardId, myhandler);
			}
		}.start();
	}

	/**
	 * Built when the fragment is constructed, so it handles messages on that thread's looper. This
	 * lets it update views with results posted from the worker threads.
	 */
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Code 4133 carries a string map whose entries fill all eight counters. Every code
				// closes the loading dialog.
				case 4133:
					Map<String, String> valueMap = (Map<String, String>) msg.obj;

					mTvFriend.setText(PublicFunction.GetMapValue0(valueMap, "agentCount"));
					mTvTenant.setText(PublicFunction.GetMapValue0(valueMap, "tenantCount"));
					mTvTeamDeal.setText(PublicFunction.GetMapValue000(valueMap, "agentDealMoney"));
					mTvTeamFriend.setText(PublicFunction.GetMapValue0(valueMap, "agentAgentCount"));
					mTvTeamTenant.setText(PublicFunction.GetMapValue0(valueMap, "agentTenantCount"));
					mTvPersonDeal.setText(PublicFunction.GetMapValue000(valueMap, "dealMoney"));
					mTvPersonCount.setText(PublicFunction.GetMapValue0(valueMap, "dealCount"));
					mTvPersonPos.setText(PublicFunction.GetMapValue0(valueMap, "posCount"));

					LoadingUtil.Dialog_close();
					layoutRefresh.finishRefresh();
					break;
				case 4134:
					LoadingUtil.Dialog_close();
					layoutRefresh.finishRefresh();
					break;
				// Code 4417 starts a new login through MainActivity's static instance.
				case 4417:
					//需要重新登陆
					MainActivity.mainActivity.login();
					LoadingUtil.Dialog_close();
					layoutRefresh.finishRefresh();
					break;
				// Code 4418 carries a message string, which is shown as a toast after the loading
				// dialog closes; this branch does not call finishRefresh.
				case 4418:
					//显示返回的提示信息
					String sMsg = (String) msg.obj;
					LoadingUtil.Dialog_close();
					PublicFunction.showToast(mContext, sMsg, true);
					break;
				default:
					LoadingUtil.Dialog_close();
					layoutRefresh.finishRefresh();
					break;
			}
		}
	};
}
