/*
 * Collects a user's real-name and bank-card verification data and submits it in two requests.
 * onCreate loads any saved record on a background thread. Replies arrive as messages on myhandler,
 * which fills the form and may lock it. Tapping one of the four image slots records the slot in
 * nStatus and opens a camera/gallery chooser. The cropped, compressed result is uploaded, and the
 * upload reply stores the returned path. The next button validates the form and asks for a bank
 * SMS code. A 4229 reply saves ref and opens the code dialog, whose confirm button calls
 * SaveCardInfo with that code and ref.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Extending TakePhotoActivity is what delivers the picker results to takeSuccess, takeFail and
 * takeCancel. CityPickerListener delivers the chosen region to getCity.
 */
public class CardActivity extends TakePhotoActivity implements CityPickerListener {
    /**
     * Set to this at the end of onCreate. It holds the most recently created instance.
     */
    public static CardActivity cardactivity;

    /**
     * All three are requested together by initPermission when any one of them is missing.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.CAMERA};
    /**
     * Rebuilt on each initPermission call. It is used only to decide whether a request is needed;
     * the request itself passes the full permissions array.
     */
    List<String> mPermissionList = new ArrayList<>();

    private final int mRequestCode = 100;//权限请求码

    //实名认证
    private DBUtil dbUtil;
    private Dialog mCodeDialog;
    /**
     * Reference returned with the 4229 reply. SaveCardInfo sends it back as "ref" alongside the
     * typed code.
     */
    private String mRef;
    /**
     * Updated on every keystroke in the code dialog. SaveCardInfo sends it as "code".
     */
    private String mCode;

    //实名认证选择照片
    private Dialog mSelectDialog;
    private TakePhoto takePhoto;//拍照框架
    /**
     * 0 means no slot chosen yet. 1 is the ID front, 2 the ID back, 3 the hand-held ID photo and 4
     * the bank card. takeSuccess reads it when the picture comes back, so it must not change
     * between tapping a slot and the result arriving.
     */
    private int nStatus;//当前选择的图片类型
    private Uri imageUri;//回传图片地址

    /**
     * Server paths of the uploaded images, taken from upload replies or from the saved record. An
     * empty string means not uploaded, and both submit methods refuse to continue while any of the
     * four is empty.
     */
    private String m_sCardFront;
    private String m_sCardBack;
    private String m_sCardHand;
    private String m_sBankFront;

    /**
     * Kept as a field so the chooser can re-apply it with a different second flag before each
     * pick.
     */
    private CompressConfig compressConfig;

    private CityPicker cityPicker;

    private CropOptions cropOptionsFront;//正面
    private CropOptions cropOptionsBack;//反面
    private CropOptions cropOptionsHand;//手持
    private CropOptions cropOptionsBank;//银行卡

    /**
     * Becomes true only when the saved record's type is "0" or "1". After that, image taps just
     * show a toast, and both submit paths close the screen instead of sending.
     */
    private boolean bCheckOut;

    private ImageView mImageFront;
    private ImageView mImageBack;
    private ImageView mImagehand;
    private ImageView mImageBank;

    private EditText mEditName;
    private EditText mEditCardId;
    private EditText mEditBank;
    private EditText mEditBankId;
    private EditText mEditPhone;
    private EditText mEditArea;
    private TextView mTvMsg;

    private Button mButEnter;
    private TextView mTvBack;

    /**
     * Snapshot of the trimmed form fields, refreshed by each SendBankCode or SaveCardInfo call
     * before validation.
     */
    private String m_sName;
    private String m_sCardId;
    private String m_sBank;
    private String m_sBankId;
    private String m_sArea;

    /**
     * Builds the screen, then sets up photo cropping and compression, and asks for runtime
     * permissions on Android 6.0 and later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card);

        // Runs first. If the app was found killed, it starts the launch screen and calls finish().
        // finish() does not return from onCreate, so the setup below still runs.
        InitToolbar();

        dbUtil = new DBUtil();

        mCodeDialog = null;
        mRef = "";
        mCode = "";
        //认证照片
        m_sCardFront = "";
        m_sCardBack = "";
        m_sCardHand = "";
        m_sBankFront = "";

        mTvMsg = (TextView) findViewById(R.id.reason);
        // Hidden until a rejection reason or a pending-review notice is shown by the handler.
        mTvMsg.setVisibility(View.GONE);

        mImageFront = (ImageView) findViewById(R.id.imagefront);
        mImageFront.setOnClickListener(mListener);
        mImageBack = (ImageView) findViewById(R.id.imageback);
        mImageBack.setOnClickListener(mListener);
        mImagehand = (ImageView) findViewById(R.id.imagehand);
        mImagehand.setOnClickListener(mListener);
        mImageBank = (ImageView) findViewById(R.id.imagebank);
        mImageBank.setOnClickListener(mListener);

        mEditName = findViewById(R.id.editname);
        mEditCardId = findViewById(R.id.editcard);
        mEditBank = findViewById(R.id.editbankname);
        mEditBankId = findViewById(R.id.editbanknum);
        // The picker reports its choice through getCity. onBackPressed closes it before letting
        // Back leave the screen.
        cityPicker = new CityPicker(this, this);
        mEditArea = findViewById(R.id.editarea);
        // The area field is filled only through the picker. A tap opens the picker and dismisses
        // the soft keyboard so the keyboard does not cover it.
        mEditArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.show();
                hideIM(v);
            }
        });
        mEditPhone = findViewById(R.id.editphone);
        // Default bank phone. A saved record (message 785) replaces it with its bankPhone.
        mEditPhone.setText(Global.UserPhone);

        mButEnter = findViewById(R.id.butnext);
        mButEnter.setOnClickListener(mListener);

        // Shows a loading dialog, then fetches the saved record off the main thread. Handler cases
        // 785 and 786 close that dialog.
        GetProveInfo();
        // myhandler runs on the main thread, so its messages are handled only after onCreate
        // returns. This reset therefore cannot undo a lock set by the 785 reply.
        bCheckOut = false;//是否已经提交

        mSelectDialog = null;
        nStatus = 0;
        // Crops use a 3:2 frame for the ID front, ID back and bank card, and 2:3 for the upright
        // hand-held photo. Compression caps output at 512000 (512 * 1000) in size and 480 in
        // pixels.
        takePhoto = getTakePhoto();
        //正面裁剪
        cropOptionsFront = new CropOptions.Builder().setAspectX(3).setAspectY(2)
                .setWithOwnCrop(false).create();
        //反面裁剪
        cropOptionsBack = new CropOptions.Builder().setAspectX(3).setAspectY(2)
                .setWithOwnCrop(false).create();
        //手持宽高比2:3
        cropOptionsHand = new CropOptions.Builder().setAspectX(2).setAspectY(3)
                .setWithOwnCrop(false).create();

        //银行卡裁剪
        cropOptionsBank = new CropOptions.Builder().setAspectX(3).setAspectY(2)
                .setWithOwnCrop(false).create();

        //图片压缩配置
        compressConfig = new CompressConfig.Builder().setMaxSize(512 * 1000).setMaxPixel(480).create();
        // 开启压缩
        takePhoto.onEnableCompress(compressConfig, true);

        // Published only after every field above is initialised.
        cardactivity = this;

        // android 6.0及以上动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Earlier Android versions grant these permissions at install time, so no runtime
            // check is made there.
            initPermission();
        }
    }

    /**
     * Collects every permission not yet granted. If at least one is missing, it triggers the
     * system request dialog; the result comes back to onRequestPermissionsResult with mRequestCode
     * 100.
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }

        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Asks for all three again, including any already granted, not only those listed in
            // mPermissionList.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    //请求权限后回调的方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                }
            }
        }
    }

    /**
     * A new dialog is built on every 4229 reply. It shows the phone and starts a 60-second
     * countdown (60000 ms, one tick per 1000 ms) right away, because the code has already been
     * sent when this runs. The window is 80% of the screen width and 280 dp tall. A dialog still
     * open from an earlier code is closed first.
     */
    public void InitCodeDialog() {
        if (mCodeDialog != null)
            mCodeDialog.dismiss();
        mCodeDialog = new Dialog(this, R.style.LoadingDialogStyle);
        View v = View.inflate(this, R.layout.layoutprovecode, null);
        TextView tvSecond = (TextView) v.findViewById(R.id.second);
        tvSecond.setVisibility(View.GONE);
        TextView tvGetCode = (TextView) v.findViewById(R.id.getcode);

        TextView tvPhone = (TextView) v.findViewById(R.id.textphone);

        TimeCount time = new TimeCount(this, 60000, 1000, tvGetCode, tvSecond);
        tvPhone.setText(mEditPhone.getText().toString().trim());
        time.start();
        tvGetCode.setText("已经发送");
        tvGetCode.setTextColor(ContextCompat.getColor(this, R.color.backcolor));
        tvSecond.setVisibility(View.VISIBLE);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown and calls SendBankCode again, which re-validates the
                // form. If another 4229 message follows, InitCodeDialog replaces this dialog with
                // a new one.
                new TimeCount(CardActivity.this, 60000, 1000, tvGetCode, tvSecond).start();
                tvGetCode.setText("已经发送");
                tvGetCode.setTextColor(ContextCompat.getColor(CardActivity.this, R.color.backcolor));
                tvSecond.setVisibility(View.VISIBLE);
                SendBankCode();
            }
        });

        TextView tvClose = (TextView) v.findViewById(R.id.close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCodeDialog != null) {
                    mCodeDialog.dismiss();
                }
            }
        });

        Button butEnter = (Button) v.findViewById(R.id.enter);
        butEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCodeDialog != null) {
                    mCodeDialog.dismiss();
                    // Dismisses first so the dialog is gone before the submit request and its
                    // replies.
                    SaveCardInfo();
                }
            }
        });
        butEnter.setClickable(false);   // until six characters are typed

        final TextView tvCode1 = (TextView) v.findViewById(R.id.code1);
        final TextView tvCode2 = (TextView) v.findViewById(R.id.code2);
        final TextView tvCode3 = (TextView) v.findViewById(R.id.code3);
        final TextView tvCode4 = (TextView) v.findViewById(R.id.code4);
        final TextView tvCode5 = (TextView) v.findViewById(R.id.code5);
        final TextView tvCode6 = (TextView) v.findViewById(R.id.code6);
        EditText editcode = (EditText) v.findViewById(R.id.editcode);
        // Mirrors the hidden input into six single-character boxes and enables the confirm button
        // only once the code has six or more characters.
        editcode.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                String str = s.toString();
                                                // The full text is kept even past six characters,
                                                // though only the first six are displayed.
                                                mCode = str;
                                                String str1 = "";
                                                String str2 = "";
                                                String str3 = "";
                                                String str4 = "";
                                                String str5 = "";
                                                String str6 = "";
                                                StringBuffer sb = new StringBuffer(str);

                                                // Each box gets the character at its index or an
                                                // empty string. Typing "4821" fills boxes one to
                                                // four, clears five and six, and leaves the button
                                                // unclickable with the shapecorner15 background.
                                                if (sb.length() > 0) {
                                                    str1 += sb.charAt(0);
                                                }
                                                if (sb.length() > 1) {
                                                    str2 += sb.charAt(1);
                                                }
                                                if (sb.length() > 2) {
                                                    str3 += sb.charAt(2);
                                                }
                                                if (sb.length() > 3) {
                                                    str4 += sb.charAt(3);
                                                }
                                                if (sb.length() > 4) {
                                                    str5 += sb.charAt(4);
                                                }
                                                // Length 6 or more (index 5 exists) switches to the
                                                // shapecorner14 background and makes the button
                                                // clickable. Deleting back to five characters
                                                // reverts both.
                                                if (sb.length() > 5) {
                                                    str6 += sb.charAt(5);
                                                    butEnter.setBackgroundResource(R.drawable.shapecorner14);
                                                    butEnter.setClickable(true);
                                                } else {
                                                    butEnter.setBackgroundResource(R.drawable.shapecorner15);
                                                    butEnter.setClickable(false);
                                                }
                                                tvCode1.setText(str1);
                                                tvCode2.setText(str2);
                                                tvCode3.setText(str3);
                                                tvCode4.setText(str4);
                                                tvCode5.setText(str5);
                                                tvCode6.setText(str6);
                                            }
                                        }

        );

        mCodeDialog.setContentView(v);
        mCodeDialog.setCancelable(true);
        mCodeDialog.setCanceledOnTouchOutside(true);
        mCodeDialog.show();
        //获取对话框所在的窗体
        Window dialogWindow = mCodeDialog.getWindow();
        //获取屏幕宽、高用
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For a display 1080 pixels wide, this gives 864. The height is a fixed 280 dp converted
        // to pixels.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.height = PublicFunction.dp2px(this, 280);
        dialogWindow.setAttributes(p);
    }

    /**
     * Shared click handler. The next button starts the SMS-code step; each image slot records its
     * nStatus value and opens the chooser.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.butnext:
                    SendBankCode();
                    break;
                case R.id.imagefront:
                    // Once the record is pending or approved, the slot is not replaceable and only
                    // the toast shows.
                    if (bCheckOut) {
                        Toast.makeText(CardActivity.this, "认证已经提交，请勿重复上传!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Must be set before the chooser opens, because the chooser buttons and
                        // takeSuccess branch on it.
                        nStatus = 1;
                        showSelectDialog();
                    }
                    break;
                case R.id.imageback:
                    if (bCheckOut) {
                        Toast.makeText(CardActivity.this, "认证已经提交，请勿重复上传!", Toast.LENGTH_SHORT).show();
                    } else {
                        nStatus = 2;
                        showSelectDialog();
                    }
                    break;
                case R.id.imagehand:
                    if (bCheckOut) {
                        Toast.makeText(CardActivity.this, "认证已经提交，请勿重复上传!", Toast.LENGTH_SHORT).show();
                    } else {
                        nStatus = 3;
                        showSelectDialog();
                    }
                    break;
                case R.id.imagebank:
                    if (bCheckOut) {
                        Toast.makeText(CardActivity.this, "认证已经提交，请勿重复上传!", Toast.LENGTH_SHORT).show();
                    } else {
                        nStatus = 4;
                        showSelectDialog();
                    }
                    break;
            }
        }
    };

    //校验资料后请求发送银行卡验证码
    public void SendBankCode() {
        // A locked form cannot be resubmitted, so the button simply leaves the screen.
        if (bCheckOut) {
            finish();
            return;
        }
        m_sName = mEditName.getText().toString().trim();
        m_sCardId = mEditCardId.getText().toString().trim();
        m_sBank = mEditBank.getText().toString().trim();
        m_sBankId = mEditBankId.getText().toString().trim();
        m_sArea = mEditArea.getText().toString().trim();
        String sPhone = mEditPhone.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure with a single toast. With name
        // and ID filled but no front photo, the user sees only the front-photo message.
        if (m_sName.length() < 1 || m_sCardId.length() < 1) {
            Toast.makeText(this, "请确认姓名和身份证号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sBank.length() < 1 || m_sBankId.length() < 1) {
            Toast.makeText(this, "请确认开户行和银行卡号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sArea.length() < 1) {
            Toast.makeText(this, "请确认所属地区不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sCardFront.length() < 1) {
            Toast.makeText(this, "请确认身份证正面照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sCardBack.length() < 1) {
            Toast.makeText(this, "请确认身份证反面照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sCardHand.length() < 1) {
            Toast.makeText(this, "请确认手持身份证照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sBankFront.length() < 1) {
            Toast.makeText(this, "请确认银行卡照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (sPhone.length() < 1) {
            Toast.makeText(this, "请确认银行预留手机号不为空！", Toast.LENGTH_LONG).show();
            return;
        }

        // The account phone comes from Global.UserPhone, while bankPhone comes from the editable
        // field. The two may differ.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", Global.UserPhone);
        map.put("cardId", m_sCardId);
        map.put("cardName", m_sName);
        map.put("bankId", m_sBankId);
        map.put("bankName", m_sBank);
        map.put("cardFront", m_sCardFront);//身份证正面
        map.put("cardBack", m_sCardBack);//身份证反面
        map.put("bankFront", m_sBankFront); //银行卡正面
        map.put("cardHand", m_sCardHand);//手持身份证
        map.put("bankPhone", sPhone);//银行卡预留手机号
        map.put("bankAddress", m_sArea);//银行卡所属地区

        // Stored globally before the request is sent, whatever its outcome.
        Global.sRealName = m_sName;
        Global.sCardId = m_sCardId;

        // Requests the SMS code. No code or ref is sent at this step.
        dbUtil.SendBankCode(map, myhandler);
    }

    /**
     * Makes the status bar transparent with dark icons, pushes the toolbar below it, wires the
     * back button, and redirects to the launch screen if the app process had been killed.
     */
    public void InitToolbar() {
        //修改状态栏文字颜色
        PublicFunction.setAndroidNativeLightStatusBar(this, true);
        // Portrait is locked, so the activity is not recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 21 and later, the status bar colour is drawn as transparent. Earlier versions
        // fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Build.VERSION_CODES.LOLLIPOP,这个是21
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content), this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        // The top padding and the extra height are equal, so the title area keeps its size. A
        // 144-pixel toolbar under a 72-pixel status bar becomes 216 pixels with 72 of top padding.
        toolbar.setPadding(0, statusBarHeight, 0, 0);//使整个标题向下平移状态栏高度
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tvtitle);
        tv.setTypeface(Typeface.DEFAULT_BOLD); // 设置标题字体加粗
        //判断APP当前状态，-1表示APP被异常杀死
        if (AppStatusManager.getInstance().getAppStatus() == AppStatus.STATUS_RECYVLE) {
            //APP非正常情况下杀死进程，先跳转到启动页
            Intent intent = new Intent(CardActivity.this, LogoActivity.class);
            // Clearing the task removes every screen above the launch screen, so the app restarts
            // from there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Hides the soft keyboard for the window that holds the given view. Any error is ignored.
     */
    private void hideIM(View editText) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = editText.getWindowToken();
            // A view not yet attached to a window has no token, so there is nothing to hide.
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picker callback. The selected region string becomes the area field's text, which the submit
     * methods then validate as non-empty.
     */
    @Override
    public void getCity(String s) {
        mEditArea.setText(s);
    }

    /**
     * Back closes an open city picker first. Only a second Back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        //城市选择器显示时先关闭选择器
        if (cityPicker.isShow()) {
            cityPicker.close();
            return;
        }
        super.onBackPressed();
    }

    //获取实名认证资料
    private void GetProveInfo() {
        LoadingUtil.Loading_show(this);
        // The record fetch runs on a plain thread, and its results return through myhandler onto
        // the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                dbUtil.GetProveInfo(Global.UserPhone, myhandler);
            }
        };
        thread.start();
    }

    /**
     * Final submission, triggered from the code dialog. It repeats every check of SendBankCode and
     * adds the typed code and the ref from the 4229 reply.
     */
    private void SaveCardInfo() {
        if (bCheckOut) {
            finish();
            return;
        }
        m_sName = mEditName.getText().toString().trim();
        m_sCardId = mEditCardId.getText().toString().trim();
        m_sBank = mEditBank.getText().toString().trim();
        m_sBankId = mEditBankId.getText().toString().trim();
        m_sArea = mEditArea.getText().toString().trim();
        String sPhone = mEditPhone.getText().toString().trim();
        if (m_sName.length() < 1 || m_sCardId.length() < 1) {
            Toast.makeText(this, "请确认姓名和身份证号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sBank.length() < 1 || m_sBankId.length() < 1) {
            Toast.makeText(this, "请确认开户行和银行卡号不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sArea.length() < 1) {
            Toast.makeText(this, "请确认所属地区不为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (m_sCardFront.length() < 1) {
            Toast.makeText(this, "请确认身份证正面照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sCardBack.length() < 1) {
            Toast.makeText(this, "请确认身份证反面照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sCardHand.length() < 1) {
            Toast.makeText(this, "请确认手持身份证照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (m_sBankFront.length() < 1) {
            Toast.makeText(this, "请确认银行卡照片已上传！", Toast.LENGTH_LONG).show();
            return;
        }

        if (sPhone.length() < 1) {
            Toast.makeText(this, "请确认银行预留手机号不为空！", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", Global.UserPhone);
        map.put("cardId", m_sCardId);
        map.put("cardName", m_sName);
        map.put("bankId", m_sBankId);
        map.put("bankName", m_sBank);
        map.put("cardFront", m_sCardFront);//身份证正面
        map.put("cardBack", m_sCardBack);//身份证反面
        map.put("bankFront", m_sBankFront); //银行卡正面
        map.put("cardHand", m_sCardHand);//手持身份证
        map.put("bankPhone", sPhone);//银行卡预留手机号
        map.put("bankAddress", m_sArea);//银行卡所属地区
        // mCode is whatever was last typed in the code dialog, and mRef is from the most recent
        // 4229 reply.
        map.put("code", mCode);//银行卡发送验证码
        map.put("ref", mRef);//银行卡验证ref

        Global.sRealName = m_sName;
        Global.sCardId = m_sCardId;

        // Submits the full verification request with code and ref.
        dbUtil.AutoProve(map, myhandler);
    }

    /**
     * Sends phone and type as form values with the file. nOK and nError are passed through so each
     * slot gets its own success and failure message codes in myhandler.
     */
    private void PostPic(String phone, String type, File file, Handler handler, int nOK, int nError) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", type);
        HttpUtils.PostFile("uploadImage", map, file, handler, nOK, nError);

    }

    //上传图片选择
    private void showSelectDialog() {
        // Built once and reused. A single dialog serves all four slots because the buttons read
        // nStatus when they are clicked.
        if (mSelectDialog == null) {
            initSelectDialog();
        }
        mSelectDialog.show();
    }

    private void initSelectDialog() {
        // Bottom-anchored sheet with a slide animation. It fills the width and wraps its height.
        mSelectDialog = new Dialog(this, R.style.dialog_bottom_full);
        mSelectDialog.setCanceledOnTouchOutside(true);
        mSelectDialog.setCancelable(true);
        Window window = mSelectDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.layoutselect, null);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏对话框
                if (mSelectDialog != null && mSelectDialog.isShowing()) {
                    mSelectDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before launching the picker so it is not still showing when the picker
                // returns.
                mSelectDialog.dismiss();
                //拍照
                imageUri = PublicFunction.GetImageCropUri();
                // Re-applies the compression settings from onCreate but with the second flag
                // false, before the picker starts.
                takePhoto.onEnableCompress(compressConfig, false);
                // Each slot passes its own crop frame. With nStatus 0, no picker is launched.
                if (nStatus == 1) {
                    takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionsFront);
                } else if (nStatus == 2) {
                    takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionsBack);
                } else if (nStatus == 3) {
                    takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionsHand);
                } else if (nStatus == 4) {
                    takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionsBank);
                }
            }
        });

        view.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectDialog.dismiss();
                //图库
                imageUri = PublicFunction.GetImageCropUri();
                takePhoto.onEnableCompress(compressConfig, false);
                if (nStatus == 1) {
                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptionsFront);
                } else if (nStatus == 2) {
                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptionsBack);
                } else if (nStatus == 3) {
                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptionsHand);
                } else if (nStatus == 4) {
                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptionsBank);
                }
            }
        });

        window.setContentView(view);
        // Layout is set after the content so the width matches the parent and the height wraps the
        // buttons.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Picker success. The compressed image is decoded, re-saved to a file and uploaded for the
     * slot in nStatus, with the slot number as the type ("1" to "4").
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        // Reads the compressed path. Compression was enabled in onCreate and re-applied before
        // each pick.
        String str = result.getImage().getCompressPath();

        Bitmap bm = PublicFunction.GetDiskBitmap(str);

        File file = PublicFunction.SaveBitmap(bm);

        // Success and failure codes by slot: front 787/788, back 789/790, hand-held 791/792, bank
        // card 793/800. They match the cases in myhandler.
        if (nStatus == 1) {//身份证正面
            PostPic(Global.UserPhone, String.valueOf(nStatus), file, myhandler, 787, 788);
        } else if (nStatus == 2) {//身份证反面
            PostPic(Global.UserPhone, String.valueOf(nStatus), file, myhandler, 789, 790);
        } else if (nStatus == 3) {//手持身份证
            PostPic(Global.UserPhone, String.valueOf(nStatus), file, myhandler, 791, 792);
        } else if (nStatus == 4) {//银行卡
            PostPic(Global.UserPhone, String.valueOf(nStatus), file, myhandler, 793, 800);
        }
    }

    /**
     * No extra handling; the base class behaviour applies.
     */
    @Override
    public void takeFail(TResult result, String msg) {

        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {

        super.takeCancel();
    }

    /**
     * Glide loads the image at url off the main thread and shows it in the ID-front slot when it
     * arrives. On a failed load the slot keeps its old image.
     */
    public void GetFrontBitmapByUrl(String url) {
        Glide.with(this).load(url).into(mImageFront);
    }

    /**
     * Same as the front loader, for the ID back slot.
     */
    public void GetBackBitmapByUrl(String url) {
        Glide.with(this).load(url).into(mImageBack);
    }

    public void GetHandBitmapByUrl(String url) {
        Glide.with(this).load(url).into(mImagehand);
    }

    public void GetBankBitmapByUrl(String url) {
        Glide.with(this).load(url).into(mImageBank);
    }

    private String ChangeZfb(String sMail) {
        int nMail = sMail.indexOf("@");

        if (nMail > -1) {
            sMail = PublicFunction.GetStarString(sMail, 3, sMail.length() - nMail);
        } else if (sMail.length() == 11) {
            sMail = PublicFunction.GetStarString(sMail, 3, 4);
        }
        return sMail;
    }

    /**
     * Names of length 0 or 1 come back unchanged. Two-character names go to GetStarString with 1
     * and 0, and longer ones with 1 and 1.
     */
    private String ChangeName(String sName) {
        if (sName.length() == 2) {
            sName = PublicFunction.GetStarString(sName, 1, 0);
        } else if (sName.length() >= 3) {
            sName = PublicFunction.GetStarString(sName, 1, 1);
        }
        return sName;
    }

    /**
     * Created in a field initialiser on the main thread, so it is bound to the main looper. Every
     * case below therefore runs on the UI thread and can touch views.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Keeps the ref for SaveCardInfo, then opens a fresh code dialog whose countdown
                // starts at once.
                case 4229:
                    Map<String, String> mapData = (Map<String, String>) msg.obj;
                    mRef = PublicFunction.GetMapValue(mapData, "ref");
                    Toast.makeText(CardActivity.this, "验证码发送成功！验证码10分钟内有效，不会重复发送。", Toast.LENGTH_SHORT).show();
                    InitCodeDialog();
                    break;
                // Shows the text carried in the message as is.
                case 4230:
                    String sMsg = (String) msg.obj;
                    Toast.makeText(CardActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    break;
                // On a pass, closes this screen and runs MainActivity's login through its static
                // instance.
                case 4231:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    Toast.makeText(CardActivity.this, "通过认证！", Toast.LENGTH_SHORT).show();
                    CardActivity.this.finish();
                    MainActivity.mainActivity.login();
                    break;
                // Shows the carried text both as a toast and as the persistent reason line.
                case 4232:
                    sMsg = (String) msg.obj;
                    Toast.makeText(CardActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    mTvMsg.setText("审核拒绝原因：" + sMsg);
                    mTvMsg.setVisibility(View.VISIBLE);
                    break;
                // Saved verification record. It fills every field and the four image paths, then
                // uses type to choose between rejected, pending and approved.
                case 785://实名认证资料
                    map = (Map<String, String>) msg.obj;
                    String cardName = PublicFunction.GetMapValue(map, "cardName");
                    String cardId = PublicFunction.GetMapValue(map, "cardId");
                    String bankFront = PublicFunction.GetMapValue(map, "bankFront");
                    String cardBack = PublicFunction.GetMapValue(map, "cardBack");
                    String bankAddress = PublicFunction.GetMapValue(map, "bankAddress");
                    String bankName = PublicFunction.GetMapValue(map, "bankName");
                    String type = PublicFunction.GetMapValue(map, "type");
                    String cardFront = PublicFunction.GetMapValue(map, "cardFront");
                    String cardHand = PublicFunction.GetMapValue(map, "cardHand");
                    String bankId = PublicFunction.GetMapValue(map, "bankId");
                    String bankPhone = PublicFunction.GetMapValue(map, "bankPhone");
                    // Any exception while filling the form stops the rest of this block silently.
                    // The loading dialog is closed after the catch so it is dismissed either way.
                    try {
                        Global.sRealName = cardName;
                        Global.sCardId = cardId;
                        String sCardName = "";
                        String sCardId = "";
                        // Masked copies are computed here but shown only for pending or approved
                        // records. The ID uses GetStarString with 6 and 4.
                        if (Global.sRealName.length() > 0) {
                            sCardName = ChangeName(Global.sRealName);
                        }
                        if (Global.sCardId.length() > 0) {
                            sCardId = PublicFunction.GetStarString(Global.sCardId, 6, 4);
                        }
                        // Unmasked values go in first. The pending and approved branches overwrite
                        // name and ID with the masked copies.
                        mEditCardId.setText(cardId);
                        mEditName.setText(cardName);
                        mEditArea.setText(bankAddress);
                        mEditBankId.setText(bankId);
                        mEditBank.setText(bankName);
                        mEditPhone.setText(bankPhone);

                        // Filling these paths counts the images as uploaded, so a rejected record
                        // can be resubmitted without uploading again.
                        m_sCardFront = cardFront;
                        m_sCardBack = cardBack;
                        m_sCardHand = cardHand;
                        m_sBankFront = bankFront;

                        // Only non-empty paths are loaded; a slot with no path keeps its
                        // placeholder.
                        if (m_sCardFront.length() > 0) {
                            GetFrontBitmapByUrl(m_sCardFront);
                        }
                        if (m_sCardBack.length() > 0) {
                            GetBackBitmapByUrl(m_sCardBack);
                        }
                        if (m_sCardHand.length() > 0) {
                            GetHandBitmapByUrl(m_sCardHand);
                        }
                        if (m_sBankFront.length() > 0) {
                            GetBankBitmapByUrl(m_sBankFront);
                        }
                        // "2" means rejected: the form stays editable and the reason is shown. "0"
                        // is pending and "1" approved; both lock the form, mask name and ID, and
                        // hide the next button. Any other value leaves the form editable.
                        if (type.equals("2")) {
                            String sReason = PublicFunction.GetMapValue(map, "msg");
                            mTvMsg.setText("审核拒绝原因：" + sReason);
                            mTvMsg.setVisibility(View.VISIBLE);
                        } else if (type.equals("0")) {
                            Toast.makeText(CardActivity.this, "您提交的信息正在审核中", Toast.LENGTH_LONG).show();
                            bCheckOut = true;
                            mEditCardId.setFocusable(false);
                            mEditName.setFocusable(false);
                            mEditCardId.setText(sCardId);
                            mEditName.setText(sCardName);
                            mTvMsg.setText("您提交的信息正在审核中");
                            mTvMsg.setVisibility(View.VISIBLE);
                            mButEnter.setVisibility(View.GONE);
                        } else if (type.equals("1")) {
                            Toast.makeText(CardActivity.this, "您提交的信息已通过审核", Toast.LENGTH_LONG).show();
                            bCheckOut = true;
                            mEditCardId.setFocusable(false);
                            mEditName.setFocusable(false);
                            mEditCardId.setText(sCardId);
                            mEditName.setText(sCardName);
                            mButEnter.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                    // Closes the loading dialog opened by GetProveInfo.
                    LoadingUtil.Dialog_close();
                    break;
                // Failure reply for the record fetch. It only closes the loading dialog, and the
                // form stays empty and editable.
                case 786://实名认证资料
                    LoadingUtil.Dialog_close();
                    break;
                // ID-front upload succeeded. The reply also fills the name and ID fields.
                case 787://上传身份证正面成功
                    Toast.makeText(CardActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();
                    String str = (String) msg.obj;
                    // The reply is parsed twice: its "data" value is itself a JSON string holding
                    // name, path and card.
                    map = PublicFunction.JsonToMap(str);
                    String data = PublicFunction.GetMapValue(map, "data");
                    Map<String, String> map1 = PublicFunction.JsonToMap(data);
                    String sFrontName = PublicFunction.GetMapValue(map1, "name");
                    String pathUrl = PublicFunction.GetMapValue(map1, "path");
                    String sFrontCardId = PublicFunction.GetMapValue(map1, "card");
                    // Overwrites whatever the user typed in name and ID with the values from the
                    // reply.
                    mEditName.setText(sFrontName);
                    mEditCardId.setText(sFrontCardId);
                    m_sCardFront = pathUrl;
                    GetFrontBitmapByUrl(m_sCardFront);
                    break;
                case 788://上传身份证正面失败
                    Toast.makeText(CardActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                // ID-back upload succeeded. Only the stored path and the preview change.
                case 789://上传身份证反面成功
                    Toast.makeText(CardActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();

                    str = (String) msg.obj;
                    map = PublicFunction.JsonToMap(str);
                    data = PublicFunction.GetMapValue(map, "data");
                    map1 = PublicFunction.JsonToMap(data);
                    pathUrl = PublicFunction.GetMapValue(map1, "path");
                    m_sCardBack = pathUrl;
                    GetBackBitmapByUrl(m_sCardBack);
                    break;
                case 790://上传身份证反面失败
                    Toast.makeText(CardActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Hand-held photo uploaded. Only the stored path and the preview change.
                case 791://上传手持身份证成功
                    Toast.makeText(CardActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();

                    str = (String) msg.obj;
                    map = PublicFunction.JsonToMap(str);
                    data = PublicFunction.GetMapValue(map, "data");
                    map1 = PublicFunction.JsonToMap(data);
                    pathUrl = PublicFunction.GetMapValue(map1, "path");
                    m_sCardHand = pathUrl;
                    GetHandBitmapByUrl(m_sCardHand);
                    break;
                case 792://上传手持身份证失败
                    Toast.makeText(CardActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Bank-card upload succeeded. The reply's name and card values fill the bank name
                // and bank number fields.
                case 793://上传银行卡成功
                    Toast.makeText(CardActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();

                    str = (String) msg.obj;
                    map = PublicFunction.JsonToMap(str);
                    data = PublicFunction.GetMapValue(map, "data");
                    map1 = PublicFunction.JsonToMap(data);
                    pathUrl = PublicFunction.GetMapValue(map1, "path");
                    String sCard = PublicFunction.GetMapValue(map1, "card");
                    String sName = PublicFunction.GetMapValue(map1, "name");

                    mEditBank.setText(sName);
                    mEditBankId.setText(sCard);
                    m_sBankFront = pathUrl;
                    GetBankBitmapByUrl(m_sBankFront);
                    break;
                case 800://上传银行卡失败
                    Toast.makeText(CardActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Hides the next button and runs MainActivity's login. Unlike case 4231, this
                // screen stays open.
                case 915:
                    Toast.makeText(CardActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();

                    mButEnter.setVisibility(View.GONE);
                    MainActivity.mainActivity.login();
                    break;
                // Only a toast. The form and the button remain available for another attempt.
                case 916:
                    Toast.makeText(CardActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
