/*
 * Shows the reward balance the user can withdraw for the reward type in static sCashType, and
 * submits a withdrawal of it. onCreate wires the views and calls GetData, which runs GetMoneyAble
 * on a worker thread; its result comes back through myhandler as 529 or 530, which stores the
 * returned data, the fee rules and the balance, then refreshes the fee and notice texts. The
 * button throttles clicks, checks the amount against the rules and balance, and asks for
 * confirmation; GetMoneyApp then posts on another thread and replies with 531 or 532, which open
 * the success or fail screen and reload the balance. sCashType must be set before this screen
 * starts, since onCreate and both requests read it.
 */
package com.example.administrator.tsposapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetMoneyActivity extends BaseActivity {

    private TextView mTvBankName,mTvBankId;   // 银行名称、卡号
    private TextView mTvMoneyType;  // 奖励类型
    private TextView mMoneyAble;    // 可提余额
    private EditText mMoney;    // 提现金额
    private TextView mTvFee;    // 手续费

    private TextView mTvFeeNotice;  // 手续费提示信息

    private Button mGetMoney;   // 提现按钮

    /**
     * Data map from the last successful balance query; handed to the success screen on 531 and
     * cleared on 530.
     */
    private Map<String, String> mProve; // 返回结果

    /**
     * Rules parsed from the "paidAppAuthRtnInfo" string: awardFee as a percent, cashMoney as a
     * fixed amount per withdrawal, lowMoney as the minimum, and cashType as text for the notice.
     */
    private Map<String, String> mapRule; // 规则

    /**
     * Set in onCreate so the success and fail screens can finish this screen along with
     * themselves.
     */
    public static GetMoneyActivity getMoneyActivity;
    /**
     * Read in onCreate to pick the label and sent as queryType in both requests.
     */
    public static String sCashType = "";    // 奖励类型;

    /**
     * Upper bound checked in GetMoney; it stays 0 until a load succeeds and is reset to 0 on 530,
     * so any amount above zero is refused then.
     */
    private double dMoneyAble = 0;
    /**
     * Amount of the last accepted click, read by the 531 handler for the success screen.
     */
    private String sGetMoney = "";

    /**
     * Time in ms of the last click allowed through; 0 means no click yet.
     */
    long timelast = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmoney);
        InitToolbar();

        getMoneyActivity = GetMoneyActivity.this;

        mTvBankName = (TextView) findViewById(R.id.bankname);
        mTvBankId = (TextView) findViewById(R.id.bankid);
        mTvMoneyType = (TextView) findViewById(R.id.moneytype);

        // An unknown or empty type falls to the generic label; GetMoneySuccessActivity repeats the
        // same table.
        if (sCashType.equals("activeStand"))
        {mTvMoneyType.setText("日结激活奖励提现");}
        else if (sCashType.equals("teamAward"))
        {mTvMoneyType.setText("团队阶梯激活奖励提现");}
        else if (sCashType.equals("depositAward"))
        {mTvMoneyType.setText("押金返现奖励提现");}
        else if (sCashType.equals("allotProfits"))
        {mTvMoneyType.setText("日结服务费奖励提现");}
        else if (sCashType.equals("voucher"))
        {mTvMoneyType.setText("兑换券变现提现");}
        else if (sCashType.equals("promoteAward"))
        {mTvMoneyType.setText("拓新服务奖励提现");}
        else if (sCashType.equals("terminalPos"))
        {mTvMoneyType.setText("终端激活奖励提现");}
        else if (sCashType.equals("activityAward"))
        {mTvMoneyType.setText("其他奖励提现");}
        else
        {mTvMoneyType.setText("奖励提现");}

        mMoney = (EditText) findViewById(R.id.getmoney);
        mMoneyAble = (TextView) findViewById(R.id.moneyable);

        mGetMoney = (Button) findViewById(R.id.butgetmoney);
        mGetMoney.setOnClickListener(mListener);

        mTvFee = (TextView) findViewById(R.id.fee);

        mTvFeeNotice = (TextView) findViewById(R.id.feenotice);

        // 输入金额监听
        mMoney.addTextChangedListener(new TextWatcher() {

            // True when the text has three or more characters after its last dot, which tells
            // afterTextChanged to drop the newest one.
            boolean deleteLastChar;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {   //判断输入的字符串中是否含有.号
                    // Example: "12.345" has length 6 and its dot at index 2, and 6 - 2 = 4, so the
                    // flag is set.
                    deleteLastChar = s.length() - s.toString().lastIndexOf(".") >= 4; //.号后面输入了至少3位
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s == null) {    //输入的字符串为空。
                    return;
                }
                if (deleteLastChar) {   //判断是否删除最后一位
                    // setText fires this watcher again; "12.34" gives 5 - 2 = 3, so the flag
                    // clears and the nested call stops trimming.
                    String newText = s.toString().substring(0, s.toString().length() - 1);  //截取最后一位
                    mMoney.setText(newText);
                    mMoney.setSelection(mMoney.getText().length());//setSelection()：选择EditText中的文字，以最后的位置开始。
                }
                if (s.toString().startsWith(".")) {   //如果输入的开头第一位是"."
                    // ".5" becomes "0.5", so the amount always starts with a digit.
                    String news = "0" + s;
                    mMoney.setText(news);
                    mMoney.setSelection(mMoney.getText().length());
                }

                // 计算手续费
                CalcFee();
            }
        });

        mProve = new HashMap<String, String>();

        mapRule = new HashMap<String, String>();

        // Runs last, once the views and both maps exist for the handler to use.
        GetData();
    }

    // 计算手续费
    private void CalcFee()
    {
        // Fee = amount × awardFee / 100 + cashMoney; with awardFee "8", cashMoney "2" and amount
        // 100 this is 8 + 2 = 10.
        double dAwardFee = 0;   // 费率
        double dCashMoney = 0;  // 固定手续费

        String sAwardFee = PublicFunction.GetMapValue0(mapRule,"awardFee");  // 费率



        // awardFee arrives as a percent, so "8" becomes 0.08.
        dAwardFee = Double.parseDouble(sAwardFee) / 100;

        String sCashMoney = PublicFunction.GetMapValue0(mapRule,"cashMoney");    // 固定手续费

        // A rule not loaded yet, or cleared by a failed load, counts as 0. parseDouble throws
        // unless both rule values are numeric text, even when the field is blank.
        dCashMoney = Double.parseDouble(sCashMoney);

        String sGet = mMoney.getText().toString().trim();

        if (sGet.isEmpty())
        {
            // An empty field shows a zero fee without parsing, so the fixed cashMoney part is left
            // out too.
            mTvFee.setText("￥0.00");
            return;
        }

        double dFee = 0;
        dFee = Double.parseDouble(sGet) * dAwardFee + dCashMoney;

        // Lifts a value that lands just below a rounding boundary before gformat rounds it.
        dFee = dFee + 0.0000001;    // 防止小数点的精度问题

        String sFee = Global.gformat.format(dFee);

        mTvFee.setText("￥"+ sFee); // 刷新
    }

    // 刷新提示信息
    private void FreshNotice() {
        // Called only after a successful load, so the notice shows the rules the server has just
        // returned.
        String sLowMoney = "1.提现金额最低" + PublicFunction.GetMapValue0(mapRule, "lowMoney") + "元起提，入账时间默认为" + PublicFunction.GetMapValue(mapRule, "cashType") + "\n";

        String sFeeNotice = "2.提现手续费为代扣代缴个税" + PublicFunction.GetMapValue0(mapRule, "awardFee") + "%+" + PublicFunction.GetMapValue0(mapRule, "cashMoney") + "元/笔提现费\n";

        String sNotice = "温馨提示：\n" + sLowMoney + sFeeNotice;

        mTvFeeNotice.setText(sNotice);
    }

    // 获取数据
    public void GetData() {
        // Keeps the blocking Post in GetMoneyAble off the UI thread; the result returns through
        // myhandler.
        new Thread() {
            @Override
            public void run() {
                GetMoneyAble();
            }
        }.start();
    }


    // 接收子线程信息
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The Handler is created with the activity on the main thread, so these cases run on
            // the UI thread. 529 and 530 come from GetMoneyAble, and 531 and 532 from GetMoneyApp.
            switch (msg.what) {
                case 529: {    // 成功
                    Map<String, String> mapRtn = (Map<String, String>) msg.obj;

                    mProve = mapRtn;

                    String sMoneyAble = PublicFunction.GetMapValue000(mapRtn, "ableMoney"); //可提奖励

                    dMoneyAble = PublicFunction.GetDouble(sMoneyAble);

                    String sBankId = PublicFunction.GetMapValue(mapRtn, "bankId"); // 银行卡号
                    String sBankName = PublicFunction.GetMapValue(mapRtn, "bankName"); // 银行名

                    String sRule = PublicFunction.GetMapValue(mapRtn,"paidAppAuthRtnInfo");

                    // The rules come as a JSON string inside the data, so they need a second
                    // parse.
                    mapRule = PublicFunction.JsonToMap(sRule);

                    // Errors from these setText calls and from ChangeBankId are swallowed, so the
                    // fee and notice below are still refreshed.
                    try {
                        mTvBankName.setText(sBankName);
                        mTvBankId.setText(ChangeBankId(sBankId));

                        mMoneyAble.setText(sMoneyAble);
                    }
                    catch (Exception err)
                    {

                    }

                    // 刷新手续费
                    CalcFee();

                    // 刷新提示信息
                    FreshNotice();
                    break;
                }
                case 530: { // 失败
                    // The server message in msg.obj is not shown here; a fixed toast reports the
                    // failure.
                    mProve.clear();

                    mapRule.clear();

                    dMoneyAble = 0;

                    Toast.makeText(GetMoneyActivity.this,"可提余额获取失败！", Toast.LENGTH_SHORT).show();
                    break;
                }

                case 531:
                {
                    // Static fields, so these writes land even before any success screen exists,
                    // and its onCreate reads them.
                    GetMoneySuccessActivity.getMoneySuccessActivity.mProve = mProve;

                    GetMoneySuccessActivity.getMoneySuccessActivity.sMoney = sGetMoney;

                    GetMoneySuccessActivity.getMoneySuccessActivity.sCashType = sCashType;

                    Intent intent = new Intent(GetMoneyActivity.this,GetMoneySuccessActivity.class);
                    startActivity(intent);

                    // 刷新信息
                    GetData();
                    break;
                }
                case 532:
                {
                    String sProve = (String) msg.obj;

                    Intent intent = new Intent(GetMoneyActivity.this,GetMoneyFailActivity.class);
                    startActivity(intent);

                    // 刷新信息
                    GetData();

                    // The server's message is shown over the fail screen that has just been
                    // opened.
                    PublicFunction.showToast(GetMoneyActivity.this,sProve,true);
                    break;
                }

                default:
                    break;
            }
        }
    };

    public void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.layouttoolbar);

        // Grows the toolbar by the status bar height and pads its top by the same amount, so its
        // content sits below the status bar; a fixed 150 px bar with a 60 px status bar becomes
        // 210 px tall.
        int statusHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        // 返回
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.tvtitle);

        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 获取可提余额
    public void GetMoneyAble() {
        // Posts product type, agent, phone and cash type to wallet/appPayAuth; code "0" sends 529
        // with the parsed data, anything else sends 530.
        Map<String, Object> mapvalue = new HashMap<String, Object>();

        mapvalue.put("productType", Global.CurCompanyType);
        mapvalue.put("flag", "android");
        mapvalue.put("agent", Global.Agent);
        mapvalue.put("phone", Global.UserPhone);
        mapvalue.put("queryType", sCashType);

        String soapAction = "wallet/appPayAuth";

        String sget = HttpUtils.Post(mapvalue, soapAction);

        Map<String, String> mapWinPrize = PublicFunction.JsonToMap(sget);

        String sCode = PublicFunction.GetMapValue(mapWinPrize, "code");
        String sMsg = PublicFunction.GetMapValue(mapWinPrize, "msg");

        String sData = PublicFunction.GetMapValue(mapWinPrize, "data");

        // The data field is itself JSON text, so it is parsed again into a flat map.
        mapWinPrize = PublicFunction.JsonToMap(sData);

        Message message = new Message();

        if (sCode.equals("0")) {    // 成功
            message.what = 529;
            message.obj = mapWinPrize;
        } else {  // 失败
            message.what = 530;
            message.obj = sMsg;
        }

        myhandler.sendMessage(message);
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View v) {

            int i = v.getId();
            if (i == R.id.butgetmoney) {
                String sget = mMoney.getText().toString().trim();

                // Clearing the field fires the watcher, which resets the fee to ￥0.00; this
                // happens even when the click is refused below.
                mMoney.setText("");

                long time = 0;
                // The first click is always let through. Later clicks need a gap of more than 5000
                // ms from the last one allowed: clicks at 0 s, 3 s and 6 s pass, fail and pass.
                if (timelast == 0)
                {
                    timelast = new Date().getTime();
                }
                else {
                    time = new Date().getTime();
                    if ((time - timelast) <= 5000)
                    {
                        Toast.makeText(GetMoneyActivity.this,"点击提款按钮需间隔5秒！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    timelast = time;
                }

                GetMoney(sget);

                // GetMoney only opens a dialog and the request starts after it is confirmed, so
                // this value is set before 531 can read it.
                sGetMoney = sget;
            }
        }
    };

    private void GetMoney(final String sGetMoney)
    {
        double dGet = 0;

        // An empty amount stays at 0 and is then checked against the minimum.
        if (!sGetMoney.isEmpty())
            dGet = PublicFunction.GetDouble(sGetMoney);

        String sLowMoney = PublicFunction.GetMapValue000(mapRule,"lowMoney");   // 最低提现金额

        double dLow = PublicFunction.GetDouble(sLowMoney);

        // A negative result is taken as below lowMoney, and below the next check a positive one as
        // above the balance; both use a tolerance of 0.001.
        int nUp = PublicFunction.CompareDouble(dGet,dLow,0.001);
        if (nUp < 0)
        {
            Toast.makeText(GetMoneyActivity.this,"最低提现金额不能小于" + PublicFunction.GetMapValue0(mapRule,"lowMoney") + "元！",Toast.LENGTH_SHORT).show();
            return;
        }

        nUp = PublicFunction.CompareDouble(dGet,dMoneyAble,0.001);
        if (nUp > 0)
        {
            Toast.makeText(GetMoneyActivity.this,"提现金额不可大于可提余额！",Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(GetMoneyActivity.this);
        builder.setIcon(R.drawable.ic_notifications_black_24dp);
        builder.setTitle("提示");
        builder.setMessage("确认提现吗？");
        builder.setPositiveButton("确定提现", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new Thread() {
                    public void run() {
                        // The worker uses the final parameter, which is the amount as typed, not
                        // the field of the same name.
                        GetMoneyApp(sGetMoney);
                    }
                }.start();
            }
        });
        builder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 提交提现
    private void GetMoneyApp(String sMoney) {
        // Posts to wallet/appPay with loginPhone and the money string as typed; code "0" sends
        // 531, anything else 532, each with the server's msg.
        Map<String, Object> mapvalue = new HashMap<String, Object>();

        mapvalue.put("productType", Global.CurCompanyType);
        mapvalue.put("flag", "android");
        mapvalue.put("agent", Global.Agent);
        mapvalue.put("loginPhone", Global.UserPhone);
        mapvalue.put("queryType", sCashType);
        mapvalue.put("money", sMoney);

        String soapAction = "wallet/appPay";

        String sget = HttpUtils.Post(mapvalue, soapAction);

        Map<String, String> mapWinPrize = PublicFunction.JsonToMap(sget);

        String sCode = PublicFunction.GetMapValue(mapWinPrize, "code");
        String sMsg = PublicFunction.GetMapValue(mapWinPrize, "msg");

        Message message = new Message();

        if (sCode.equals("0")) {    // 成功
            message.what = 531;
            message.obj = sMsg;
        } else {  // 失败
            message.what = 532;
            message.obj = sMsg;
        }

        myhandler.sendMessage(message);
    }

    public String ChangeBankId(String sBankId)
    {
        String sRtn = "";

        // Spaces are stripped first so grouping starts from bare digits; numbers longer than 15
        // characters are masked by GetStarString.
        sBankId = sBankId.replaceAll(" ","");

        if (sBankId.length() > 15) // 卡号较长时打码
        {
            sBankId = PublicFunction.GetStarString(sBankId,0,4);
        }

        StringBuffer sb = new StringBuffer(sBankId);// 原始字符串

        // Spaces go in from the highest position down, so each insert leaves the lower positions
        // unshifted; "1234567890123" becomes "1234 5678 9012 3".
        if (sb.length() > 16)
            sb.insert(16," ");
        if (sb.length() > 12)
            sb.insert(12," ");
        if (sb.length() > 8)
            sb.insert(8," ");
        if (sb.length() > 4)
            sb.insert(4," ");

        // Copies the buffer char by char, giving the same text as sb.toString().
        for (int i = 0 ; i < sb.length() ; i++) {
            sRtn += sb.charAt(i);
        }

        return sRtn;
    }

}
