/*
 * Runs phone-number sign-up in three steps. A tap on the code link validates the number, asks
 * DBUtil for a verification code and starts a 60-second countdown that locks the link. A tap on
 * the register button validates the fields and asks DBUtil to check the code. When myhandler gets
 * the code-match message, it reads the phone and password again and calls AddUserWYX. Every DBUtil
 * call is handed myhandler, so each outcome comes back as a Message whose what value picks a
 * toast, a retry or the jump to LoginActivity. The countdown, the handler and the click listener
 * all use the view fields bound in onCreate.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RegisterActivity extends BaseActivity {

    private TextView mTvCode;
    private EditText mAccount;
    private EditText mCode;
    private EditText mPwd;
    private EditText mPwdCheck;
    private Button mSureButton;
    private RelativeLayout mLoginButton;
    private TimeCount mTime;
    private ImageView mIvPwdVisibility; //密码可见
    private ImageView mIvPwdVisibility2; //密码可见
    private boolean bVisibility = false;
    private boolean bVisibility2 = false;
    /**
     * Set true when a code request starts and false when sending fails; onCreate resets it to
     * false.
     */
    boolean bGetCode;

    private DBUtil dbUtil;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it is tied to the main Looper and handleMessage may touch views directly. Any
     * what value not listed is ignored.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 295:   //注册成功
                    Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                    // A successful registration opens the login screen and finishes this one, so
                    // the back key does not return to the sign-up form.
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 296:      //注册失败
                    Toast.makeText(RegisterActivity.this, getString(R.string.register_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 4389:      //发送验证码
                    Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    break;
                case 4390:      //发送失败
                    Toast.makeText(RegisterActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    bGetCode = false;
                    // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand
                    // right after it. That makes the link clickable again with its retry text at
                    // once, instead of after the full 60 seconds.
                    mTime.cancel();
                    mTime.onFinish();
                    break;
                case 4391:      //验证码匹配OK
                    // The phone and password are read again from the fields here, not taken from
                    // what register_check validated, so edits made while the code check was
                    // pending are what get registered.
                    String sname = mAccount.getText().toString().trim();
                    String spwd = mPwd.getText().toString().trim();

                    dbUtil.AddUserWYX(sname, spwd, myhandler);
                    break;
                case 4392:      //验证码匹配Fail
                    Toast.makeText(RegisterActivity.this, "验证码验证失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    View.OnClickListener m_register_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.getcode:   //获取验证码
                    register_GetCode();
                    break;
                case R.id.btnreg:   //注册
                    register_check();
                    break;
                case R.id.layoutlogin:   //登录返回
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        bGetCode = false;

        mAccount = (EditText) findViewById(R.id.editphone);
        mCode = (EditText) findViewById(R.id.editcode);
        mPwd = (EditText) findViewById(R.id.editpwd);
        mPwdCheck = (EditText) findViewById(R.id.editpwd2);
        mTvCode = (TextView) findViewById(R.id.getcode);
        mSureButton = (Button) findViewById(R.id.btnreg);
        mLoginButton = (RelativeLayout) findViewById(R.id.layoutlogin);

        mTvCode.setOnClickListener(m_register_Listener);
        mSureButton.setOnClickListener(m_register_Listener);
        mLoginButton.setOnClickListener(m_register_Listener);

        // 60000 ms in total with 1000 ms ticks, so the link stays locked for about one minute and
        // its label updates once a second; register_GetCode restarts this one instance.
        mTime = new TimeCount(60000, 1000);// 构造CountDownTimer对象

        //对密码可见的设置
        bVisibility = false;
        mIvPwdVisibility = (ImageView) findViewById(R.id.pwdvisibility);
        mIvPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the field's transformation method change together: true shows the
                // text as typed, false masks it, and each tap flips both along with the icon.
                bVisibility = !bVisibility;
                if (bVisibility) {
                    mIvPwdVisibility.setImageResource(R.mipmap.visibility);
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIvPwdVisibility.setImageResource(R.mipmap.invisibility);
                    mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        //对密码可见的设置
        bVisibility2 = false;
        mIvPwdVisibility2 = (ImageView) findViewById(R.id.pwdvisibility2);
        mIvPwdVisibility2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, kept separate so the confirmation field is shown or masked
                // on its own.
                bVisibility2 = !bVisibility2;
                if (bVisibility2) {
                    mIvPwdVisibility2.setImageResource(R.mipmap.visibility);
                    mPwdCheck.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIvPwdVisibility2.setImageResource(R.mipmap.invisibility);
                    mPwdCheck.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dbUtil = new DBUtil();

        // Detects disk reads, disk writes and network use on this thread but only logs them
        // through penaltyLog, so a violating call still runs instead of stopping the app.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTime.cancel();     // the countdown stops with the screen
    }

    //获取验证码
    public void register_GetCode()
    {
        String accountstr = mAccount.getText().toString().trim();

        boolean bRet = isMobileNO(accountstr);

        // An invalid number returns silently, with no toast and without starting the countdown.
        if (bRet == false)
            return;

        //取得验证码
        dbUtil.GetCode(accountstr, myhandler);
        // The countdown starts as soon as the request is handed off, before any result arrives; a
        // later send-failure message cancels it.
        mTime.start();      //倒记时开始
        bGetCode = true;
    }

    //注册检查
    public void register_check()
    {
        // Only the phone format and non-empty passwords are checked; the code field is trimmed and
        // passed to CheckCode as it is.
        boolean bRet = isUserNameAndPwdValid();

        if (bRet == false)  //检查有效性
            return;

        String accountstr = mAccount.getText().toString().trim();
        String codestr = mCode.getText().toString().trim();
        String pwdstr = mPwd.getText().toString().trim();
        String pwdstr_check = mPwdCheck.getText().toString().trim();

        // Both passwords are compared after trimming, so "abc " and "abc" count as the same.
        if (!pwdstr.equals(pwdstr_check)) {
            Toast.makeText(this, getString(R.string.pwd_not_the_same), Toast.LENGTH_SHORT).show();
            return;
        }

        // The account is not created here; that waits for the code-match message in myhandler,
        // which then calls AddUserWYX.
        dbUtil.CheckCode(accountstr, codestr, myhandler);
    }

    /**
     * 验证手机号码
     * 验证成功返回true，失败返回false
     */
    public static boolean isMobileNO(String mobiles)
    {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // matches requires the whole string to fit: a 1, one digit from 3 to 9, then nine digits,
        // 11 digits in all. For example 13000000000 passes, 12000000000 fails on its second digit
        // and 1300000000 fails on length.
        return mobiles.matches("[1][3456789]\\d{9}");
    }

    /**
     * 验证账号密码有效性
     **/
    public boolean isUserNameAndPwdValid()
    {
        // Checks run in order and stop at the first failure, so only one toast shows: phone format
        // first, then the password, then the confirmation.
        if (!isMobileNO(mAccount.getText().toString().trim()))
        {
            Toast.makeText(this, getString(R.string.account_error), Toast.LENGTH_SHORT).show();
            return false;
        }else if (mPwd.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return false;
        }else if (mPwdCheck.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.pwd_check_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Drives the code link's label. While running, it keeps the link unclickable and shows the
     * seconds left; on finish it makes the link clickable again with retry text. As an inner class
     * it reaches the activity's mTvCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mTvCode.setText("重新验证");
            mTvCode.setClickable(true);
            mTvCode.setBackgroundResource(R.drawable.shapecorner6);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mTvCode.setClickable(false);
            // Integer division drops the remainder, so 59400 ms left shows as 59 seconds.
            mTvCode.setText("重新获取(" + millisUntilFinished / 1000 + "秒)");
            mTvCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.black));
            mTvCode.setBackgroundResource(R.drawable.shapecorner24);
            mTvCode.setBackgroundColor(Color.WHITE);
        }
    }
}
