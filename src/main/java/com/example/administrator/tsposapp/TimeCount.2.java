package com.example.administrator.tsposapp;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * This drives the resend link in the code dialog. While it runs, the link is unclickable and
 * tvSecond shows the seconds left.
 */
class TimeCount extends CountDownTimer {

    private final CardActivity activity;
    private final TextView tvGetCode;
    private final TextView tvSecond;


    public TimeCount(CardActivity activity, long millisInFuture, long countDownInterval, TextView tvGetCode, TextView tvSecond) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.tvGetCode = tvGetCode;
        this.tvSecond = tvSecond;

    }

    @Override
    public void onFinish() {//计时完毕时触发
        tvGetCode.setText("重新获取");
        // Clickability comes back only here, since onTick clears it every second.
        tvGetCode.setClickable(true);
        tvGetCode.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        tvSecond.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        tvGetCode.setClickable(false);
        // This uses integer division, so for example 59,980 ms shows "59秒".
        tvSecond.setText(millisUntilFinished / 1000 + "秒");
    }
}
