/*
 * Shows the payment image for the order in the static sOrderNo and lets the user approve or reject
 * it. Each request runs on a new thread, posts type, method, flag and data to app/entrance, and
 * checks the reply's code, where "0" means success. Results return to myhandler as 531/532 for the
 * image and 529/530 for the decision, so Glide, toasts and finish run on the UI thread. sOrderNo
 * must be set before the screen starts.
 */
package com.example.administrator.tsposapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class AuditingActivity extends BaseActivity {
    /**
     * Read directly by both requests on their worker threads at send time.
     */
    public static String sOrderNo = "";
    private ImageView ivPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditing);
        InitToolbar();

        ivPic = (ImageView) findViewById(R.id.pic);

        // Reject sends status "0" and approve sends "1". Each tap starts its own request.
        TextView tvNo = (TextView)findViewById(R.id.buttonno);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拒绝
                SendAudi("0");
            }
        });

        TextView tvYes = (TextView)findViewById(R.id.buttonyes);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //同意
                SendAudi("1");
            }
        });

        GetPic();
    }


    //发送审核
    private void SendAudi(final String sRes) {
        // Sends from a worker thread, and the outcome comes back through myhandler.
        new Thread() {
            @Override
            public void run() {
                SendAuditing(sRes);
            }
        }.start();
    }

    //提交审核结果
    private void SendAuditing(String sRes) {
        // The decision is nested under "data" beside the fixed routing fields, and
        // Global.CurCompanyType is read at send time.
        Map<String, String> mapData = new HashMap<>();
        mapData.put("orderNo", sOrderNo);
        mapData.put("status", sRes);

        Map<String, Object> mapPost = new HashMap<>();
        mapPost.put("type", Global.CurCompanyType);
        mapPost.put("method", "auditOrder");
        mapPost.put("flag", "android");
        mapPost.put("data", mapData);

        Map<String, String> mapRes = PublicFunction.JsonToMap(HttpUtils.Post(mapPost, "app/entrance"));
        String sCode = PublicFunction.GetMapValue(mapRes, "code");
        String sMsg = PublicFunction.GetMapValue(mapRes, "msg");

        Message msg = new Message();
        // Any code other than "0" is a failure and carries only the server message. On success the
        // whole reply map is sent, though case 529 does not read it.
        if (sCode.equals("0")) {
            msg.what = 529;
            msg.obj = mapRes;
        } else {
            msg.what = 530;
            msg.obj = sMsg;
        }
        // The message is posted rather than handled here because this runs on a worker thread and
        // the handler touches views.
        myhandler.sendMessage(msg);
    }

    //获取审核图片
    private void GetPic() {
        new Thread() {
            @Override
            public void run() {
                GetAuditingPic();
            }
        }.start();
    }

    //获取审核图片
    private void GetAuditingPic() {
        // Uses the same envelope as the audit request, with method getPayImage and only the order
        // number in data.
        Map<String, String> mapData = new HashMap<>();
        mapData.put("orderNo", sOrderNo);

        Map<String, Object> mapPost = new HashMap<>();
        mapPost.put("type", Global.CurCompanyType);
        mapPost.put("method", "getPayImage");
        mapPost.put("flag", "android");
        mapPost.put("data", mapData);

        Map<String, String> mapRes = PublicFunction.JsonToMap(HttpUtils.Post(mapPost, "app/entrance"));
        String sCode = PublicFunction.GetMapValue(mapRes, "code");
        String sMsg = PublicFunction.GetMapValue(mapRes, "msg");

        Message msg = new Message();
        if (sCode.equals("0")) {
            msg.what = 531;
            msg.obj = mapRes;
        } else {
            msg.what = 532;
            msg.obj = sMsg;
        }
        myhandler.sendMessage(msg);
    }


    /**
     * Created on the main thread, so every case below runs on the UI thread.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 531:
                    //成功
                    Map<String, String> mapDataAudiPic = (Map<String, String>) msg.obj;
                    // The reply's data value goes straight to Glide as a string, and Glide loads
                    // it into ivPic.
                    String sPic = PublicFunction.GetMapValue(mapDataAudiPic, "data");
                    //展示图片
                    Glide.with(AuditingActivity.this).load(sPic).into(ivPic);
                    break;
                case 532:
                    //失败
                    String msgAuditingPic = (String) msg.obj;
                    // When the server message is empty, no toast appears and the failure is
                    // silent.
                    if (!msgAuditingPic.isEmpty())
                        Toast.makeText(AuditingActivity.this, msgAuditingPic, Toast.LENGTH_SHORT).show();
                    break;
                case 529:
                    //成功
                    // Closes only after the server accepts the decision. On failure the screen
                    // stays open for another try.
                    finish();
                    break;
                case 530:
                    //失败
                    String msgAuditing = (String) msg.obj;
                    // An empty message shows nothing here as well, and the screen stays open.
                    if (!msgAuditing.isEmpty())
                        Toast.makeText(AuditingActivity.this, msgAuditing, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Applies the same status-bar stretch as the agent screen, with top padding and added height
     * both equal to the status bar height. The only change to the title is that it is made bold.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        //状态栏高度
        int nStatusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, nStatusHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = params.height + nStatusHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //标题-粗体
        TextView textViewTitle = (TextView) findViewById(R.id.tvtitle);
        textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
