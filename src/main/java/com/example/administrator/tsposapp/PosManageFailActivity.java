/*
 * Failure screen for a transfer when nType is 1, or a return for any other nType, with matching
 * title, message and retry button. A three-second CountDownTimer updates a countdown label every
 * second. When it finishes it refreshes PosManageActivity's counts, finishes any open
 * PosOrderActivity and PosReturnActivity through their static references, and closes itself. The
 * retry button only cancels the timer and closes this screen. The toolbar back button also closes
 * the matching order or return screen.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PosManageFailActivity extends BaseActivity {

    private TextView mTvBack;

    public static PosManageFailActivity posManageFailActivity;

    /**
     * Set by the caller before starting; 1 selects the 调拨 texts and any other value the 回拨 texts.
     */
    public static int nType;

    private Button mButOrder;

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvTime;
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_manage_fail);

        InitToolbar();

        posManageFailActivity =this;

        mTvTitle=(TextView)findViewById(R.id.title);
        mTvMessage=(TextView)findViewById(R.id.message);

        mTvTime=(TextView)findViewById(R.id.texttime);

        mButOrder=(Button)findViewById(R.id.butorder);

        if (nType==1){
            mTvTitle.setText("调拨失败");
            mTvMessage.setText("调拨失败");
            mButOrder.setText("重新调拨");
            mButOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling before finish stops onFinish from running later and closing the
                    // screens underneath.
                    mTimeCount.cancel();
                    finish();
                }
            });
        }else{
            mTvTitle.setText("回拨失败");
            mTvMessage.setText("回拨失败");
            mButOrder.setText("重新回拨");
            mButOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTimeCount.cancel();
                    finish();
                }
            });
        }

        // 3000 ms total with a tick every 1000 ms; started last, after the views it writes to are
        // found.
        mTimeCount = new TimeCount(3000, 1000);// 构造CountDownTimer对象
        mTimeCount.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with the back key, the screen it goes back to stays open.
        mTimeCount.cancel();
    }

    class TimeCount  extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Any exception here, for example from a null posManageActivity, is swallowed, and the
            // steps after the failing one are skipped.
            try {
                PosManageActivity.posManageActivity.GetPosCount();

                // Each screen is finished only if its static reference is set.
                if (PosOrderActivity.posOrderActivity!=null) {
                    PosOrderActivity.posOrderActivity.finish();
                }
                if (PosReturnActivity.posReturnActivity!=null) {
                    PosReturnActivity.posReturnActivity.finish();
                }
                finish();
            }catch (Exception EE){

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // millisUntilFinished/1000 is integer division, so 2999 ms shows 2 seconds and
            // anything under 1000 shows 0.
            mTvTime.setText(millisUntilFinished/1000+"秒后将返回机具管理");
        }
    }

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown first so onFinish cannot close the screens again after this
                // one is gone.
                mTimeCount.cancel();
                try {
                    // Unlike onFinish, this branch closes only the order screen for nType 1 or
                    // only the return screen otherwise, and does not refresh the counts.
                    if (nType==1) {
                        if (PosOrderActivity.posOrderActivity!=null) {
                            PosOrderActivity.posOrderActivity.finish();
                        }
                        finish();
                    }else{
                        if (PosReturnActivity.posReturnActivity!=null) {
                            PosReturnActivity.posReturnActivity.finish();
                        }
                        finish();
                    }
                }catch (Exception ee){}
            }
        });
    }
}
