/*
 * Builds a goods order. onCreate loads the goods list and the address list through DBUtil, and
 * myhandler turns each reply into state (mCartInfos, mCurAddress) and refreshes the views. The
 * plus and minus buttons change a line's nCount locally and send it to the server cart; the total
 * is recomputed from mCartInfos on every refresh. Placing an order takes two round trips: the
 * button checks goods and address or store, then asks GetOrderNo; code 883 calls SaveOrder with
 * that number, and code 885 zeroes the counts and opens OrderInfoActivity on the new order's
 * number. nSendType chooses between delivery address and pick-up store in both the view and the
 * request.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop order: the goods list with quantities kept in the server cart, delivery to an address
 * (AddressActivity nType 1, the default address at first) or pick-up at a store (StoreActivity
 * nType 1), then an order number (GetOrderNo) and the order itself (SaveOrder), shown in
 * OrderInfoActivity.
 */
public class AddOrderActivity extends BaseActivity {

    /**
     * Static handle to the current instance, set in onCreate; mCurAddress, mCurStore and
     * FreshAddressView are public, so whatever holds this handle can change the choice and redraw.
     */
    public static AddOrderActivity addOrderActivity;
    public AddressInfo mCurAddress;
    public StoreAddressInfo mCurStore;
    /** One line per good; nCount 0 means not in the cart. */
    private List<CartInfo> mCartInfos = new ArrayList<>();
    /**
     * Read by FreshAddressView, by the order button's checks and by SaveOrder; only the two mode
     * texts change it.
     */
    private int nSendType = 0;//0快递 1自提

    private DBUtil dbUtil;
    private ListView listView;
    private TextView mTvAddress, mTvMoney, mTvExpress, mTvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        addOrderActivity = this;
        InitToolbar();

        dbUtil = new DBUtil();
        listView = findViewById(R.id.listgoods);
        mTvAddress = findViewById(R.id.tvaddress);
        mTvMoney = findViewById(R.id.tvmoney);
        mTvExpress = findViewById(R.id.textexpress);
        mTvStore = findViewById(R.id.textstore);

        mTvExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode keeps both mCurAddress and mCurStore, so toggling back shows the
                // earlier choice again.
                nSendType = 0;
                FreshAddressView();
            }
        });
        mTvStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nSendType = 1;
                FreshAddressView();
            }
        });
        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address line opens the picker that matches the current mode, setting its
                // static nType to 1 before starting it.
                if (nSendType == 0) {
                    AddressActivity.nType = 1;
                    startActivity(new Intent(AddOrderActivity.this, AddressActivity.class));
                } else {
                    StoreActivity.nType = 1;
                    startActivity(new Intent(AddOrderActivity.this, StoreActivity.class));
                }
            }
        });
        findViewById(R.id.tvorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order chosen: the detail screen shows the latest one.
                OrderInfoActivity.mOrderInfo = new OrderInfo();
                startActivity(new Intent(AddOrderActivity.this, OrderInfoActivity.class));
            }
        });
        findViewById(R.id.btnorder).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The check is on the total rather than on counts, so goods that are all priced 0
                // count as nothing chosen.
                if (GetMoney() <= 0) {
                    PublicFunction.showToast(AddOrderActivity.this, "请选择商品！", true);
                    return;
                }
                if (nSendType == 0 && (mCurAddress == null || mCurAddress.isEmpty())) {
                    PublicFunction.showToast(AddOrderActivity.this, "请选择收货地址！", true);
                    return;
                }
                // Pick-up needs only a store; the delivery address is not checked in this mode.
                if (nSendType == 1 && mCurStore == null) {
                    PublicFunction.showToast(AddOrderActivity.this, "请选择自提门店！", true);
                    return;
                }
                // This only asks for a number; the order itself is saved when the reply arrives as
                // code 883.
                dbUtil.GetOrderNo(Global.UserPhone, myhandler);
            }
        });

        // Draws the delivery view before any address is known; the address reply (871) fills it in
        // later.
        FreshAddressView();
        dbUtil.GetGoods(myhandler);
        GetAddress();
    }

    /** Reloads the addresses; the default one becomes the current address when none is chosen yet. */
    public void GetAddress() {
        dbUtil.GetAddressInfo(Global.UserPhone, myhandler);
    }

    public void FreshAddressView() {
        // The active mode's text takes the primary colour and the other takes the background
        // colour.
        mTvExpress.setTextColor(ContextCompat.getColor(this, nSendType == 0 ? R.color.colorPrimary : R.color.backcolor));
        mTvStore.setTextColor(ContextCompat.getColor(this, nSendType == 1 ? R.color.colorPrimary : R.color.backcolor));
        if (nSendType == 0) {
            // Name and phone go on the first line, and city and street are joined without a space
            // on the second.
            mTvAddress.setText(mCurAddress == null ? "" : mCurAddress.name + " " + mCurAddress.phone + "\n" + mCurAddress.city + mCurAddress.address);
            mTvAddress.setHint("请选择收货地址");
        } else {
            mTvAddress.setText(mCurStore == null ? "" : mCurStore.wareName + "\n" + mCurStore.wareAddress);
            mTvAddress.setHint("请选择自提门店");
        }
    }

    private double GetMoney() {
        // Sums count times unit price over all lines; e.g. 2 of a good at 15.00 plus 1 at 3.50
        // gives 33.5, and lines at 0 add nothing.
        double dMoney = 0;
        for (CartInfo cart : mCartInfos)
            dMoney += cart.nCount * PublicFunction.GetDouble(cart.goodInfo.pprice);
        return dMoney;
    }

    /** Sets a good's quantity in the server cart; 0 takes it out. */
    private void SetCount(CartInfo cart, int nCount) {
        // Minus on a line already at 0 would ask for -1; that request is ignored, so counts never
        // go negative.
        if (nCount < 0)
            return;
        // The local count changes before the server replies, and the list is redrawn only when a
        // cart reply arrives.
        cart.nCount = nCount;
        // A count of 0 removes the good from the cart instead of storing zero; any other count is
        // sent as the new quantity, not as a step.
        if (nCount == 0)
            dbUtil.DelCart(Global.UserPhone, cart.goodInfo.no, myhandler);
        else
            dbUtil.AddCart(Global.UserPhone, cart.goodInfo, nCount, cart.goodInfo.unit, myhandler);
    }

    private void SaveOrder(String sOrderNo) {
        // Only lines with a positive count are sent, each as goodsno plus num as a string.
        List<Map<String, String>> listGoods = new ArrayList<>();
        for (CartInfo cart : mCartInfos) {
            if (cart.nCount > 0) {
                Map<String, String> map = new HashMap<>();
                map.put("goodsno", cart.goodInfo.no);
                map.put("num", String.valueOf(cart.nCount));
                listGoods.add(map);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("no", sOrderNo);
        data.put("phone", Global.UserPhone);
        data.put("sendType", String.valueOf(nSendType));
        // Only the field for the chosen mode is filled, and the other is an empty string; the
        // button's null checks ran before this point.
        data.put("addressno", nSendType == 0 ? mCurAddress.no : "");
        data.put("wareId", nSendType == 1 ? mCurStore.wareId : "");
        // money is the client-side total in Global.gformat, the same format shown in mTvMoney.
        data.put("money", Global.gformat.format(GetMoney()));
        data.put("goods", listGoods);
        // The order data is wrapped with type, method and flag and sent as one JSON string.
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("type", Global.CurCompanyType);
        map.put("method", "saveOrder");
        map.put("flag", "android");
        dbUtil.SaveOrder(PublicFunction.ObjectMapToJson(map), myhandler);
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 857:   // goods
                    List<Map<String, String>> listGoods = (List<Map<String, String>>) msg.obj;
                    // Each goods reply replaces the whole list and starts every line at count 0.
                    mCartInfos.clear();
                    for (Map<String, String> map : listGoods) {
                        CartInfo cart = new CartInfo();
                        cart.goodInfo = new GoodInfo();
                        cart.goodInfo.no = PublicFunction.GetMapValue(map, "no");
                        cart.goodInfo.name = PublicFunction.GetMapValue(map, "name");
                        cart.goodInfo.pprice = PublicFunction.GetMapValue000(map, "pprice");
                        cart.goodInfo.unit = PublicFunction.GetMapValue(map, "unit");
                        mCartInfos.add(cart);
                    }
                    FreshList();
                    break;
                // Both cart replies only redraw, because SetCount has already stored the count.
                case 865:   // cart changed
                case 869:
                    FreshList();
                    break;
                case 866:
                case 870:
                    PublicFunction.showToast(AddOrderActivity.this, "购物车更新失败", true);
                    break;
                case 871:   // addresses
                    // A choice the user already made is kept; only the first load falls back to
                    // the default address, which may be null.
                    if (mCurAddress == null)
                        mCurAddress = GetDefaultAddress((List<Map<String, String>>) msg.obj);
                    FreshAddressView();
                    break;
                case 883:   // order number
                    // The number arrives under "data". An empty value means no number, and nothing
                    // is saved.
                    String sOrderNo = PublicFunction.GetMapValue((Map<String, String>) msg.obj, "data");
                    if (sOrderNo.isEmpty())
                        PublicFunction.showToast(AddOrderActivity.this, "获取订单号失败", true);
                    else
                        SaveOrder(sOrderNo);
                    break;
                case 885:   // order saved
                    Map<String, String> mapOrder = (Map<String, String>) msg.obj;
                    // Counts are reset only in this list; no cart call is made here.
                    for (CartInfo cart : mCartInfos)
                        cart.nCount = 0;
                    FreshList();
                    // The detail screen gets a fresh OrderInfo that carries only the new order
                    // number from the reply's "data".
                    OrderInfoActivity.mOrderInfo = new OrderInfo();
                    OrderInfoActivity.mOrderInfo.no = PublicFunction.GetMapValue(mapOrder, "data");
                    startActivity(new Intent(AddOrderActivity.this, OrderInfoActivity.class));
                    break;
                case 884:
                case 886:
                    // Failure replies may carry no map. In that case, or when "msg" is empty, the
                    // generic text is shown.
                    String sMsg = msg.obj == null ? "" : PublicFunction.GetMapValue((Map<String, String>) msg.obj, "msg");
                    PublicFunction.showToast(AddOrderActivity.this, sMsg.isEmpty() ? "下单失败" : sMsg, true);
                    break;
                default:
                    break;
            }
        }
    };

    private void FreshList() {
        // A new adapter on each refresh redraws every row and rebinds its buttons to the current
        // CartInfo, and the total is updated with it.
        listView.setAdapter(new GoodAdapter(this));
        mTvMoney.setText("合计：￥" + Global.gformat.format(GetMoney()));
    }

    private class GoodAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        GoodAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCartInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mCartInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every text and both listeners are set again for this position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.layoutgood, null);
            // final so the plus and minus listeners act on this row's line even after the view is
            // reused.
            final CartInfo cart = mCartInfos.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(cart.goodInfo.name);
            ((TextView) convertView.findViewById(R.id.price)).setText("￥" + cart.goodInfo.pprice + "/" + cart.goodInfo.unit);
            ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(cart.nCount));
            convertView.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetCount(cart, cart.nCount + 1);
                }
            });
            convertView.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetCount(cart, cart.nCount - 1);
                }
            });
            return convertView;
        }
    }

    //地址列表中的第一个默认地址，没有时返回null
    public static AddressInfo GetDefaultAddress(List<Map<String, String>> listAddress) {
        for (Map<String, String> map : listAddress) {
            // Any isf other than "0" marks a default, so the first such entry in list order is
            // taken.
            if (!PublicFunction.GetMapValue(map, "isf").equals("0")) {
                AddressInfo info = new AddressInfo();
                // id becomes no, which SaveOrder sends as addressno; area becomes city.
                info.no = PublicFunction.GetMapValue(map, "id");
                info.name = PublicFunction.GetMapValue(map, "name");
                info.phone = PublicFunction.GetMapValue(map, "phone");
                info.city = PublicFunction.GetMapValue(map, "area");
                info.address = PublicFunction.GetMapValue(map, "address");
                info.isf = PublicFunction.GetMapValue(map, "isf");
                return info;
            }
        }
        return null;
    }
}
