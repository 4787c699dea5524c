package com.example.administrator.tsposapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

//全屏图片: shows the passed mBitmap (static, inherited) and saves or shares it as TenantPullActivity does
public class PictureActivity extends TenantPullActivity {
    public static int nType = 0;    //5会场服务图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nType == 5)
            ((TextView) findViewById(R.id.tvtitle)).setText("会场服务");
    }

    @Override
    protected Bitmap GetBitmap() {
        return mBitmap;
    }
}
