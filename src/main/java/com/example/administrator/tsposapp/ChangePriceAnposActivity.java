/*
 * Lets the user change four rates and a service-fee share for an agent and submit them after
 * confirmation. onCreate starts a worker-thread fetch of reference prices into mMapParentPrice,
 * fills missing entries of the shared static mMapPrice with defaults and shows them. Each row
 * opens a bottom wheel picker from initScrollDialog; for the rates, the choices run from the
 * reference value up to a fixed cap. ModiPrice validates the five fields, writes changed values
 * into mMapPrice and, if anything changed, asks for confirmation before DBUtil.ModiPriceXzf sends
 * sAgentId and the map from a worker thread. Replies from both calls arrive on myhandler.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePriceAnposActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity; it names the agent whose prices ModiPrice submits, and
     * nothing in this class assigns it.
     */
    public static String sAgentId = "";
    /**
     * Static map keyed shareRate1, shareRate2, qrcodeRate, shareRate, standMoney1 to standMoney4
     * and shareProfitPercent. Because it survives across instances, it is cleared after a
     * successful update and restored when the user cancels.
     */
    public static Map<String, String> mMapPrice = new HashMap<>();

    private TextView mTvPriceTitle;
    private TextView mTvPrice1, mTvPrice2, mTvPrice3, mTvPrice4, mTvPersent;
    private RelativeLayout layoutPrice1, layoutPrice2, layoutPrice3, layoutPrice4, layoutPersent;
    private Button mButEnter;

    private DBUtil dbUtil;
    /**
     * Filled from the fetch reply. It stays empty until the 0x307 message arrives, so rows tapped
     * before then read from an empty map.
     */
    private Map<String, String> mMapParentPrice;
    /**
     * Rebuilt by each initScrollDialog call and used by the close and confirm buttons of whichever
     * picker is open.
     */
    private Dialog mScrollDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price_anpos);
        InitToolbar();

        dbUtil = new DBUtil();
        mMapParentPrice = new HashMap<>();

        mTvPriceTitle = (TextView)findViewById(R.id.pricetitle);
        mTvPrice1 = (TextView)findViewById(R.id.price1);
        layoutPrice1 = (RelativeLayout)findViewById(R.id.layoutprice1);
        layoutPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rates locked, the row ignores taps; InitView gives these four rows a
                // different arrow drawable.
                if(Global.EditPrice.equals("1")){   //代理锁定费率
                    return;
                }
                Double dValue = Double.parseDouble(PublicFunction.GetMapValue0000(mMapParentPrice, "shareRate1"));
                // Choices run from the reference rate up to 0.55 in steps of 0.005: a reference of
                // 0.53 gives 0.530, 0.535, 0.540, 0.545 and 0.550.
                initScrollDialog(dValue, 0.55, 0.005, mTvPrice1, "消费费率", false);
                mScrollDialog.show();
            }
        });

        mTvPrice2 = (TextView)findViewById(R.id.price2);
        layoutPrice2 = (RelativeLayout)findViewById(R.id.layoutprice2);
        layoutPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.EditPrice.equals("1")){   //代理锁定费率
                    return;
                }
                Double dValue = Double.parseDouble(PublicFunction.GetMapValue0000(mMapParentPrice, "shareRate2"));
                // Same scheme as the first rate, capped at 0.49.
                initScrollDialog(dValue, 0.49, 0.005, mTvPrice2, "优享费率", false);
                mScrollDialog.show();
            }
        });

        mTvPrice3 = (TextView)findViewById(R.id.price3);
        layoutPrice3 = (RelativeLayout)findViewById(R.id.layoutprice3);
        layoutPrice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.EditPrice.equals("1")){   //代理锁定费率
                    return;
                }
                Double dValue = Double.parseDouble(PublicFunction.GetMapValue0000(mMapParentPrice, "qrcodeRate"));
                // Capped at 0.38, the same value InitPriceMap puts in as this key's default.
                initScrollDialog(dValue, 0.38, 0.005, mTvPrice3, "扫码费率", false);
                mScrollDialog.show();
            }
        });

        mTvPrice4 = (TextView)findViewById(R.id.price4);
        layoutPrice4 = (RelativeLayout)findViewById(R.id.layoutprice4);
        layoutPrice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.EditPrice.equals("1")){   //代理锁定费率
                    return;
                }
                Double dValue = Double.parseDouble(PublicFunction.GetMapValue0000(mMapParentPrice, "shareRate"));
                initScrollDialog(dValue, 0.38, 0.005, mTvPrice4, "闪付费率", false);
                mScrollDialog.show();
            }
        });

        mTvPersent = (TextView)findViewById(R.id.persent);
        layoutPersent = (RelativeLayout)findViewById(R.id.layoutpersent);
        layoutPersent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This range runs from the current share up to the parent's share, in steps of 5.
                // Current 60 with parent 80 offers 60, 65, 70, 75, 80. If the current share is
                // above the parent's, the list is empty and confirming changes nothing.
                Double dParent = Double.parseDouble(PublicFunction.GetMapValue0(mMapParentPrice, "shareProfitPercent"));
                Double dValue = Double.parseDouble(PublicFunction.GetMapValue0(mMapPrice, "shareProfitPercent"));

                // This row has no lock check, so the share stays editable when Global.EditPrice is
                // "1".
                initScrollDialog(dValue, dParent, 5.0, mTvPersent, "服务费比例", true);
                mScrollDialog.show();
            }
        });

        mButEnter = (Button)findViewById(R.id.enter);
        mButEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModiPrice();
            }
        });

        // Order matters: InitPriceMap must fill the defaults before InitView copies the map into
        // the fields, while GetAgentInfo's reply only arrives later on myhandler.
        GetAgentInfo();
        InitPriceMap();
        InitView();
    }

    public void InitPriceMap()
    {
        // A key is reset to its default when it is missing or empty. The four rate defaults equal
        // the pickers' caps, so an agent with no stored rates starts at the top of each range.
        if(!mMapPrice.containsKey("shareRate1") || PublicFunction.GetMapValue(mMapPrice, "shareRate1").isEmpty()){
            mMapPrice.put("shareRate1", "0.55");
        }
        if(!mMapPrice.containsKey("shareRate2") || PublicFunction.GetMapValue(mMapPrice, "shareRate2").isEmpty()){
            mMapPrice.put("shareRate2", "0.49");
        }
        if(!mMapPrice.containsKey("qrcodeRate") || PublicFunction.GetMapValue(mMapPrice, "qrcodeRate").isEmpty()){
            mMapPrice.put("qrcodeRate", "0.38");
        }
        if(!mMapPrice.containsKey("shareRate") || PublicFunction.GetMapValue(mMapPrice, "shareRate").isEmpty()){
            mMapPrice.put("shareRate", "0.38");
        }
        // The standMoney keys are neither shown nor edited here. Defaulting them means the map
        // sent by ModiPrice always carries all nine keys.
        if(!mMapPrice.containsKey("standMoney1") || PublicFunction.GetMapValue(mMapPrice, "standMoney1").isEmpty()){
            mMapPrice.put("standMoney1", "0");
        }
        if(!mMapPrice.containsKey("standMoney2") || PublicFunction.GetMapValue(mMapPrice, "standMoney2").isEmpty()){
            mMapPrice.put("standMoney2", "0");
        }
        if(!mMapPrice.containsKey("standMoney3") || PublicFunction.GetMapValue(mMapPrice, "standMoney3").isEmpty()){
            mMapPrice.put("standMoney3", "0");
        }
        if(!mMapPrice.containsKey("standMoney4") || PublicFunction.GetMapValue(mMapPrice, "standMoney4").isEmpty()){
            mMapPrice.put("standMoney4", "0");
        }
        if(!mMapPrice.containsKey("shareProfitPercent") || PublicFunction.GetMapValue(mMapPrice, "shareProfitPercent").isEmpty()){
            mMapPrice.put("shareProfitPercent", "60");
        }

    }

    public void GetAgentInfo()
    {
        LoadingUtil.Loading_show(this);

        new Thread()
        {
            public void run()
            {
                // Runs off the main thread; the reply reaches myhandler as 0x307 with data or as
                // 0x308, which only closes the loading dialog.
                dbUtil.GetChildAgentInfo(Global.Agent, myhandler);
            }
        }.start();
    }

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // The other screens are null-checked because they may not be open; when they are,
                // they reload so they show the new prices. The map is then cleared, so the next
                // opening starts from whatever is put in it then, or from InitPriceMap's defaults.
                case 0x1069:
                    //修改下级商户费率
                    if(AgentInfoAnposActivity.agentInfoAnposActivity != null)
                    {
                        AgentInfoAnposActivity.agentInfoAnposActivity.GetAgentInfo();
                    }
                    if(MyFriendActivity.myFriendActivity != null)
                    {
                        MyFriendActivity.myFriendActivity.GetData();
                    }
                    mMapPrice.clear();
                    finish();
                    LoadingUtil.Dialog_close();
                    PublicFunction.showToast(ChangePriceAnposActivity.this, "变更已受理", true);
                    break;

                case 0x1070:
                    LoadingUtil.Dialog_close();
                    // msg.obj carries the error text shown to the user.
                    String sError = (String)msg.obj;
                    PublicFunction.showToast(ChangePriceAnposActivity.this, sError, true);
                    break;

                case 0x307:
                    //取上级商户费率数据
                    Map<String, String> mapPrice = (Map<String, String>) msg.obj;
                    // The reply holds the prices as JSON text under "price", which is parsed into
                    // the reference map used as the pickers' lower bounds.
                    String sPrice = PublicFunction.GetMapValue(mapPrice, "price");
                    mMapParentPrice = PublicFunction.JsonToMap(sPrice);
                    LoadingUtil.Dialog_close();
                    break;

                case 0x308:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    private void ModiPrice()
    {
        String sPrice1 = mTvPrice1.getText().toString().trim();
        String sPrice2 = mTvPrice2.getText().toString().trim();
        String sPrice3 = mTvPrice3.getText().toString().trim();
        String sPrice4 = mTvPrice4.getText().toString().trim();
        String sPersent = mTvPersent.getText().toString().trim();


        // The fields are checked in order, and each must be non-empty and at least 0.01; the first
        // failure shows its toast and stops the submit.
        if(sPrice1.isEmpty())
        {
            Toast.makeText(this, "POS刷卡费率不可为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Double.parseDouble(sPrice1) < 0.01)
        {
            Toast.makeText(this, "POS刷卡费率不可为零！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(sPrice2.isEmpty())
        {
            Toast.makeText(this, "VIP刷卡费率不可为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Double.parseDouble(sPrice2) < 0.01)
        {
            Toast.makeText(this, "VIP刷卡费率不可为零！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(sPrice3.isEmpty())
        {
            Toast.makeText(this, "扫码费率不可为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Double.parseDouble(sPrice3) < 0.01)
        {
            Toast.makeText(this, "扫码费率不可为零！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(sPrice4.isEmpty())
        {
            Toast.makeText(this, "闪付费率不可为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Double.parseDouble(sPrice4) < 0.01)
        {
            Toast.makeText(this, "闪付费率不可为零！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(sPersent.isEmpty())
        {
            Toast.makeText(this, "服务费比例不可为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Double.parseDouble(sPersent) < 0.01)
        {
            Toast.makeText(this, "服务费比例不可为零！", Toast.LENGTH_SHORT).show();
            return;
        }



        boolean bModi = false;
        // The copy is taken before any edits, so the cancel button can restore the map exactly.
        final Map<String, String> mapOld = new HashMap<>(mMapPrice);

        // The comparison is on text, so the same number written differently counts as a change: a
        // stored "0.55" against "0.550" from the picker sets bModi.
        if(!sPrice1.equals(PublicFunction.GetMapValue(mMapPrice, "shareRate1")))
        {
            // The static map is updated before the user confirms. If they cancel, mapOld is put
            // back, so the same edits count as a change on the next submit.
            mMapPrice.put("shareRate1", sPrice1);
            bModi = true;
        }
        if(!sPrice2.equals(PublicFunction.GetMapValue(mMapPrice, "shareRate2")))
        {
            mMapPrice.put("shareRate2", sPrice2);
            bModi = true;
        }
        if(!sPrice3.equals(PublicFunction.GetMapValue(mMapPrice, "qrcodeRate")))
        {
            mMapPrice.put("qrcodeRate", sPrice3);
            bModi = true;
        }
        if(!sPrice4.equals(PublicFunction.GetMapValue(mMapPrice, "shareRate")))
        {
            mMapPrice.put("shareRate", sPrice4);
            bModi = true;
        }
        if(!sPersent.equals(PublicFunction.GetMapValue(mMapPrice, "shareProfitPercent")))
        {
            mMapPrice.put("shareProfitPercent", sPersent);
            bModi = true;
        }

        // Makes sure all nine keys are present before the map is sent.
        InitPriceMap();

        if(bModi)   //数据变化才提示
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_notifications_black_24dp);//对话框icon
            builder.setTitle("提示");//对话框标题
            builder.setMessage("此变更将影响该代理体系下所有代理商的结算价，并于次日生效，是否继续？");//对话框内容
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoadingUtil.Setting_show(ChangePriceAnposActivity.this);

                    new Thread()
                    {
                        public void run()
                        {
                            // The worker thread reads the static mMapPrice, and the outcome comes
                            // back through myhandler.
                            dbUtil.ModiPriceXzf(sAgentId, mMapPrice, myhandler);
                        }
                    }.start();

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMapPrice.clear();
                    mMapPrice.putAll(mapOld);
                }
            });
            builder.show();
        }
        else
        {
            Toast.makeText(this, "未做任何修改！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * dMin and dMax are inclusive bounds and dStep is the step size. Each call builds a new dialog,
     * replacing mScrollDialog. When bInt is true, choices are whole numbers; otherwise they have
     * three decimals.
     */
    public void initScrollDialog(double dMin, double dMax, double dStep, final TextView m_TvValue, String sTitle, boolean bInt)
    {
        mScrollDialog = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.layoutscroll, null);
        // The field's current text sets the initial selection and is parsed as a number for every
        // item, so it must hold a numeric value.
        final String sValue = m_TvValue.getText().toString().trim();

        final WheelPicker picker = (WheelPicker)view.findViewById(R.id.wheelpicker);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollDialog != null && mScrollDialog.isShowing()) {
                    mScrollDialog.dismiss();
                }
            }
        });

        final List data = new ArrayList();

        int nCur = 0;
        // The 0.0001 slack keeps the last value despite drift from repeated floating-point
        // addition, which can land a hair above dMax. When dMin is above dMax, the loop never
        // runs.
        for(double d = dMin;d <= dMax + 0.0001;d+= dStep)
        {
            String temp = String.format("%.3f", d);

            if(bInt)
            {
                temp = String.format("%.0f", d);
            }

            data.add(temp);

            // nCur counts the items below the current value, so the picker starts on the first
            // item at or above it: with 60, 65 and 70 and a current value of 65, only 60 is
            // counted, giving position 1.
            if(Double.parseDouble(sValue) > d)
            {
                nCur++;
            }
        }

        picker.setData(data);
        picker.setSelectedItemPosition(nCur);     //设置默认值

        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int nPosition = picker.getCurrentItemPosition();
                // With an empty list, the field keeps its text and the dialog still closes.
                if(!data.isEmpty())
                    m_TvValue.setText((String)data.get(nPosition));
                mScrollDialog.dismiss();
            }
        });
        TextView tvTitle = (TextView)view.findViewById(R.id.title);
        tvTitle.setText("请选择" + sTitle);

        window.setContentView(view);
        // Full width and content height, pinned to the bottom by the gravity set above.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void InitView()
    {
        mTvPrice1.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate1"));
        mTvPrice2.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate2"));
        mTvPrice3.setText(PublicFunction.GetMapValue0000(mMapPrice, "qrcodeRate"));
        mTvPrice4.setText(PublicFunction.GetMapValue0000(mMapPrice, "shareRate"));
        mTvPersent.setText(PublicFunction.GetMapValue0(mMapPrice, "shareProfitPercent"));

        // Only the four rate fields get the locked-state drawable, matching the early returns in
        // their click handlers.
        if(Global.EditPrice.equals("1")){   //代理锁定费率

            Drawable drawableRight = getResources().getDrawable(R.mipmap.rightarrwhite);
            mTvPrice1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            mTvPrice2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            mTvPrice3.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            mTvPrice4.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        }
    }

    public void InitToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.layouttoolbar);
        // Padding the top by the status bar height and growing the height by the same amount keeps
        // the toolbar's content area at its original height.
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams toolbarPrams = toolbar.getLayoutParams();
        toolbarPrams.height = toolbarPrams.height + statusBarHeight;
        toolbar.setLayoutParams(toolbarPrams);
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
