/*
 * Collects a user's bank card details (bank name, card number, reserved phone, region and a card
 * photo) and submits them with an SMS code. On create it asks DBUtil for the saved verification
 * record, which arrives as message 785 and fills the form. Picking a photo uploads it, and the 817
 * reply fills name, number and the stored image path. The next button requests a code through
 * SendBankCode. The 4229 reply keeps ref and opens the code dialog, whose enter button calls
 * SaveBankInfo. All replies land on myhandler, which shares mProve, m_sBankFront, mRef and mCode
 * between these steps.
 */
package com.example.administrator.tsposapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.citypicker.CityPicker;
import me.leefeng.citypicker.CityPickerListener;

/**
 * Extending TakePhotoActivity makes camera and gallery results arrive in takeSuccess, takeFail and
 * takeCancel; CityPickerListener delivers the chosen region to getCity.
 */
public class BankActivity extends TakePhotoActivity implements CityPickerListener{
	/**
	 * Set to the live instance in onCreate so other screens can reach it; nothing in this class
	 * resets it.
	 */
	public static BankActivity bankActivity;
    private TakePhoto takePhoto;
    private CropOptions cropOptionsBank;
    private CompressConfig compressConfig;
	private Uri imageUri;  //调用camera的时候保存图片的对话
    private EditText mEditBankName,mEditBankNum,mEditPhone,mEditCity;
	private ImageView mImageBank;
	private TextView mTvName,mTvBack,mTvMsg;
	private Button mButEnter;
	private Dialog mSelectDialog,mCodeDialog;
    /**
     * m_sBankFront holds the server-side path of the card photo, not a local file; it is set only
     * from the 817 reply or the loaded record, and while it is empty both submit methods stop at
     * the photo check.
     */
    private String m_sBankName,m_sBankNum,m_sBankFront,m_sBankPhone,m_sCity;

    /**
     * The whole verification record; the 785 case replaces it, and both submit methods overwrite
     * the bank fields in it and send the entire map.
     */
    private Map<String,String> mProve;
	private DBUtil dbUtil;
    /**
     * When true, the next button just closes the screen and tapping the photo shows a toast
     * instead of the picker.
     */
    private boolean bCheckOut;

    private CityPicker cityPicker;

    /**
     * mRef comes from the 4229 reply and mCode mirrors the code entry box; SaveBankInfo sends both
     * together.
     */
    private String mRef,mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);

		// Created before GetProveInfo so the submit methods have a map to write into even if the
		// 785 reply never arrives.
		mProve = new HashMap<>();
		InitToolbar();
		bankActivity = this;
		dbUtil = new DBUtil();
        mCodeDialog = null;

        mRef = "";
        mCode = "";
		mTvMsg = (TextView)findViewById(R.id.reason);
		mTvMsg.setVisibility(View.GONE);

		mImageBank = (ImageView)findViewById(R.id.bankfront);
		mImageBank.setOnClickListener(mListener);

		mTvName = (TextView)findViewById(R.id.editname);
		mEditBankName = (EditText)findViewById(R.id.editbankname);
		mEditBankNum = (EditText)findViewById(R.id.editbanknum);
        mEditPhone = (EditText)findViewById(R.id.editphone);
        // Passing this as the listener routes the chosen region to getCity.
        cityPicker = new CityPicker(this, this);
        mEditCity= (EditText)findViewById(R.id.editarea);
        mEditCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.show();
                // Hides the soft keyboard the EditText tap may have raised, since the region comes
                // from the picker rather than typing.
                hideIM(v);
            }
        });

		mButEnter = (Button)findViewById(R.id.butnext);
		mButEnter.setOnClickListener(mListener);
        m_sBankName = "";
        m_sBankNum = "";
        m_sBankFront = "";
        m_sBankPhone = "";
        m_sCity = "";
        bCheckOut = false;
        mSelectDialog = null;

        takePhoto = getTakePhoto();

        // Fixes the crop box at 3:2, e.g. 300 by 200.
        cropOptionsBank = new CropOptions.Builder().setAspectX(3).setAspectY(2).setWithOwnCrop(false).create();
        // Limits compressed output to 512000 bytes and 480 pixels.
        compressConfig = new CompressConfig.Builder().setMaxSize(512000).setMaxPixel(480).create();
        takePhoto.onEnableCompress(compressConfig,false);

        // Asynchronous; the record comes back as message 785 and is applied in GetBankInfo.
        GetProveInfo();
        // Runtime permission checks exist only from API 23, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }
	}
    // 动态权限申请
    private final int mRequestCode = 100;//权限请求码
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Reset on each initPermission call so it only ever lists permissions still missing at that
     * moment.
     */
    List<String> mPermissionList = new ArrayList<>();
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // If even one permission is missing, the whole permissions array is requested in a
            // single call.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
            }
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Calling super first keeps the library's own result handling in place.
        super.takeSuccess(result);

        // Decodes the compressed file, then SaveBitmap writes it out again; the preview shows at
        // once, while m_sBankFront changes only when the 817 reply arrives.
        Bitmap bitmap = PublicFunction.GetDiskBitmap(result.getImage().getCompressPath());
        File file = PublicFunction.SaveBitmap(bitmap);

        mImageBank.setImageBitmap(bitmap);
        // Type "4" tags the upload; 817 is the success code myhandler handles.
        PostPic(Global.UserPhone,"4",file,myhandler,817,818);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Shared by the next button and the card photo, told apart by view id.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.butnext:
				SendBankCode();
				break;
			case R.id.bankfront:
                // Blocks a second photo once the form counts as submitted.
                if(bCheckOut){
                    Toast.makeText(BankActivity.this,"认证已经提交，请勿重复上传!",Toast.LENGTH_SHORT).show();
                }else {
                    showSelectDialog();
                }
                break;
			default:
				break;
			}
		}
	};
    private void showSelectDialog() {
        // Built lazily on first use and then reused, so its listeners are attached once.
        if(mSelectDialog == null) {
            initSelectDialog();
        }
        mSelectDialog.show();
    }
    /**
     * Called on every 4229 reply, so each sent code builds a new dialog and overwrites
     * mCodeDialog, closing the one still open. The countdown starts immediately because a code
     * has just been sent.
     */
    public void InitCodeDialog(){
        if (mCodeDialog!=null)
            mCodeDialog.dismiss();
        mCodeDialog = new Dialog(this, R.style.LoadingDialogStyle);
        View v = View.inflate(this, R.layout.layoutprovecode, null);
        final TextView tvSecond = (TextView) v.findViewById(R.id.second);
        tvSecond.setVisibility(View.GONE);
        final TextView tvGetCode = (TextView) v.findViewById(R.id.getcode);
        TextView tvPhone = (TextView) v.findViewById(R.id.textphone);
        tvPhone.setText(mEditPhone.getText().toString().trim());
        // 60000 ms in 1000 ms steps: the seconds label counts down about once a second for a
        // minute, after which TimeCount makes the label clickable again.
        TimeCount tc = new TimeCount(this, 60000, 1000, tvGetCode, tvSecond);
        tc.start();
        tvGetCode.setText("已经发送");
        tvGetCode.setTextColor(ContextCompat.getColor(this,R.color.backcolor));
        tvSecond.setVisibility(View.VISIBLE);
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend starts a new timer and calls SendBankCode, which revalidates the form;
                // its 4229 reply calls InitCodeDialog, which replaces this dialog.
                TimeCount tc = new TimeCount(BankActivity.this, 60000, 1000, tvGetCode, tvSecond);
                tc.start();
                tvGetCode.setText("已经发送");
                tvGetCode.setTextColor(ContextCompat.getColor(BankActivity.this,R.color.backcolor));
                tvSecond.setVisibility(View.VISIBLE);
                SendBankCode();
            }
        });
        TextView tvclose = (TextView)v.findViewById(R.id.close);
        tvclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCodeDialog!=null){
                    mCodeDialog.dismiss();
                }
            }
        });

        final Button butEnter = (Button)v.findViewById(R.id.enter);
        butEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCodeDialog!=null){
                    mCodeDialog.dismiss();
                    // Dismisses first, then submits with the current mCode and mRef.
                    SaveBankInfo();
                }
            }
        });
        // Enter stays disabled until six characters are typed.
        butEnter.setClickable(false);
        final TextView code1 = (TextView)v.findViewById(R.id.code1);
        final TextView code2 = (TextView)v.findViewById(R.id.code2);
        final TextView code3 = (TextView)v.findViewById(R.id.code3);
        final TextView code4 = (TextView)v.findViewById(R.id.code4);
        final TextView code5 = (TextView)v.findViewById(R.id.code5);
        final TextView code6 = (TextView)v.findViewById(R.id.code6);

        EditText editCode = (EditText) v.findViewById(R.id.editcode);
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // mCode gets the whole text on every change, so the value sent is always what is
                // in the box.
                String sCode = s.toString();
                mCode = sCode;
                // Each box shows one character; e.g. "123" fills boxes 1 to 3 and blanks 4 to 6,
                // so deleting clears the trailing boxes.
                StringBuffer buffer = new StringBuffer(sCode);
                String s1="";
                String s2="";
                String s3="";
                String s4="";
                String s5="";
                String s6="";
                if (buffer.length()>0){
                    s1+=buffer.charAt(0);
                }
                if (buffer.length()>1){
                    s2+=buffer.charAt(1);
                }
                if (buffer.length()>2){
                    s3+=buffer.charAt(2);
                }
                if (buffer.length()>3){
                    s4+=buffer.charAt(3);
                }
                if (buffer.length()>4){
                    s5+=buffer.charAt(4);
                }
                // A sixth character enables enter and switches its background; dropping below six
                // disables it again.
                if (buffer.length()>5){
                    s6+=buffer.charAt(5);
                    butEnter.setBackgroundResource(R.drawable.shapecorner14);
                    butEnter.setClickable(true);
                }else{
                    butEnter.setBackgroundResource(R.drawable.shapecorner15);
                    butEnter.setClickable(false);
                }

                code1.setText(s1);
                code2.setText(s2);
                code3.setText(s3);
                code4.setText(s4);
                code5.setText(s5);
                code6.setText(s6);

            }
        });

        mCodeDialog.setContentView(v);
        mCodeDialog.setCancelable(true);
        mCodeDialog.setCanceledOnTouchOutside(true);
        // Window attributes are read after show, then resized.
        mCodeDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mCodeDialog.getWindow().getAttributes();
        // 80% of the screen width, e.g. 1080 px gives 864; the height is 280 dp converted to
        // pixels.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = PublicFunction.dp2px(this,280);
        mCodeDialog.getWindow().setAttributes(lp);
    }
    /**
     * Collects the form, checks it and asks for a code; the 4229 and 4230 cases handle the
     * replies.
     */
    public void SendBankCode(){
        if (bCheckOut){
            finish();
            return;
        }
        m_sBankName = mEditBankName.getText().toString().trim();
        m_sBankNum = mEditBankNum.getText().toString().trim();
        m_sBankPhone = mEditPhone.getText().toString().trim();
        m_sCity = mEditCity.getText().toString().trim();

        // Checks run in this order and stop at the first empty field, so only one toast shows per
        // tap.
        if (m_sBankName.length()<1 || m_sBankNum.length()<1){
            Toast.makeText(BankActivity.this, "请确认开户银行和银行卡号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sBankFront.length()<1){
            Toast.makeText(BankActivity.this, "请确认银行卡照片不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sBankPhone.length()<1){
            Toast.makeText(BankActivity.this, "请确认银行预留手机号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sCity.length()<1){
            Toast.makeText(BankActivity.this, "请确认所属地区不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Writes the edited values over the loaded record so the rest of the record goes back
        // unchanged.
        mProve.put("bankId",m_sBankNum);
        mProve.put("bankName",m_sBankName);
        mProve.put("bankFront",m_sBankFront);
        mProve.put("bankPhone",m_sBankPhone);

        mProve.put("bankAddress",m_sCity);

        // Drops the server-side timestamp and rejection message so they are not sent back.
        mProve.remove("updateDate");
        mProve.remove("msg");

        dbUtil.SendBankCode(mProve,myhandler);
    }
    private void GetProveInfo(){
        dbUtil.GetProveInfo(Global.UserPhone,myhandler);
    }
	/**
	 * Sets up a transparent status bar, portrait orientation and a toolbar padded under the status
	 * bar, and wires the back label.
	 */
	public void InitToolbar(){

        PublicFunction.setAndroidNativeLightStatusBar(this, true);
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
	        // From Lollipop the window draws its own system bar background and the status bar
	        // colour is set transparent; older versions fall back to the translucent-status flag.
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            getWindow().setStatusBarColor(Color.TRANSPARENT);
	        }else{
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
	        
	        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content),BankActivity.this);
	        
	        Toolbar mToolbar = (Toolbar) findViewById(R.id.layouttoolbar);
	        int height = PublicFunction.getStatusBarHeight(this);//状态栏高度
	        // Top padding pushes toolbar content below the status bar, and the height grows by the
	        // same amount so the content keeps its size; e.g. a 56 px toolbar with a 24 px status
	        // bar becomes 80 px.
	        mToolbar.setPadding(0, height, 0, 0);
	        ViewGroup.LayoutParams para = mToolbar.getLayoutParams();
            para.height += height;
            mToolbar.setLayoutParams(para);
            mTvBack = (TextView) findViewById(R.id.tvback);
            mTvBack.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                	finish();
               }
            });

            TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

	        // When AppStatusManager reports STATUS_RECYVLE, the app restarts from LogoActivity and
	        // this screen closes.
	        if (AppStatusManager.getInstance().getAppStatus()==AppStatus.STATUS_RECYVLE) {
	        	Intent intent=new Intent(this, LogoActivity.class);  //logo
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
	        	startActivity(intent);
	            finish();
	        }
	}

    /**
     * Copies the loaded record into the form; setting m_sBankFront here lets a previously uploaded
     * photo pass the photo check without uploading again.
     */
    private void GetBankInfo(){
        mTvName.setText(PublicFunction.GetMapValue(mProve,"cardName"));
        mEditBankName.setText(PublicFunction.GetMapValue(mProve,"bankName"));
        mEditBankNum.setText(PublicFunction.GetMapValue(mProve,"bankId"));
        mEditCity.setText(PublicFunction.GetMapValue(mProve,"bankAddress"));

        m_sBankPhone = PublicFunction.GetMapValue(mProve,"bankPhone");
        mEditPhone.setText(m_sBankPhone);
        m_sBankFront = PublicFunction.GetMapValue(mProve,"bankFront");
        // An empty or malformed stored path fails to load, so the preview stays as it was.
        GetBankBitmapByUrl(m_sBankFront);
    }

    /**
     * Repeats SendBankCode's checks, then adds code and ref and calls AutoProveBank; myhandler
     * handles the 915, 916, 4231 and 4232 replies.
     */
    private void SaveBankInfo(){
        m_sBankName = mEditBankName.getText().toString().trim();
        m_sBankNum = mEditBankNum.getText().toString().trim();
        m_sBankPhone = mEditPhone.getText().toString().trim();
        m_sCity = mEditCity.getText().toString().trim();

        if (m_sBankName.length()<1 || m_sBankNum.length()<1){

            Toast.makeText(BankActivity.this, "请确认开户银行和银行卡号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sBankFront.length()<1){
            Toast.makeText(BankActivity.this, "请确认银行卡照片不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sBankPhone.length()<1){

            Toast.makeText(BankActivity.this, "请确认银行预留手机号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m_sCity.length()<1){

            Toast.makeText(BankActivity.this, "请确认所属地区不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        mProve.put("bankId",m_sBankNum);
        mProve.put("bankName",m_sBankName);
        mProve.put("bankFront",m_sBankFront);
        mProve.put("bankPhone",m_sBankPhone);

        mProve.put("bankAddress",m_sCity);

        mProve.remove("updateDate");
        mProve.remove("msg");

        // code and ref are added only here, so the code request never carries them.
        mProve.put("code",mCode);
        mProve.put("ref",mRef);

        dbUtil.AutoProveBank(mProve,myhandler);
    }
    /**
     * Created on the main thread, so every case below can touch views directly.
     */
    public Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
			switch(msg.what) {
			case 817: // 银行卡图片上传成功
                Toast.makeText(BankActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();
                // The reply is JSON whose "data" field is itself JSON holding path, card and name.
                Map<String, String> mRes = PublicFunction.JsonToMap((String) msg.obj);
                Map<String, String> mData = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mRes, "data"));
                String sPath = PublicFunction.GetMapValue(mData, "path");
                String sCard = PublicFunction.GetMapValue(mData,"card");
                String sName = PublicFunction.GetMapValue(mData,"name");

                // Overwrites whatever the user typed with the name and card number from the upload
                // reply.
                mEditBankName.setText(sName);
                mEditBankNum.setText(sCard);

                m_sBankFront = sPath;

				break;
			case 785: // 认证信息获取成功
                // Replaces the map wholesale; edits already written into the old map are lost.
                mProve = (Map<String, String>) msg.obj;
                GetBankInfo();
                break;
            case 4232: // 审核拒绝
                String sReason = (String) msg.obj;
                Toast.makeText(BankActivity.this, sReason, Toast.LENGTH_SHORT).show();
                // Shows the rejection reason persistently below the form as well as in a toast.
                mTvMsg.setText("审核拒绝原因："+sReason);
                mTvMsg.setVisibility(View.VISIBLE);
                break;
            case 915: // 提交成功
                Toast.makeText(BankActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();

                // Closes CardInfoActivity if it is still alive, then this screen, then
                // MainActivity logs in again.
                if (CardInfoActivity.cardInfoActivity!=null){
                    CardInfoActivity.cardInfoActivity.finish();
                }
                finish();
                MainActivity.mainActivity.login();

                break;
            case 4231: // 认证成功
                Toast.makeText(BankActivity.this, "认证成功！", Toast.LENGTH_SHORT).show();

                finish();
                MainActivity.mainActivity.login();

                break;
            case 4229: // 验证码已发送，保存 ref 并弹出验证码输入框
                Map<String, String> mCodeData = (Map<String, String>)msg.obj;
                mRef = PublicFunction.GetMapValue(mCodeData,"ref");
                InitCodeDialog();
                break;
            case 4230:
                String sFailMsg = (String)msg.obj;
                Toast.makeText(BankActivity.this, sFailMsg, Toast.LENGTH_SHORT).show();
                break;
            case 789:
                Map<String, String> mResult = (Map<String, String>)msg.obj;
                // Acts only on a non-empty result whose code is "0", closing CardActivity and this
                // screen.
                if (mResult.size()>0){
                    String sCode = mResult.get("code");
                    if (sCode.equals("0")){
                        CardActivity.cardactivity.finish();
                        finish();
                    }
                }
                break;
            case 916: // 提交失败
                Toast.makeText(BankActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                break;
			default:
			break;
			}
		}
	};
    /**
     * Puts phone and type into a map and hands it with the file to HttpUtils.PostFile for the
     * "uploadImage" endpoint, along with nSuc, nFail and the handler.
     */
    private void PostPic(String sPhone,String sType,File f,Handler handler,int nSuc,int nFail){
	    Map<String, String> mRes = new HashMap<>();
	    mRes.put("phone",sPhone);
	    mRes.put("type",sType);
	    dbUtil.MapToJson(mRes);
        HttpUtils.PostFile("uploadImage",mRes,f,handler,nSuc,nFail);
    }

    /**
     * Glide fetches and decodes the image off the main thread and shows it when it arrives; a
     * failed load leaves the preview as it was.
     */
    public void GetBankBitmapByUrl(String strUrl) {
        Glide.with(this).load(strUrl).into(mImageBank);
    }
	//	初始化选择弹框
	private void initSelectDialog() {
		// Bottom sheet anchored to the screen bottom with its own animation, filling the width.
		mSelectDialog = new Dialog(this, R.style.dialog_bottom_full); 
		mSelectDialog.setCanceledOnTouchOutside(true);
		mSelectDialog.setCancelable(true);
		Window window = mSelectDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);
		View mView = View.inflate(this, R.layout.layoutselect, null);
		mView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectDialog != null && mSelectDialog.isShowing()) {
					mSelectDialog.dismiss();
				}
			}
		});
		mView.findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
                // Each pick gets a fresh crop URI from GetImageCropUri before launching the camera
                // or gallery with the 3:2 crop.
                imageUri= PublicFunction.GetImageCropUri();
                takePhoto.onPickFromCaptureWithCrop(imageUri,cropOptionsBank);//调用 打开系统相机  开始拍照
            }
		});
		mView.findViewById(R.id.photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
			    imageUri = PublicFunction.GetImageCropUri();
                takePhoto.onPickFromGalleryWithCrop(imageUri,cropOptionsBank);
                //调用 系统图库
			}
		});

		window.setContentView(mView);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

    private void hideIM(View v) {
        try {
            InputMethodManager imm = (InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE));
            IBinder windowToken = v.getWindowToken();
            // A view not attached to a window has no token, so nothing is hidden.
            if (windowToken != null){
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void getCity(String city) {
        // The picked region goes into the field that SendBankCode and SaveBankInfo read.
        mEditCity.setText(city);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open city picker and only leaves the screen when none is shown.
        if (cityPicker.isShow()){
            cityPicker.close();
        }else {
            super.onBackPressed();

        }
    }
}
