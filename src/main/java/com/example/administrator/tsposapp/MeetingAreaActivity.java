/*
 * Shows up to five meeting-service pictures and opens a tapped one full screen. onCreate wires
 * five image views and the back button, then GetData shows a loading dialog and asks DBUtil on a
 * worker thread for the list, passing myhandler so the reply comes back on the main thread. The
 * handler stores the list in listImage, and FreshView reveals one view per entry, loading each
 * entry's "img" URL. A tap on the view for index i reads entry i's "href" and hands that bitmap to
 * PictureActivity through its static fields.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//会场服务
public class MeetingAreaActivity extends BaseActivity{
    /**
     * The five tappable views map in order to listImage indices 0 to 4; mIvNoData is the
     * empty-state image, hidden until a load returns no entries.
     */
    private ImageView mIvA,mIvB,mIvC,mIvD,mIvE,mIvNoData;
    /**
     * Each map is one picture read by key: "img" for the thumbnail drawn in FreshView and "href"
     * for the image opened on tap. The handler replaces the whole list rather than appending to
     * it.
     */
    List<Map<String, String>> listImage;

    private DBUtil dbUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_area);

        InitToolbar();
        mIvNoData=(ImageView)findViewById(R.id.ivnodata);
        mIvNoData.setVisibility(View.GONE);
        mIvA=(ImageView)findViewById(R.id.meetinga);
        mIvA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listImage is created later in onCreate, but taps only arrive after onCreate
                // returns, so it exists here; an empty list means nothing has loaded or there are
                // no pictures.
                if(listImage.isEmpty()){
                    return;
                }
                try {
                    // PictureActivity reads the image from static fields, so both must be set
                    // before startActivity. If fetching or decoding throws, the catch drops it and
                    // no screen opens.
                    PictureActivity.mBitmap = PublicFunction.GetUrlBitmap(PublicFunction.GetMapValue(listImage.get(0),"href"));
                    PictureActivity.nType = 5;//5会场服务图片
                    Intent info = new Intent(MeetingAreaActivity.this, PictureActivity.class);
                    startActivity(info);
                }
                catch (Exception ex){
                }
            }
        });
        mIvB=(ImageView)findViewById(R.id.meetingb);
        mIvB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the first view, one index further on: size<2 keeps get(1) in
                // range, and so on up to size<5 for get(4).
                if(listImage.size()<2){
                    return;
                }
                try {
                    PictureActivity.mBitmap = PublicFunction.GetUrlBitmap(PublicFunction.GetMapValue(listImage.get(1),"href"));
                    PictureActivity.nType = 5;//5会场服务图片
                    Intent info = new Intent(MeetingAreaActivity.this, PictureActivity.class);
                    startActivity(info);
                }
                catch (Exception ex){
                }
            }
        });
        mIvC=(ImageView)findViewById(R.id.meetingc);
        mIvC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listImage.size()<3){
                    return;
                }
                try {
                    PictureActivity.mBitmap = PublicFunction.GetUrlBitmap(PublicFunction.GetMapValue(listImage.get(2),"href"));
                    PictureActivity.nType = 5;//5会场服务图片
                    Intent info = new Intent(MeetingAreaActivity.this, PictureActivity.class);
                    startActivity(info);
                }
                catch (Exception ex){
                }
            }
        });
        mIvD=(ImageView)findViewById(R.id.meetingd);
        mIvD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listImage.size()<4){
                    return;
                }
                try {
                    PictureActivity.mBitmap = PublicFunction.GetUrlBitmap(PublicFunction.GetMapValue(listImage.get(3),"href"));
                    PictureActivity.nType = 5;//5会场服务图片
                    Intent info = new Intent(MeetingAreaActivity.this, PictureActivity.class);
                    startActivity(info);
                }
                catch (Exception ex){
                }
            }
        });
        mIvE=(ImageView)findViewById(R.id.meetinge);
        mIvE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listImage.size()<5){
                    return;
                }
                try {
                    PictureActivity.mBitmap = PublicFunction.GetUrlBitmap(PublicFunction.GetMapValue(listImage.get(4),"href"));
                    PictureActivity.nType = 5;//5会场服务图片
                    Intent info = new Intent(MeetingAreaActivity.this, PictureActivity.class);
                    startActivity(info);
                }
                catch (Exception ex){
                }
            }
        });

        listImage = new ArrayList<Map<String, String>>();
        dbUtil = new DBUtil();

        // Called last so listImage and dbUtil exist before the worker thread or the handler can
        // use them.
        GetData();
    }

    /**
     * The loading dialog opened here is closed only by the handler, on code 4227 or 4228.
     */
    private void GetData(){
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                dbUtil.GetImage("3", myhandler);
            }
        }.start();// 开始线程
    }

    /**
     * Runs after each successful reply. The no-data image shows only for an empty list, and views
     * are revealed for as many entries as exist: with 3 entries, A, B and C get images while D and
     * E are left as they were.
     */
    private void FreshView(){
        if(listImage.size()>0) {
            mIvNoData.setVisibility(View.GONE);
        }else{
            mIvNoData.setVisibility(View.VISIBLE);
        }
        mIvA.setVisibility(View.GONE);
        if(listImage.size()>0){
            mIvA.setVisibility(View.VISIBLE);
            // Glide fetches the "img" URL asynchronously and ties the request to this activity's
            // lifecycle.
            Glide.with(this).load(PublicFunction.GetMapValue(listImage.get(0),"img")).into(mIvA);
        }
        if(listImage.size()>1){
            mIvB.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicFunction.GetMapValue(listImage.get(1),"img")).into(mIvB);
        }
        if(listImage.size()>2){
            mIvC.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicFunction.GetMapValue(listImage.get(2),"img")).into(mIvC);
        }
        if(listImage.size()>3){
            mIvD.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicFunction.GetMapValue(listImage.get(3),"img")).into(mIvD);
        }
        if(listImage.size()>4){
            mIvE.setVisibility(View.VISIBLE);
            Glide.with(this).load(PublicFunction.GetMapValue(listImage.get(4),"img")).into(mIvE);
        }
    }

    /**
     * Moves toolbar content below the status bar by adding its height both as top padding and to
     * the toolbar height: with a 72-px status bar and a 168-px toolbar, height becomes 240 with 72
     * of padding. The addition assumes the layout gives the toolbar a fixed height.
     */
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
     * Created as a field on the main thread, so handleMessage runs there and may touch views. 4227
     * carries the picture list in msg.obj; 4228 only closes the dialog; other codes do nothing and
     * leave the dialog open.
     */
    public Handler myhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4227:
                    listImage = (List<Map<String, String>>) msg.obj;
                    FreshView();
                    LoadingUtil.Dialog_close();
                    break;

                case 4228:
                    LoadingUtil.Dialog_close();
                    break;
                default:
                    break;
            }
        }
    };
}
