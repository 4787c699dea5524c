/*
 * Shows one message's title, time and text, and marks it read as soon as it opens. The chosen
 * message arrives through the static mapInfo, read once in onCreate, and its "id" goes to
 * DBUtil.UpdateMessageStatus on a worker thread. When myhandler gets 4407, it asks the message
 * list and the profile screen, where they exist, to reload.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MessageInfoActivity extends BaseActivity {
    /**
     * Must be filled before this activity starts; the keys read are "title", "createTime",
     * "message" and "id".
     */
    public static Map<String, String> mapInfo = new HashMap<String, String>();

    private TextView mTvTitle,mTvMessage;
    private TextView mTvDatetime;

    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);

        InitToolbar();

        dbUtil = new DBUtil();

        mTvTitle = (TextView)findViewById(R.id.title);
        mTvDatetime = (TextView)findViewById(R.id.datetime);
        mTvMessage = (TextView)findViewById(R.id.message);
        mTvTitle.setText(PublicFunction.GetMapValue(mapInfo,"title"));
        mTvDatetime.setText(PublicFunction.GetMapValue(mapInfo,"createTime"));
        // The eight leading spaces indent the first line of the body text.
        mTvMessage.setText("        " + PublicFunction.GetMapValue(mapInfo,"message"));

        UpdateStatus(PublicFunction.GetMapValue(mapInfo,"id"));
    }

    //更新状态
    private void UpdateStatus(final String sMessageId){
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                dbUtil.UpdateMessageStatus(sMessageId, myhandler);
            }
        }.start();// 开始线程
    }

    public void InitToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        //获取系统状态栏高度
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        //修改系统状态栏参数
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += statusBarHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Every code closes the loading dialog; only 4407 also refreshes the other screens, each
     * behind a null check because either static reference may not be set.
     */
    public Handler myhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4407://修改消息状态
                    if (MessageActivity.messageActivity != null) {
                        MessageActivity.messageActivity.GetMessage();
                    }
                    if (MineFragment.minefragment != null) {//刷新个人中心的未读数量
                        MineFragment.minefragment.GetMessage();
                    }

                    LoadingUtil.Dialog_close();
                    break;
                default:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
}
