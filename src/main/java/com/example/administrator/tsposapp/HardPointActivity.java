package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voucher home: the user's voucher count and the exchange rule, the exchange of vouchers for
 * terminals (delivered to an address from AddressActivity nType 3, or picked up at a store from
 * StoreActivity nType 2), the exchange records (tap opens PaperDetailActivity), and the way to
 * PaperActivity, which reads nCountMoneyAble from this screen.
 */
public class HardPointActivity extends BaseActivity {

    public static HardPointActivity hardPointActivity;
    public AddressInfo mCurAddress;
    public StoreAddressInfo mCurStore;
    /** Fewest vouchers PaperActivity may cash out, from getSysConfig. */
    public int nCountMoneyAble = 0;
    /** Vouchers needed for one terminal, from getSysConfig. */
    private int nCountExchange = 0;
    private int nCountAble = 0;
    private String sProductType = "";
    private String sOrderType = "1";//1快递 2自提

    private DBUtil dbUtil;
    private TextView mTvCount, mTvRule, mTvProduct, mTvAddress, mTvExpress, mTvStore;
    private EditText mEtNum;
    private ListView listView;
    private List<Map<String, String>> listHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_point);
        hardPointActivity = this;
        InitToolbar();

        dbUtil = new DBUtil();
        mTvCount = findViewById(R.id.tvcount);
        mTvRule = findViewById(R.id.tvrule);
        mTvProduct = findViewById(R.id.tvproduct);
        mTvAddress = findViewById(R.id.tvaddress);
        mTvExpress = findViewById(R.id.textexpress);
        mTvStore = findViewById(R.id.textstore);
        mEtNum = findViewById(R.id.editnum);
        listView = findViewById(R.id.listhistory);

        findViewById(R.id.tvpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HardPointActivity.this, PaperActivity.class));
            }
        });
        mTvExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sOrderType = "1";
                FreshAddress();
            }
        });
        mTvStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sOrderType = "2";
                FreshAddress();
            }
        });
        mTvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sOrderType.equals("1")) {
                    AddressActivity.nType = 3;
                    startActivity(new Intent(HardPointActivity.this, AddressActivity.class));
                } else {
                    StoreActivity.nType = 2;
                    startActivity(new Intent(HardPointActivity.this, StoreActivity.class));
                }
            }
        });
        findViewById(R.id.btnexchange).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Exchange();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = listHistory.get(position);
                PaperDetailActivity.mHistory = new PaperDetailActivity.History();
                PaperDetailActivity.mHistory.sId = PublicFunction.GetMapValue(map, "id");
                startActivity(new Intent(HardPointActivity.this, PaperDetailActivity.class));
            }
        });

        FreshAddress();
        dbUtil.GetSysConfig(myhandler);
        dbUtil.GetPointAddress(Global.Agent, myhandler);
        GetHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dbUtil.GetPaper(Global.Agent, myhandler);   // the counts, again after cashing out
    }

    public void GetHistory() {
        dbUtil.GetHardPointHistory(Global.Agent, "", "1", "100", myhandler);
    }

    private void Exchange() {
        String sNum = mEtNum.getText().toString().trim();
        int nNum = sNum.isEmpty() ? 0 : Integer.parseInt(sNum);
        if (nNum <= 0) {
            PublicFunction.showToast(this, "请输入兑换数量！", true);
            return;
        }
        if (sOrderType.equals("1")) {
            if (mCurAddress == null) {
                PublicFunction.showToast(this, "请选择收货地址！", true);
                return;
            }
            dbUtil.HardPointPay(mCurAddress.no, sProductType, sNum, sOrderType, "", myhandler);
        } else {
            if (mCurStore == null) {
                PublicFunction.showToast(this, "请选择自提门店！", true);
                return;
            }
            dbUtil.HardPointPay("", sProductType, sNum, sOrderType, mCurStore.wareId, myhandler);
        }
    }

    /** Shows the chosen address, or the chosen store when picking up. */
    public void FreshAddress() {
        mTvExpress.setTextColor(ContextCompat.getColor(this, sOrderType.equals("1") ? R.color.colorPrimary : R.color.backcolor));
        mTvStore.setTextColor(ContextCompat.getColor(this, sOrderType.equals("2") ? R.color.colorPrimary : R.color.backcolor));
        if (sOrderType.equals("1")) {
            mTvAddress.setText(mCurAddress == null ? "" : mCurAddress.name + " " + mCurAddress.phone + "\n" + mCurAddress.city + mCurAddress.address);
        } else {
            mTvAddress.setText(mCurStore == null ? "" : mCurStore.wareName + "\n" + mCurStore.wareAddress);
        }
        mTvAddress.setHint(sOrderType.equals("1") ? "请选择收货地址" : "请选择自提门店");
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4355:  // rule
                    Map<String, String> mapConfig = (Map<String, String>) msg.obj;
                    nCountExchange = Integer.parseInt(PublicFunction.GetMapValue0(mapConfig, "exchangeNum"));
                    nCountMoneyAble = Integer.parseInt(PublicFunction.GetMapValue0(mapConfig, "cashNum"));
                    mTvRule.setText("每" + nCountExchange + "张兑换券兑换1台机具，满" + nCountMoneyAble + "张可变现");
                    break;
                case 4115:  // voucher count
                    Map<String, String> mapCount = (Map<String, String>) msg.obj;
                    nCountAble = Integer.parseInt(PublicFunction.GetMapValue0(mapCount, "count"));
                    Map<String, String> mapProduct = PublicFunction.JsonToMap(PublicFunction.GetMapValue(mapCount, "product"));
                    sProductType = PublicFunction.GetMapValue(mapProduct, "type");
                    mTvCount.setText("可用兑换券" + nCountAble + "张，已使用" + PublicFunction.GetMapValue0(mapCount, "usedCount") + "张");
                    mTvProduct.setText("兑换机具：" + PublicFunction.GetMapValue(mapProduct, "name"));
                    break;
                case 4117:  // addresses: the default one is taken first
                    if (mCurAddress == null)
                        mCurAddress = AddOrderActivity.GetDefaultAddress((List<Map<String, String>>) msg.obj);
                    FreshAddress();
                    break;
                case 4129:  // exchanged
                    PublicFunction.showToast(HardPointActivity.this, "兑换成功", true);
                    mEtNum.setText("");
                    dbUtil.GetPaper(Global.Agent, myhandler);
                    GetHistory();
                    break;
                case 4130:
                    PublicFunction.showToast(HardPointActivity.this, "兑换失败", true);
                    break;
                case 803:   // records
                    Map<String, String> mapHistory = (Map<String, String>) msg.obj;
                    listHistory = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(mapHistory, "list"));
                    List<Map<String, String>> listShow = new ArrayList<>();
                    for (Map<String, String> map : listHistory) {
                        Map<String, String> item = new HashMap<>();
                        item.put("name", PublicFunction.GetMapValue(map, "productName") + " × " + PublicFunction.GetMapValue(map, "count") + "台");
                        item.put("date", PublicFunction.GetMapValue(map, "date"));
                        item.put("status", PublicFunction.GetMapValue(map, "status"));
                        listShow.add(item);
                    }
                    listView.setAdapter(new SimpleAdapter(HardPointActivity.this, listShow, R.layout.layoutexchange,
                            new String[]{"name", "date", "status"}, new int[]{R.id.name, R.id.date, R.id.status}));
                    break;
                default:
                    break;
            }
        }
    };
}
