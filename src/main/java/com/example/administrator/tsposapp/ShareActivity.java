/*
 * Shows the agent's invite details and shares them to WeChat. onCreate asks DBUtil on a worker
 * thread for the promotion map of Global.Agent and hands it myhandler. The handler keeps the reply
 * map in mPromote and fills in the name, the referral code and a QR image of the map's url. The
 * bottom share sheet is built on the first tap of the share button and reused after that. Its two
 * rows call share with WXShare.WECHAT_SHARE_TYPE_FRENDS or WECHAT_SHARE_TYPE_TALK, and share reads
 * the same mPromote to build the webpage.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

//邀请伙伴：推广信息的二维码，分享到微信
public class ShareActivity extends BaseActivity {
    private TextView mTvName, mTvTcode;
    private ImageView mIvQrcode;
    private Dialog mShareDialog;
    /**
     * Starts as an empty map rather than null, so lookups made before the reply arrives never hit
     * a null map. The reply replaces it as a whole.
     */
    private Map<String, String> mPromote = new HashMap<>();

    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        InitToolbar();
        dbUtil = new DBUtil();

        mTvName = (TextView) findViewById(R.id.name);
        mTvTcode = (TextView) findViewById(R.id.tcode);
        mIvQrcode = (ImageView) findViewById(R.id.qrcode);
        findViewById(R.id.tvshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once, on the first tap; later taps show the same dialog with the same
                // listeners.
                if (mShareDialog == null)
                    initShareDialog();
                mShareDialog.show();
            }
        });

        // myhandler closes this dialog on whatever message comes back, so it stays up until DBUtil
        // replies.
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetPromoteInfo(Global.Agent, myhandler);
            }
        }.start();
    }

    /**
     * Created on the main thread, so replies are handled there and may touch the views that the
     * worker thread must not.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 4419:
                    mPromote = (Map<String, String>) msg.obj;
                    mTvName.setText(PublicFunction.GetMapValue(mPromote, "agentName"));
                    mTvTcode.setText("推荐码：" + PublicFunction.GetMapValue(mPromote, "tcode"));
                    // Encodes the url from the reply into a 600 by 600 pixel QR bitmap.
                    mIvQrcode.setImageBitmap(ZXingUtils.createQRImage(PublicFunction.GetMapValue(mPromote, "url"), 600, 600));
                    break;
                case 4420:
                    Toast.makeText(ShareActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void share(int nType) {
        // Closes the sheet first, then builds a webpage share. It uses the app name in the title,
        // the referral code as the description, the promotion url as the link and R.mipmap.main as
        // the image. nType picks the WeChat target.
        mShareDialog.dismiss();
        WXShare wxShare = WXShare.getInstance(this);
        wxShare.shareByWebchat(wxShare.getShareContentWebpag("邀请您加入" + getString(R.string.app_name),
                "推荐码：" + PublicFunction.GetMapValue(mPromote, "tcode"), PublicFunction.GetMapValue(mPromote, "url"), R.mipmap.main), nType);
    }

    private void initShareDialog() {
        // Uses a full-width bottom style; a tap outside or the back key cancels it.
        mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View inflate = View.inflate(this, R.layout.layoutshare, null);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.sharefriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(WXShare.WECHAT_SHARE_TYPE_FRENDS);
            }
        });
        inflate.findViewById(R.id.sharewet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(WXShare.WECHAT_SHARE_TYPE_TALK);
            }
        });
        window.setContentView(inflate);
        // Called after setContentView, so the sheet spans the screen width and is only as tall as
        // its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
