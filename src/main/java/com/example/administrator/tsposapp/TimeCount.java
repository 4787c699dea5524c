/*
 * Counts down the resend wait in the code dialog: each tick keeps the get-code label unclickable
 * and shows the remaining whole seconds, and at the end it makes the label a clickable resend
 * option again and hides the seconds.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

class TimeCount extends CountDownTimer {
    final Context activity ;
    final  TextView tvGetCode,tvSecond;

    public TimeCount(Context activity, long millisInFuture, long countDownInterval, TextView tvGetCode,TextView tvSecond) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔1000表示1s
        this.activity = activity;
        this.tvGetCode = tvGetCode;
        this.tvSecond = tvSecond;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        tvGetCode.setClickable(false);

        // Integer division drops the fraction, e.g. 42500 ms shows "42秒".
        tvSecond.setText(millisUntilFinished / 1000+"秒");//显示倒计时

    }
    @Override
    public void onFinish() {
        tvGetCode.setText("重新获取");
        tvGetCode.setClickable(true);
        tvGetCode.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        tvSecond.setVisibility(View.GONE);
    }
}
