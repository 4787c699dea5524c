/*
 * Sends text, an image, a web page or a video to a WeChat chat or to Moments through the WeChat
 * Open SDK. A single instance from getInstance holds the IWXAPI registered under APP_ID and the
 * first Context it was given. Callers get a content object from one of the getShareContent
 * factories and pass it, with a scene constant, to shareByWebchat, which picks the sender method
 * by the content's share way. Each sender fills a WXMediaMessage, wraps it in a
 * SendMessageToWX.Req with a timestamped transaction id and the scene, and hands it to sendReq.
 * The content classes are inner classes, so they are built through this instance.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXShare {
    /**
     * These values go straight into req.scene.
     */
    public static final int WECHAT_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;// 微信聊天
    public static final int WECHAT_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;// 微信朋友圈
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Share-way codes returned by each content's getShareWay and switched on in shareByWebchat.
     * They are independent of the scene values above.
     */
    public static final int WECHAT_SHARE_WAY_TEXT = 1; //分享纯文本
    public static final int WECHAT_SHARE_WAY_PICTURE = 2;//分享图片
    public static final int WECHAT_SHARE_WAY_WEBPAGE = 3;//分享url
    public static final int WECHAT_SHARE_WAY_VIDEO = 4;//分享视频

    private IWXAPI mWXApi;
    /**
     * Context from the first getInstance call. It is used to decode drawable resources and show
     * toasts, and is kept for the life of the singleton.
     */
    private Context mContext;
    /**
     * Side length in pixels of the square thumbnail for picture and video shares. Web-page shares
     * use the decoded bitmap unscaled.
     */
    private static final int THUMB_SIZE = 150;
    private static WXShare mInstance;
    /**
     * Each factory overwrites its field with the object it just built, so these hold the latest
     * content of each kind.
     */
    private ShareContent mShareContentText;
    private ShareContent mShareContentPicture;
    private ShareContent mShareContentWebpag;
    private ShareContent mShareContentVideo;
    private WXShare(Context c){
        this.mContext = c;
        initWechatShare(c);
    }

    /**
     * 无论有多少的分享方式，都只是使用一个WXShare类来执行
     * 核心代码只保留一份
     * @param c
     * @return
     */
    public static WXShare getInstance(Context c){
        // Only the first call constructs; the Context passed on later calls is ignored.
        if(null == mInstance){
        	mInstance = new WXShare(c);
        }
        return mInstance;
    }

    /**
     * 初始化Wechat api
     * @param c
     */
    private void initWechatShare(Context c) {
        if (null == this.mWXApi) {
            // The third argument asks the SDK to check the app signature. Registration follows so
            // WeChat accepts requests under APP_ID.
            this.mWXApi = WXAPIFactory.createWXAPI(c, APP_ID, true);
        }
        // 将该app注册到微信
        this.mWXApi.registerApp(APP_ID);
    }

    /**
     * 分享到微信
     * @param shareContent
     * @param shareType
     */
    public void shareByWebchat(ShareContent shareContent,int shareType) {
        // A share way matching none of the four constants falls to default and sends nothing.
        switch (shareContent.getShareWay()) {
            case WECHAT_SHARE_WAY_TEXT:
                this.shareText(shareContent,shareType);
                break;
            case WECHAT_SHARE_WAY_PICTURE:
                this.sharePicture(shareContent,shareType);
                break;
            case WECHAT_SHARE_WAY_WEBPAGE:
                this.shareWebPage(shareContent,shareType);
                break;
            case WECHAT_SHARE_WAY_VIDEO:
                this.shareVideo(shareContent,shareType);
                break;
            default:
                break;
        }
    }

    /**
     * 分享文本
     * @param text
     * @return
     */
    public ShareContent getShareContentText(String text){
        // Built fresh on every call, as getShareContentWebpag is, so each share carries its own text.
        mShareContentText = new ShareContentText(text);
      return mShareContentText;
    }

    /**
     * 分享图片
     * @param resId
     * @return
     */
    public ShareContent getShareContentPicture(int resId){
        mShareContentPicture = new ShareContentPicture(resId);
        return mShareContentPicture;
    }

    /**
     * 分享网页
     * @param title
     * @param description
     * @param url
     * @param resId
     * @return
     */
    public ShareContent getShareContentWebpag(String title,String description, String url, int resId){
        mShareContentWebpag = new ShareContentWebpage(title,description,url,resId);
        return mShareContentWebpag;
    }

    public ShareContent getShareContentVideo(String url){
        mShareContentVideo = new ShareContentVideo(url);
        return mShareContentVideo;
    }

    /**
     * 分享文本
     * @param content
     * @param shareType
     */
    private void shareText(ShareContent content,int shareType) {
        // 初始化一个WXTextObject对象
        String text = content.getContent();
        // The same text fills both the text object and the message description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("textshare");
        req.message = msg;
        // 发送到聊天界面——WXSceneSession; 发送到朋友圈——WXSceneTimeline; 发送到微信收藏——WXSceneFavorite
        req.scene = shareType;

        // 调用api接口发送数据到微信
        this.mWXApi.sendReq(req);
    }

    /**
     * 分享图片
     * @param content
     * @param shareType
     */
    private void sharePicture(ShareContent content,int shareType) {
        // The full image goes into the image object. A square thumbnail is then scaled to 150 by
        // 150, stretching non-square images, and the source bitmap is freed.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), content.getPictureResource());
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        // Bitmap2Bytes also recycles the thumbnail after encoding it.
        msg.thumbData = Bitmap2Bytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = shareType;
        this.mWXApi.sendReq(req);
    }

    /**
     * 分享网页
     * @param content
     * @param shareType
     */
    private void shareWebPage(ShareContent content,int shareType) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getContent();
        // The web-page thumbnail is the whole decoded image, not scaled. If decoding gives null, a
        // toast warns and the request is still sent without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), content.getPictureResource());
        if(bmp == null){
            Toast.makeText(mContext, "图片不能为空",Toast.LENGTH_SHORT).show();
        } else {
            msg.thumbData = Bitmap2Bytes(bmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = msg;
        req.scene = shareType;

        // 调用api接口发送数据到微信
        this.mWXApi.sendReq(req);
    }

    /**
     * 分享视频
     * @param content
     * @param shareType
     */
    private void shareVideo(ShareContent content,int shareType) {
        // The thumbnail always comes from the fixed main mipmap, not the content's resource. Title
        // and description come from ShareContentVideo, which returns null for both.
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = content.getURL();

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = content.getTitle();
        msg.description = content.getContent();
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.main);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Bitmap2Bytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("video");
        req.message = msg;
        req.scene = shareType;
        this.mWXApi.sendReq(req);
    }

    /**
     * Prefixes the current time in milliseconds with the type, so "video" at 12345 gives
     * "video12345". A null type gives just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The private constructor means only classes nested in WXShare can extend this. Each subclass
     * returns null or -1 for the fields its share way does not read.
     */
    abstract class ShareContent{
        private ShareContent() {}
        protected abstract int getShareWay();
        protected abstract String getURL();
        protected abstract String getTitle();
        protected abstract String getContent();
        protected abstract int getPictureResource();
    }

    public class ShareContentText extends ShareContent{
        private String content;
        public ShareContentText(String text){
            super();
            this.content = text;
        }

        @Override
        protected int getShareWay() {
            return WXShare.WECHAT_SHARE_WAY_TEXT;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return -1;
        }

    }

    public class ShareContentPicture extends ShareContent{

        private int pictureResource;
        public ShareContentPicture(int resId){
            super();
            this.pictureResource = resId;
        }

        @Override
        protected int getShareWay() {
            return WXShare.WECHAT_SHARE_WAY_PICTURE;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return pictureResource;
        }

    }

    public class ShareContentWebpage extends ShareContent{

        private String content;
        private int pictureResource;
        private String title;
        private String url;
        public ShareContentWebpage(String title,String description,String url ,int resId){
            super();
            this.title = title;
            this.content = description;
            this.url = url;
            this.pictureResource = resId;
        }

        @Override
        protected int getShareWay() {
            return WXShare.WECHAT_SHARE_WAY_WEBPAGE;
        }

        @Override
        protected String getContent() {
            return this.content;
        }

        @Override
        protected String getURL() {
            return this.url;
        }

        @Override
        protected String getTitle() {
            return this.title;
        }

        @Override
        protected int getPictureResource() {
            return pictureResource;
        }

    }

    public class ShareContentVideo extends ShareContent{

        private String url;
        public ShareContentVideo(String url){
            super();
            this.url = url;
        }

        @Override
        protected int getShareWay() {
            return WXShare.WECHAT_SHARE_WAY_VIDEO;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getURL() {
            return this.url;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return -1;
        }

    }

    /**
     * 压缩图片
     * @param bmp
     * @return byte[]
     */
    private static byte[] Bitmap2Bytes(Bitmap bmp) {
    // Encodes as JPEG at quality 100 for thumbData, then recycles the input, so callers must not
    // use that bitmap afterwards.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
    bmp.recycle();
        return outputStream.toByteArray();
    }
}

/** 
 * 使用:
 * WXShare wx = WXShare.getInstance(this);
 * ShareContent shareContent = wx.getShareContentText("test text net");
 * wx.shareByWebchat(shareContent, WXShare.WECHAT_SHARE_TYPE_FRENDS);
 */
