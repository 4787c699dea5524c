/*
 * Keeps the order in the public static mOrderInfo: GetDetail overwrites it from the server, and
 * FreshAddressView draws it and picks the visible buttons from paystatus. Each button calls a
 * DBUtil method that answers through myhandler, and most success codes call GetOrder again; its
 * 897 reply finds the order, copies it in and redraws. Online payment is a chain: the billing
 * reply's paySign goes to PayTask on a worker thread, and a "9000" result is reported with
 * PayExtra. Offline payment first uploads the picked picture with HttpUtils.PostFile, then sends
 * the stored path with OfflinePay.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shop order of the user (mOrderInfo.no; empty means the latest one), read from orderList.
 * An unpaid order can be paid online (the billing service), paid offline with a payment picture
 * that the seller audits, or deleted; its address can change (AddressActivity nType 2) until it
 * ships; a waiting order can be reminded and a shipped one confirmed as received.
 * Extends TakePhotoActivity for the payment picture, as CardActivity does for its photos.
 */
public class OrderInfoActivity extends TakePhotoActivity {

    public static OrderInfoActivity orderInfoActivity;
    /**
     * Created once per process and shared by every opening of this screen. Fields not present in a
     * reply keep the values from the last order shown until GetDetail overwrites them.
     */
    public static OrderInfo mOrderInfo = new OrderInfo();

    private DBUtil dbUtil;
    private TextView mTvNo, mTvStatus, mTvGoods, mTvMoney, mTvTime, mTvAddress, mTvPos;
    private View mBtPay, mBtOffline, mBtDel, mBtRemind, mBtConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        orderInfoActivity = this;
        InitToolbar();

        dbUtil = new DBUtil();
        mTvNo = findViewById(R.id.tvno);
        mTvStatus = findViewById(R.id.tvstatus);
        mTvGoods = findViewById(R.id.tvgoods);
        mTvMoney = findViewById(R.id.tvmoney);
        mTvTime = findViewById(R.id.tvtime);
        mTvAddress = findViewById(R.id.tvaddress);
        mTvPos = findViewById(R.id.tvpos);
        mBtPay = findViewById(R.id.btnpay);
        mBtOffline = findViewById(R.id.btnoffline);
        mBtDel = findViewById(R.id.btndel);
        mBtRemind = findViewById(R.id.btnremind);
        mBtConfirm = findViewById(R.id.btnconfirm);

        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only delivery orders (nSendType 0) open the address picker; taps on store-pickup
                // orders (1) are ignored.
                if (mOrderInfo.nSendType == 0) {
                    AddressActivity.nType = 2;
                    startActivity(new Intent(OrderInfoActivity.this, AddressActivity.class));
                }
            }
        });
        mBtPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbUtil.GetZfbConfig(mOrderInfo.no, mOrderInfo.money, myhandler);
            }
        });
        mBtOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked and cropped picture comes back through takeSuccess.
                getTakePhoto().onPickFromGalleryWithCrop(PublicFunction.GetImageCropUri(), null);
            }
        });
        mBtDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbUtil.DelOrderInfo(mOrderInfo.no, myhandler);
            }
        });
        mBtRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbUtil.SendReminder(mOrderInfo.no, myhandler);
            }
        });
        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbUtil.TakeOver(mOrderInfo.no, myhandler);
            }
        });

        // Draws whatever mOrderInfo holds right away; the 897 reply from GetOrder redraws it with
        // server data.
        FreshAddressView();
        GetOrder();
    }

    private void GetOrder() {
        // The order is not fetched by its number; the user's order list is fetched, and the 897
        // branch picks the order out of it.
        dbUtil.GetOrderInfo(Global.UserPhone, "1", "100", myhandler);
    }

    public void FreshAddressView() {
        mTvNo.setText("订单编号：" + mOrderInfo.no);
        mTvStatus.setText(mOrderInfo.paystatus);
        mTvGoods.setText(mOrderInfo.goods);
        mTvMoney.setText("￥" + mOrderInfo.money);
        mTvTime.setText(mOrderInfo.createtime);
        // nSendType 1 shows the pickup store's name, address, phone and hours on three lines;
        // otherwise the recipient name and phone, then the address.
        if (mOrderInfo.nSendType == 1)
            mTvAddress.setText("自提门店：" + mOrderInfo.storeInfo.sStoreName + "\n" + mOrderInfo.storeInfo.sStoreAddress
                    + "\n" + mOrderInfo.storeInfo.sStorePhone + " " + mOrderInfo.storeInfo.sStoreTime);
        else
            mTvAddress.setText(mOrderInfo.addressname + " " + mOrderInfo.addressphone + "\n" + mOrderInfo.address);
        String sPos = PublicFunction.GetMapValue(mOrderInfo.courier, "pos");
        // An empty "pos" gives empty text, so the machine label appears only once a machine is
        // recorded.
        mTvPos.setText(sPos.isEmpty() ? "" : "发货机具：" + sPos);

        // Both states count as unpaid, so an order whose offline payment was rejected can be paid
        // or deleted again. Every button's visibility is set both ways, so a redraw after a status
        // change hides buttons that no longer apply.
        boolean bUnpaid = mOrderInfo.paystatus.equals("待付款") || mOrderInfo.paystatus.equals("审核不通过");
        mBtPay.setVisibility(bUnpaid ? View.VISIBLE : View.GONE);
        mBtOffline.setVisibility(bUnpaid ? View.VISIBLE : View.GONE);
        mBtDel.setVisibility(bUnpaid ? View.VISIBLE : View.GONE);
        mBtRemind.setVisibility(mOrderInfo.paystatus.equals("待发货") ? View.VISIBLE : View.GONE);
        mBtConfirm.setVisibility(mOrderInfo.paystatus.equals("已发货") ? View.VISIBLE : View.GONE);
    }

    /** Sends the changed address of this order (saveOrder with the order's own number). */
    public void SetAddress() {
        // Only the order number, the phone and addressno are sent, so mOrderInfo.addressno must
        // already hold the chosen address when this is called.
        Map<String, Object> data = new HashMap<>();
        data.put("no", mOrderInfo.no);
        data.put("phone", Global.UserPhone);
        data.put("addressno", mOrderInfo.addressno);
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("type", Global.CurCompanyType);
        map.put("method", "saveOrder");
        map.put("flag", "android");
        // A 885 reply shows a confirmation and reloads the order.
        dbUtil.SaveOrder(PublicFunction.ObjectMapToJson(map), myhandler);
    }

    private void GetDetail(Map<String, String> map) {
        mOrderInfo.no = PublicFunction.GetMapValue(map, "no");
        mOrderInfo.paystatus = PublicFunction.GetMapValue(map, "paystatus");
        mOrderInfo.paytype = PublicFunction.GetMapValue(map, "paytype");
        mOrderInfo.goods = PublicFunction.GetMapValue(map, "goods");
        mOrderInfo.money = PublicFunction.GetMapValue(map, "money");
        mOrderInfo.createtime = PublicFunction.GetMapValue(map, "createtime");
        // Any sendType other than "1", including an empty one, counts as delivery (0).
        mOrderInfo.nSendType = PublicFunction.GetMapValue(map, "sendType").equals("1") ? 1 : 0;
        mOrderInfo.addressno = PublicFunction.GetMapValue(map, "addressno");
        mOrderInfo.addressname = PublicFunction.GetMapValue(map, "addressname");
        mOrderInfo.addressphone = PublicFunction.GetMapValue(map, "addressphone");
        mOrderInfo.address = PublicFunction.GetMapValue(map, "address");
        mOrderInfo.storeInfo.sStoreName = PublicFunction.GetMapValue(map, "wareName");
        mOrderInfo.storeInfo.sStoreAddress = PublicFunction.GetMapValue(map, "wareAddress");
        mOrderInfo.storeInfo.sStorePhone = PublicFunction.GetMapValue(map, "warePhone");
        mOrderInfo.storeInfo.sStoreTime = PublicFunction.GetMapValue(map, "businessHours");
        // Written into the shared courier map, replacing the "pos" of the previous order.
        mOrderInfo.courier.put("pos", PublicFunction.GetMapValue(map, "pos"));
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The picked image is decoded and written to a new file, which is then uploaded.
        File file = PublicFunction.SaveBitmap(PublicFunction.GetDiskBitmap(result.getImage().getOriginalPath()));
        Map<String, String> map = new HashMap<>();
        map.put("phone", Global.UserPhone);
        map.put("type", "5");
        // The upload answers with the two codes passed here: 4501 on success and 4502 on failure.
        HttpUtils.PostFile("uploadImage", map, file, myhandler, 4501, 4502);
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 897:   // orders of the user, newest first
                    Map<String, String> mapData = (Map<String, String>) msg.obj;
                    List<Map<String, String>> list = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapData, "list"));
                    for (Map<String, String> map : list) {
                        // An empty number takes the first order in the list; otherwise the first
                        // order with the same number is used. Example: with an empty number and
                        // the list [A, B], A is shown. If nothing matches, mOrderInfo keeps its
                        // old values.
                        if (mOrderInfo.no.isEmpty() || PublicFunction.GetMapValue(map, "no").equals(mOrderInfo.no)) {
                            GetDetail(map);
                            break;
                        }
                    }
                    // Redraws even when no order matched, so the screen shows whatever mOrderInfo
                    // already held.
                    FreshAddressView();
                    break;
                case 885:   // address saved
                    PublicFunction.showToast(OrderInfoActivity.this, "地址已修改", true);
                    GetOrder();
                    break;
                case 886:
                    PublicFunction.showToast(OrderInfoActivity.this, PublicFunction.GetMapValue((Map<String, String>) msg.obj, "msg"), true);
                    GetOrder();
                    break;
                case 889:   // online payment: the reply's paySign goes to Alipay, whose answer decides
                    // The reply's "data" is itself JSON, so it is parsed again to reach paySign.
                    final String paySign = PublicFunction.GetMapValue(PublicFunction.JsonToMap(PublicFunction.GetMapValue((Map<String, String>) msg.obj, "data")), "paySign");
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a worker
                    // thread and posts its result map back to this handler.
                    new Thread() {
                        public void run() {
                            Message msgPay = new Message();
                            msgPay.what = 0x2101;   // Alipay's answer
                            msgPay.obj = new PayTask(OrderInfoActivity.this).payV2(paySign, true);
                            myhandler.sendMessage(msgPay);
                        }
                    }.start();
                    break;
                case 0x2101:
                    // The map returned by payV2; only its "resultStatus" and "memo" are read.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // 9000 is Alipay's "paid".
                    if (PublicFunction.GetMapValue(result, "resultStatus").equals("9000"))
                        dbUtil.PayExtra(mOrderInfo.no, mOrderInfo.money, Global.UserPhone, "1", myhandler);
                    else
                        PublicFunction.showToast(OrderInfoActivity.this, PublicFunction.GetMapValue(result, "memo"), true);
                    break;
                case 887:
                    Map<String, String> mapPay = (Map<String, String>) msg.obj;
                    // A code other than "0" shows the server message. The order is reloaded either
                    // way, so the status on screen follows the server.
                    if (!PublicFunction.GetMapValue(mapPay, "code").equals("0"))
                        PublicFunction.showToast(OrderInfoActivity.this, PublicFunction.GetMapValue(mapPay, "msg"), true);
                    GetOrder();
                    break;
                case 888:
                case 896:
                    PublicFunction.showToast(OrderInfoActivity.this, "支付失败", true);
                    break;
                case 4501:  // payment picture uploaded
                    // The upload reply arrives as a raw string whose "data" field is another JSON
                    // object holding the stored "path".
                    Map<String, String> mapPic = PublicFunction.JsonToMap(PublicFunction.GetMapValue(PublicFunction.JsonToMap((String) msg.obj), "data"));
                    // The uploaded picture's path is sent with OfflinePay; success comes back as
                    // 4357 and reloads the order.
                    dbUtil.OfflinePay(mOrderInfo.no, PublicFunction.GetMapValue(mapPic, "path"), myhandler);
                    break;
                case 4502:
                    PublicFunction.showToast(OrderInfoActivity.this, "图片上传失败", true);
                    break;
                case 4357:
                    PublicFunction.showToast(OrderInfoActivity.this, "已提交，等待审核", true);
                    GetOrder();
                    break;
                case 899:   // deleted
                    PublicFunction.showToast(OrderInfoActivity.this, "订单已删除", true);
                    // The deleted order cannot be shown any more, so the screen closes.
                    finish();
                    break;
                case 4353:
                    PublicFunction.showToast(OrderInfoActivity.this, "已提醒发货", true);
                    break;
                case 901:
                    PublicFunction.showToast(OrderInfoActivity.this, "已确认收货", true);
                    GetOrder();
                    break;
                case 4358:
                case 4354:
                    // For these two codes obj is a plain string, not a map.
                    PublicFunction.showToast(OrderInfoActivity.this, (String) msg.obj, true);
                    break;
                case 900:
                case 902:
                    PublicFunction.showToast(OrderInfoActivity.this, "操作失败", true);
                    break;
                default:
                    break;
            }
        }
    };

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        // The toolbar gets top padding equal to the status bar height and grows by the same
        // amount, so its content keeps its original height. Example: a 168 px toolbar with a 72 px
        // status bar becomes 240 px tall with 72 px of top padding.
        int nStatusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, nStatusHeight, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += nStatusHeight;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        // The back arrow finishes the activity.
        findViewById(R.id.tvback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
