/*
 * Reads the saved phone and password and, when both are present, runs the login request on a
 * worker thread. The reply code then decides the next screen: 549 passes the reply to
 * LoginActivity.SetLoginInfo and opens MainActivity, and any other code opens LoginActivity. Both
 * branches finish this activity, so Back does not return to the start page.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Start page. Marks the app as running normally, then logs in again with the saved phone and
 * password and opens MainActivity, or opens LoginActivity when there is no saved login or it fails.
 */
public class LogoActivity extends BaseActivity {

    private DBUtil dbUtil;
    private String sPhone, sPwd;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 549:   //登录成功
                    LoginActivity.SetLoginInfo(LogoActivity.this, sPhone, sPwd, (Map<String, String>) msg.obj);
                    startActivity(new Intent(LogoActivity.this, MainActivity.class));
                    finish();
                    break;
                default:    //没有登录信息或登录失败
                    startActivity(new Intent(LogoActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);

        dbUtil = new DBUtil();
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        sPhone = settings.getString("PHONE", "");
        sPwd = settings.getString("PASSWORD", "");
        if (sPhone.isEmpty() || sPwd.isEmpty()) {
            // With no saved login, a 550 is posted after 1000 ms and reaches the default branch,
            // so the start page stays visible for about a second.
            myhandler.sendEmptyMessageDelayed(550, 1000);
            return;
        }
        new Thread() {
            public void run() {
                dbUtil.findMemUserByNameAndPwd(sPhone, sPwd, myhandler);
            }
        }.start();
    }
}
