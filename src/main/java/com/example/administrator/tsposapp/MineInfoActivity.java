/*
 * Shows the signed-in user's profile by copying the name, phone, tcode and header picture from
 * Global fields into the views once, in onCreate, so later changes to those fields appear only
 * when the screen is created again. Tapping the invite row opens ShareActivity, and tapping the
 * picture row opens ImagePickActivity only when Global.proveType allows it. InitToolbar is called
 * right after setContentView because it looks up the toolbar and back text inside the inflated
 * layout.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MineInfoActivity extends BaseActivity {
    private DBUtil dbUtil;

    private TextView mTvBack;
    private TextView mTvUserName;
    private TextView mTvPhone;
    private TextView mTvTcode;
    private ImageView mIvUserPic;
    private RelativeLayout layoutInvite;
    private RelativeLayout layoutPic;

    /**
     * A Handler built with no Looper argument binds to the thread creating it, which for an
     * activity field is the main thread, so the toast may be shown from here; only what == 309 has
     * an effect and every other code is ignored.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 309) {
                Toast.makeText(MineInfoActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
        InitToolbar();

        dbUtil = new DBUtil();

        mTvUserName = this.findViewById(R.id.provename);
        mTvUserName.setText(Global.sUserName);
        mTvPhone = this.findViewById(R.id.phone);
        mTvPhone.setText(Global.UserPhone);
        mTvTcode = this.findViewById(R.id.tcode);
        mTvTcode.setText(Global.tcode);

        layoutInvite = findViewById(R.id.layoutinvite);
        layoutInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MineInfoActivity.this, ShareActivity.class);
                startActivity(intent);
            }
        });


        mIvUserPic = this.findViewById(R.id.userpic);
        // With an empty userHeaderImage the view keeps the picture set in the layout. Otherwise
        // Picasso fetches the bitmap off the main thread and crops it to a circle before it is shown.
        if(!Global.userHeaderImage.isEmpty()){
            Picasso.with(this).load(Global.userHeaderImage).transform(new CircleTransform()).into(mIvUserPic);
        }

        layoutPic = findViewById(R.id.layoutpic);
        layoutPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only proveType "1" or "4" leads to the image picker; any other value, including
                // an empty string, shows a toast instead and stays on this screen.
                if(Global.proveType.equals("1") || Global.proveType.equals("4")) {
                    Intent intent = new Intent(MineInfoActivity.this, ImagePickActivity.class);
                    startActivity(intent);
                } else {
                    PublicFunction.showToast(MineInfoActivity.this, "请先进行实名认证", true);
                }
            }
        });


    }

    /**
     * The toolbar is drawn under the status bar by growing its height by the status bar height and
     * pushing its content down by the same padding: a 56 px toolbar with a 24 px status bar
     * becomes 80 px tall with its content in the bottom 56 px.
     */
    public void InitToolbar() {
        Toolbar toolbar = this.findViewById(R.id.layouttoolbar);
        int statusheight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusheight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = params.height + statusheight;
        toolbar.setLayoutParams(params);
        this.setSupportActionBar(toolbar);
        mTvBack = this.findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
