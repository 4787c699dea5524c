package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * 在线客服: the agent's own contact is the superior agent (GetParentInfo); a tap on the phone dials it.
 */
public class ChatActivity extends BaseActivity {

    private TextView mTvName, mTvTcode, mTvPhone;
    private String sPhone = "";

    private DBUtil dbUtil;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 4387:  //上级信息
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    sPhone = PublicFunction.GetMapValue(map, "phone");
                    mTvName.setText(PublicFunction.GetMapValue(map, "agentName"));
                    mTvTcode.setText(PublicFunction.GetMapValue(map, "tcode"));
                    mTvPhone.setText(sPhone);
                    break;
                case 4388:
                    PublicFunction.showToast(ChatActivity.this, (String) msg.obj, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        InitToolbar();
        mTvName = (TextView) findViewById(R.id.parentname);
        mTvTcode = (TextView) findViewById(R.id.parenttcode);
        mTvPhone = (TextView) findViewById(R.id.parentphone);
        findViewById(R.id.layoutphone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!sPhone.isEmpty())
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhone)));
            }
        });

        dbUtil = new DBUtil();
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetParentInfo(Global.Agent, myhandler);
            }
        }.start();
    }
}
