/*
 * Lets the user replace their avatar by taking a photo or picking one from the gallery. A tap on
 * tvpick opens a bottom dialog, which is built on first use and then reused. Its camera and photo
 * rows start TakePhoto with a square crop. Compression is enabled in onCreate, and takeSuccess
 * reads the compressed file. takeSuccess shows a round preview, then posts the file with the
 * user's phone and type "6" to uploadImage. myhandler receives the reply as message 309 or 310. On
 * success it stores the returned path in Global.userHeaderImage and closes the screen.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//更换头像：拍照或相册选图，上传后更新 Global.userHeaderImage
public class ImagePickActivity extends TakePhotoActivity {
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private Uri imageUri;
    private ImageView mIvUserPic;
    private Dialog mSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pick);
        InitToolbar();

        mIvUserPic = (ImageView) findViewById(R.id.userpic);
        // Picasso throws on an empty path, so the stored avatar is only loaded when one exists.
        if (!Global.userHeaderImage.isEmpty())
            Picasso.with(this).load(Global.userHeaderImage).transform(new CircleTransform()).into(mIvUserPic);

        findViewById(R.id.tvpick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, so its views and
                // listeners are created only once.
                if (mSelectDialog == null) {
                    initSelectDialog();
                }
                mSelectDialog.show();
            }
        });

        takePhoto = getTakePhoto();
        // 头像裁成正方形
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        // Caps the compressed image at 512000 bytes (500 × 1024) and 480 pixels. takeSuccess
        // decodes getCompressPath, so this call must happen before any pick.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(512000).setMaxPixel(480).create(), false);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The same decoded bitmap feeds both the upload file and the preview, so the preview shows
        // exactly the image that is sent.
        Bitmap bitmap = PublicFunction.GetDiskBitmap(result.getImage().getCompressPath());
        File file = PublicFunction.SaveBitmap(bitmap);
        mIvUserPic.setImageBitmap(PublicFunction.getCircleBitmap(bitmap));

        // The loading dialog is closed in myhandler, which calls Dialog_close for every message
        // before checking its code.
        LoadingUtil.Loading_show(this);
        Map<String, String> mRes = new HashMap<>();
        mRes.put("phone", Global.UserPhone);
        mRes.put("type", "6");
        // 309 and 310 are the success and failure codes that myhandler switches on.
        HttpUtils.PostFile("uploadImage", mRes, file, myhandler, 309, 310);
    }

    /**
     * Built during activity construction on the main thread, so the default constructor binds it
     * to the main looper and its UI calls run there. A code other than 309 or 310 only closes the
     * loading dialog.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 309: // 头像上传成功
                    Map<String, String> mRes = PublicFunction.JsonToMap((String) msg.obj);
                    // The reply nests a JSON "data" object, so it is decoded twice to reach
                    // "path".
                    Map<String, String> mData = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mRes, "data"));
                    // The stored path is what onCreate loads the next time this screen opens.
                    Global.userHeaderImage = PublicFunction.GetMapValue(mData, "path");
                    Toast.makeText(ImagePickActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                    // Only a successful upload closes the screen. After a failure the user stays
                    // here and can pick again.
                    finish();
                    break;
                case 310:
                    Toast.makeText(ImagePickActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Extends the toolbar under the status bar. Both its top padding and its height grow by the
     * status bar height, for example 72 px padding and a height of 168 + 72 = 240 px, so its
     * contents keep their place below the bar.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += statusBarHeight;
        // The changed params only take effect once they are set back on the view.
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    //	初始化选择弹框
    private void initSelectDialog() {
        mSelectDialog = new Dialog(this, R.style.dialog_bottom_full);
        mSelectDialog.setCanceledOnTouchOutside(true);
        mSelectDialog.setCancelable(true);
        Window window = mSelectDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View mView = View.inflate(this, R.layout.layoutselect, null);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDialog.dismiss();
            }
        });
        mView.findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDialog.dismiss();
                // Each pick gets a fresh crop target URI before TakePhoto starts.
                imageUri = PublicFunction.GetImageCropUri();
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            }
        });
        mView.findViewById(R.id.photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDialog.dismiss();
                imageUri = PublicFunction.GetImageCropUri();
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            }
        });
        window.setContentView(mView);
        // Setting the layout after the content view makes the dialog span the full width, with its
        // height wrapping the three rows.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
