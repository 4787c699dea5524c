/*
 * Shows and acts on one exchange record kept in the static mHistory, whose sId must be set before
 * the screen starts. onCreate first draws whatever mHistory already holds, then asks the server
 * for the record. The 4371 reply copies its fields into mHistory and redraws through
 * FreshAddressView. The address is changed through AddressActivity and SetAddress, and receipt is
 * confirmed through HardPointTakeOver; each success reloads the record, so the status, the address
 * and the confirm button follow the server.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * One voucher exchange (HardPointActivity's record row sets mHistory.sId). Its delivery address
 * can be changed through AddressActivity nType 4 while it waits to be shipped; a shipped one can
 * be confirmed as received.
 */
public class PaperDetailActivity extends BaseActivity {

    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static PaperDetailActivity paperDetailActivity;
    /**
     * Static and shared with the screen that opens this one; every field starts as "", so
     * FreshAddressView can run before any reply without null checks.
     */
    public static History mHistory = new History();

    public static class History {
        public String sId = "", sProductName = "", sCount = "", sDate = "", sStatus = "", sOrderType = "",
                sWareName = "", sPos = "";
        public String sAddress = "", sCity = "", sAddressName = "", sAddressPhone = "", sAddressId = "";
    }

    private DBUtil dbUtil;
    private TextView mTvNo, mTvStatus, mTvProduct, mTvDate, mTvAddress, mTvPos;
    private View mBtConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_detail);
        paperDetailActivity = this;
        InitToolbar();

        dbUtil = new DBUtil();
        mTvNo = findViewById(R.id.tvno);
        mTvStatus = findViewById(R.id.tvstatus);
        mTvProduct = findViewById(R.id.tvproduct);
        mTvDate = findViewById(R.id.tvdate);
        mTvAddress = findViewById(R.id.tvaddress);
        mTvPos = findViewById(R.id.tvpos);
        mBtConfirm = findViewById(R.id.btnconfirm);

        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only order type "1" allows editing; before the 4371 reply arrives, sOrderType
                // still holds what the previous record left in the static mHistory.
                if (mHistory.sOrderType.equals("1")) {
                    AddressActivity.nType = 4;
                    startActivity(new Intent(PaperDetailActivity.this, AddressActivity.class));
                }
            }
        });
        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success is handled as 901 below, which reloads the record.
                dbUtil.HardPointTakeOver(mHistory.sId, myhandler);
            }
        });

        // Drawing before the request shows the fields already known, at least sId, at once; the
        // reply later overwrites them.
        FreshAddressView();
        dbUtil.GetExchangeInfo(mHistory.sId, myhandler);
    }

    public void FreshAddressView() {
        mTvNo.setText("兑换单号：" + mHistory.sId);
        mTvStatus.setText(mHistory.sStatus);
        mTvProduct.setText(mHistory.sProductName + " × " + mHistory.sCount + "台");
        mTvDate.setText(mHistory.sDate);
        // Only "2" means store pickup; any other value, including "" before the reply, shows the
        // postal address.
        if (mHistory.sOrderType.equals("2"))
            mTvAddress.setText("自提门店：" + mHistory.sWareName);
        else
            mTvAddress.setText(mHistory.sAddressName + " " + mHistory.sAddressPhone + "\n" + mHistory.sCity + mHistory.sAddress);
        // An empty pos leaves the line blank instead of showing the bare label.
        mTvPos.setText(mHistory.sPos.isEmpty() ? "" : "发货机具：" + mHistory.sPos);
        // Only the exact status text 已发货 shows the confirm button; any other status hides it.
        mBtConfirm.setVisibility(mHistory.sStatus.equals("已发货") ? View.VISIBLE : View.GONE);
    }

    /** Sends mHistory's address to the server as this exchange's delivery address. */
    public void SetAddress() {
        // Built from mHistory, so the caller must store the new address there first; success
        // arrives as 4119 below, which reloads the record.
        AddressInfo info = new AddressInfo();
        info.no = mHistory.sId;
        info.name = mHistory.sAddressName;
        info.phone = mHistory.sAddressPhone;
        info.city = mHistory.sCity;
        info.address = mHistory.sAddress;
        info.isf = "0";
        dbUtil.SavePointAddress(Global.Agent, info, myhandler);
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A missing key reads as "" through GetMapValue, so a partial reply blanks those
                // fields rather than failing.
                case 4371:
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    mHistory.sProductName = PublicFunction.GetMapValue(map, "productName");
                    mHistory.sCount = PublicFunction.GetMapValue(map, "count");
                    mHistory.sDate = PublicFunction.GetMapValue(map, "date");
                    mHistory.sStatus = PublicFunction.GetMapValue(map, "status");
                    mHistory.sOrderType = PublicFunction.GetMapValue(map, "orderType");
                    mHistory.sWareName = PublicFunction.GetMapValue(map, "wareName");
                    mHistory.sPos = PublicFunction.GetMapValue(map, "pos");
                    mHistory.sAddressName = PublicFunction.GetMapValue(map, "name");
                    mHistory.sAddressPhone = PublicFunction.GetMapValue(map, "phone");
                    mHistory.sCity = PublicFunction.GetMapValue(map, "area");
                    mHistory.sAddress = PublicFunction.GetMapValue(map, "address");
                    FreshAddressView();
                    break;
                // These three codes share one failure toast and leave mHistory and the view
                // unchanged.
                case 4372:
                case 4120:
                case 902:
                    PublicFunction.showToast(PaperDetailActivity.this, "操作失败", true);
                    break;
                case 4119:  // address changed
                    PublicFunction.showToast(PaperDetailActivity.this, "地址已修改", true);
                    dbUtil.GetExchangeInfo(mHistory.sId, myhandler);
                    break;
                case 901:   // received
                    PublicFunction.showToast(PaperDetailActivity.this, "已确认收货", true);
                    // Reloading updates the status, which hides the confirm button once it no
                    // longer reads 已发货.
                    dbUtil.GetExchangeInfo(mHistory.sId, myhandler);
                    // Refreshes the record list of HardPointActivity only if that screen's static
                    // reference is set.
                    if (HardPointActivity.hardPointActivity != null)
                        HardPointActivity.hardPointActivity.GetHistory();
                    break;
                default:
                    break;
            }
        }
    };
}
