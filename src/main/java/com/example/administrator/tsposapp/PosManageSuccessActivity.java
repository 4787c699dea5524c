/*
 * Shows the result screen after a POS transfer or return finishes, then takes the user back to
 * device management through the enter button, the back text, or a 3-second countdown. Callers set
 * the static nType and mapInfo before launching it, and onCreate uses nType to pick the texts and
 * click handlers. The enter button, the back text and the timer each refresh PosManageActivity
 * through GetPosCount, finish the order or return screen through its static instance field, and
 * finish this screen. The history button instead passes mapInfo on to OrderHistoryInfoActivity
 * through its static fields.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PosManageSuccessActivity extends BaseActivity {
    /**
     * Static handle to the running instance, assigned in onCreate and not cleared in this class.
     */
    public static PosManageSuccessActivity posManageSuccessActivity=null;

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvTime;

    private TextView mTvBack;
    private Button mButHistory;
    private Button mButEnter;

    /**
     * Filled by the caller before launch; the history buttons hand this same map reference to
     * OrderHistoryInfoActivity.mInfo.
     */
    public static Map<String,String> mapInfo=new HashMap<String,String>();

    /**
     * Auto-return countdown; every exit handler cancels it so its onFinish does not also run after
     * the user has left.
     */
    private TimeCount mTimeCount;

    //1 调拨，其他 回拨

    public static int nType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_manage_success);
        InitToolbar();

        posManageSuccessActivity=this;

        mButHistory=(Button)findViewById(R.id.buthistory);
        mButEnter=(Button)findViewById(R.id.butenter);

        mTvTitle=(TextView)findViewById(R.id.title);
        mTvMessage=(TextView)findViewById(R.id.textmessage);
        mTvTime=(TextView)findViewById(R.id.texttime);

        // nType is read only once here, so it must be set before the activity starts; the back
        // handler reads it again at click time.
        if(nType==1){//调拨成功
            mTvTitle.setText("调拨成功");
            mTvMessage.setText("调拨成功");
            mButHistory.setText("查看调拨记录");

            mButEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The order screen is finished through its static field; if any call
                        // throws, the catch below skips the remaining steps, including the timer
                        // cancel.
                        PosManageActivity.posManageActivity.GetPosCount();
                        PosOrderActivity.posOrderActivity.finish();
                        PosManageSuccessActivity.this.finish();

                        // mTimeCount is assigned at the end of onCreate, before any click can
                        // arrive.
                        mTimeCount.cancel();
                    }
                    catch(Exception ex){}
                }
            });

            mButHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // The transfer branch passes nType 1 with nHistoryType 2, while the return
                        // branch passes 2 with 1.
                        OrderHistoryInfoActivity.nType=1;

                        OrderHistoryInfoActivity.nHistoryType=2;
                        OrderHistoryInfoActivity.mInfo=mapInfo;//传过去历史信息

                        PublicFunction.StartActivity(PosManageSuccessActivity.this,OrderHistoryInfoActivity.class);
                        // Finishing here leaves the history screen on top; the timer cancel keeps
                        // onFinish from closing the other screens later.
                        PosManageSuccessActivity.this.finish();

                        mTimeCount.cancel();
                    }
                    catch(Exception ex){}
                }
            });
        }
        else{//回拨成功
            mTvTitle.setText("回拨成功");
            mTvMessage.setText("回拨成功");
            mButHistory.setText("查看回拨记录");

            mButEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        PosManageActivity.posManageActivity.GetPosCount();
                        PosReturnActivity.posReturnActivity.finish();
                        PosManageSuccessActivity.this.finish();

                        mTimeCount.cancel();
                    }
                    catch(Exception ex){}
                }
            });

            mButHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        OrderHistoryInfoActivity.nType=2;

                        OrderHistoryInfoActivity.nHistoryType=1;
                        OrderHistoryInfoActivity.mInfo=mapInfo;//传过去历史信息

                        PublicFunction.StartActivity(PosManageSuccessActivity.this,OrderHistoryInfoActivity.class);
                        PosManageSuccessActivity.this.finish();

                        mTimeCount.cancel();
                    }
                    catch(Exception ex){}
                }
            });
        }

        // A 3000 ms total with 1000 ms steps gives roughly three onTick updates before onFinish.
        mTimeCount=new TimeCount(3000,1000);
        mTimeCount.start();
    }

    /**
     * Extends the toolbar under the status bar. For example, a 56 px toolbar with a 24 px status
     * bar gets 24 px top padding and an 80 px height.
     */
    public void InitToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.layouttoolbar);
        int statusBarHeight=PublicFunction.getStatusBarHeight(PosManageSuccessActivity.this);
        toolbar.setPadding(0,statusBarHeight,0,0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += statusBarHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        mTvBack=(TextView)findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelled before the try block, so the countdown stops even if a later step
                // throws.
                mTimeCount.cancel();
                try{
                    if(nType==1){//调拨
                        if(PosOrderActivity.posOrderActivity!=null){
                            PosOrderActivity.posOrderActivity.finish();
                        }

                        PosManageActivity.posManageActivity.GetPosCount();
                        PosManageSuccessActivity.this.finish();

                    }
                    else{//回拨

                        PosManageActivity.posManageActivity.GetPosCount();
                        if(PosReturnActivity.posReturnActivity!=null){
                            PosReturnActivity.posReturnActivity.finish();
                        }
                        PosManageSuccessActivity.this.finish();
                    }

                }
                catch(Exception ex){}
            }
        });
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish(){

            try{

                // Unlike the buttons, the timer ignores nType and finishes whichever of the order
                // and return screens is non-null.
                PosManageActivity.posManageActivity.GetPosCount();

                if(PosOrderActivity.posOrderActivity!=null){
                    PosOrderActivity.posOrderActivity.finish();
                }
                if(PosReturnActivity.posReturnActivity!=null){
                    PosReturnActivity.posReturnActivity.finish();
                }

                PosManageSuccessActivity.this.finish();
            }
            catch(Exception ex){}
        }
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, so 2500 ms left displays as 2.
            mTvTime.setText((millisUntilFinished/1000)+"秒后将返回机具管理");
        }
    }
}
