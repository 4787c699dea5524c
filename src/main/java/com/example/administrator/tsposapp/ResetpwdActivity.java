/*
 * Lets the user set a new password. The confirm button checks that both fields are filled and
 * equal, then sends Global.UserPhone with the new password through DBUtil.AddUserWYX, passing
 * myhandler for the result. On what 295 the handler closes the screen and stores the new password
 * in Global.UserPwd and in the "userInfo" preferences; any other message shows a failure toast.
 */
package com.example.administrator.tsposapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ResetpwdActivity extends BaseActivity {

    private EditText mPwd_new;
    private EditText mPwdCheck;
    private Button mSureButton;
    private TextView mTvBack;

    private DBUtil dbUtil;

    /**
     * Created on the main thread with the no-argument constructor, so results are handled on the
     * UI thread; every what value other than 295 counts as failure.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 295:   //重置成功
                    // finish only requests that the activity close, so the field read on the
                    // following line is still available.
                    finish();
                    Global.UserPwd = mPwd_new.getText().toString().trim();
                    SharedPreferences settings_Global = getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor ed = settings_Global.edit();
                    ed.putString("PASSWORD", Global.UserPwd);    //密码保存
                    // commit writes synchronously and returns after the value is saved, keeping
                    // the stored PASSWORD in step with Global.UserPwd.
                    ed.commit();
                    Toast.makeText(ResetpwdActivity.this, getString(R.string.resetpwd_success), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(ResetpwdActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    View.OnClickListener m_resetpwd_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.butenter:   //修改密码
                    resetpwd_check();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);

        InitToolbar();

        mPwd_new = (EditText) findViewById(R.id.editpwd);
        mPwdCheck = (EditText) findViewById(R.id.editpwd2);
        mSureButton = (Button) findViewById(R.id.butenter);

        mSureButton.setOnClickListener(m_resetpwd_Listener);

        dbUtil = new DBUtil();

        // Only logs disk and network use on this thread; the calls themselves still go through.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
    }

    //重置检查
    public void resetpwd_check()
    {
        boolean bRet = isUserNameAndPwdValid();

        if (bRet == false)  //检查有效性
            return;

        // Both fields are trimmed before comparison and before sending, so spaces at either end
        // never become part of the new password. The phone number sent with it comes from
        // Global.UserPhone, not from an input on this screen.
        String pwdstr = mPwd_new.getText().toString().trim();
        String pwdstr_check = mPwdCheck.getText().toString().trim();

        if (!pwdstr.equals(pwdstr_check)) {
            Toast.makeText(this, getString(R.string.pwd_not_the_same), Toast.LENGTH_SHORT).show();
            return;
        }

        //修改密码操作
        dbUtil.AddUserWYX(Global.UserPhone, pwdstr, myhandler);
    }

    /**
     * 验证账号密码有效性
     **/
    public boolean isUserNameAndPwdValid()
    {
        if (mPwd_new.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.pwd_new_empty), Toast.LENGTH_SHORT).show();
            return false;
        }else if (mPwdCheck.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, getString(R.string.pwd_check_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /*
     * 重写设置ToolBar的基类函数
     */
    public void InitToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        int statusBarHeight = PublicFunction.getStatusBarHeight(this);

        // The toolbar is padded down by the status bar height and grown by the same amount, so its
        // content sits below the status bar. For example, a 168 px toolbar under a 72 px status
        // bar becomes 240 px with 72 px of top padding. The sum relies on layoutParams.height
        // being a fixed pixel value.
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = layoutParams.height + statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        this.setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
