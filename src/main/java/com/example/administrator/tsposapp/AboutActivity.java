/*
 * Shows the app version fetched from the server and opens the user and privacy agreements.
 * onCreate starts a background thread that calls DBUtil.GetVersion with myhandler. The handler
 * then writes "V" plus the map's version value on code 1025, or shows a failure toast on code
 * 1026. Each agreement row hands its type number to WebViewActivity through that class's static
 * nType just before starting it.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * 关于我们: the app's version from the server and the two agreements.
 */
public class AboutActivity extends BaseActivity {

    private TextView mTvVersion;

    private DBUtil dbUtil;

    /**
     * Created with the activity on the main thread, so replies posted from the worker thread are
     * handled there, where touching mTvVersion is allowed.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1025:  //版本信息
                    mTvVersion.setText("V" + PublicFunction.GetMapValue((Map<String, String>) msg.obj, "version"));
                    break;
                case 1026:
                    PublicFunction.showToast(AboutActivity.this, "版本信息获取失败！", true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        InitToolbar();
        mTvVersion = (TextView) findViewById(R.id.tvversion);
        SetAgreement(R.id.layoutuser, 6);
        SetAgreement(R.id.layoutprivacy, 7);

        dbUtil = new DBUtil();
        new Thread() {
            public void run() {
                dbUtil.GetVersion("android", myhandler);
            }
        }.start();
    }

    /**
     * nType is final so the listener can capture it; the static field is written on every click,
     * so the row tapped last decides which page opens.
     */
    private void SetAgreement(int id, final int nType) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebViewActivity.nType = nType;
                startActivity(new Intent(AboutActivity.this, WebViewActivity.class));
            }
        });
    }
}
