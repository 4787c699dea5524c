/*
 * Shows a fixed poster image and lets the user save it to the DCIM folder or send it to WeChat.
 * onCreate builds the toolbar and loads the poster from resources into mBitmap. It keeps a
 * 480-pixel-wide copy in mBitMapShare and registers the WeChat API; saving and sharing both use
 * that copy and do nothing while it is null. Sharing goes through a bottom dialog built on first
 * use, whose two entries call sharePic with different scenes to send the image and a thumbnail
 * through api.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TenantPullActivity extends BaseActivity {


	/**
	 * Static, so it outlives the activity: onCreate first shows whatever an earlier instance left
	 * here, then InitBitmap replaces it with the resource poster.
	 */
	public static Bitmap mBitmap;
	private ImageView mIvPicture;
	//分享的Bitmap
	private Bitmap mBitMapShare;
	private TextView mTvShare;

	private Dialog mShareDialog;

    public static TenantPullActivity pictureActivity;


    /**
     * WeChat application id, used both to create api and to register it.
     */
    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/**
	 * Null until register runs in onCreate; share calls sendReq on it.
	 */
	private IWXAPI api;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_pull);

        pictureActivity = this;

		InitToolbar();
		InitShareView();

		mIvPicture = (ImageView) findViewById(R.id.picture);
		// A long press saves the same image as the toolbar's save button.
		mIvPicture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SaveBitmap(mBitMapShare);
				return true;
			}
		});
		if (mBitmap != null) {
			mIvPicture.setImageBitmap(mBitmap);
		}

		mTvShare = (TextView) findViewById(R.id.tvshare);
		mTvShare.setTypeface(Typeface.DEFAULT_BOLD);
		mTvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBitMapShare == null) {
					return;
				}
				showShareDialog();
			}
		});

        InitBitmap();
        register(this);  // 将该app注册到微信
        PublicFunction.WriteStoragePermissions(this);
	}

	public void register(final Context context) {
		// Creates and registers the API only once per instance; later calls keep the existing
		// object.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
			/* 将应用的appId注册到微信 */
			api.registerApp(APP_ID);
		}
	}

	private void InitBitmap()
	{
		mBitMapShare = null;
		mBitmap = GetBitmap();
		// Assigned before the resize is tried, so if resizing throws, the full-size bitmap remains
		// the one saved and shared.
		mBitMapShare = mBitmap;
		if (mBitmap != null) {
			try {
				mIvPicture.setImageBitmap(mBitmap);
				mBitMapShare = ResizeBitmap(mBitmap, 480);
			}
			catch (Exception e) {

			}
		}
	}

	//the picture shown: the poster here, the passed one in PictureActivity
	protected Bitmap GetBitmap() {
		return ((BitmapDrawable) getResources().getDrawable(R.mipmap.tenantpullpic)).getBitmap();
	}

	/**
	 * Scales to the given width and keeps the aspect ratio. For example, 1080×1920 at width 480
	 * gives height 1920/1080×480 = 853.3, truncated to 853, with scale factors of 0.444 across and
	 * about 0.4443 down. The final true asks for filtering while scaling.
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int nWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = nWidth;
		int newHeight = (int) ((float) height / width * newWidth);
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	private void InitShareView()
	{

	}

	private void showShareDialog() {
		// The dialog is built on first use and reused for every later share.
		if (mShareDialog == null) {
			initShareDialog();
		}
		mShareDialog.show();
	}

	private void initShareDialog() {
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
				if (mShareDialog != null && mShareDialog.isShowing()) {
					mShareDialog.dismiss();
				}
			}
		});
		inflate.findViewById(R.id.sharefriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry closes the dialog first and then sends the share copy with its own
				// scene: timeline here, single chat in the next entry.
				mShareDialog.dismiss();
				sharePic(mBitMapShare, SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		inflate.findViewById(R.id.sharewet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareDialog.dismiss();
				sharePic(mBitMapShare, SendMessageToWX.Req.WXSceneSession);
			}
		});
		window.setContentView(inflate);
		// Full width and content height, placed at the bottom by the gravity set above.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The full bitmap goes in as the image, and a 60×60 copy serves as the thumbnail source, which
	 * share scales again to 120×120 before encoding. Returns whatever api.sendReq reports.
	 */
	public boolean sharePic(Bitmap bitmap, int nType) {
		WXMediaMessage.IMediaObject imgObj = new WXImageObject(bitmap);
		return share(imgObj, Bitmap.createScaledBitmap(bitmap, 60, 60, true), nType);
	}

	private boolean share(WXMediaMessage.IMediaObject imgObj, Bitmap bitmap, int nType) {
		return share(imgObj, "分享到微信", bitmap, "http://share.example/page", nType);
	}

	private boolean share(WXMediaMessage.IMediaObject imgObj, String title, Bitmap bitmap, String text, int nType) {
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		if (title != null) {
			msg.title = title;
		}

		if (text != null) {
			msg.description = text;
		}

		// 设置一个新的Bitmap,格式为jpg
		if (bitmap != null) {
			msg.thumbData = Bitmap2Bytes(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction string gives each request its own id.
		req.transaction = System.currentTimeMillis() + "";
		req.message = msg;
		req.scene = nType;

		// Requires api, which register sets up in onCreate.
		return api.sendReq(req);
	}

	/**
	 * Encodes as JPEG at quality 100 and then recycles the given bitmap, so only a throwaway copy
	 * may be passed; share passes its freshly scaled thumbnail.
	 */
	private static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		bm.recycle();
		return baos.toByteArray();
	}

	public void InitToolbar(){

		Toolbar tb = (Toolbar) findViewById(R.id.layouttoolbar);
		// Grows the toolbar by the status bar height and pads its top by the same amount, so its
		// own content keeps its former height below that band.
		int nStatusHeight = PublicFunction.getStatusBarHeight(this);
		tb.setPadding(0, nStatusHeight, 0, 0);
		ViewGroup.LayoutParams lp = tb.getLayoutParams();
		lp.height += nStatusHeight;
		tb.setLayoutParams(lp);
		setSupportActionBar(tb);

		TextView tvBack = (TextView)findViewById(R.id.tvback);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView tvSave = (TextView)findViewById(R.id.tvsave);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SaveBitmap(mBitMapShare);
			}
		});

	}

	public void SaveBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return;

		// The name is the current time to the second plus .jpg, so two saves within the same
		// second write to the same file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String sTime = sdf.format(new Date()) + ".jpg";

		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		File fileSave = new File(file+"//" + sTime);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileSave));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

			// After the JPEG is written to DCIM, insertImage adds it to the media store with the
			// file name as title; the toast shows only when no IOException was raised.
			MediaStore.Images.Media.insertImage(this.getContentResolver(), fileSave.getAbsolutePath(), sTime, null);
			Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
