/*
 * Lists the stores returned for Global.UserPhone and lets the user narrow them to one province.
 * onCreate builds the province table, then the bottom picker dialog from that table, then asks
 * DBUtil for the stores. The result arrives at myhandler as message 4423; GetDetail turns each map
 * into a StoreAddressInfo kept in mStoreInfos, and InitList shows the stores matching
 * sProvinceCode through a new StoreAdapter. Choosing a province only changes sProvinceCode and
 * reruns InitList on the stored data, without another fetch. The static storeActivity holds the
 * most recently created instance.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreActivity extends BaseActivity
{
    private RelativeLayout layoutFilter;
    private ListView listView;

    //数据库操作类
    private DBUtil dbUtil;
    private ArrayList<StoreAddressInfo> mStoreInfos;

    public static StoreActivity storeActivity;
    /**
     * Which screen a tapped store goes to (StoreAdapter): 1 AddOrderActivity, 2 HardPointActivity;
     * any other value only lists the stores.
     */
    static public int nType = 0;

    /**
     * Bottom province picker, built once in InitScrollDialog and shown each time the filter bar is
     * tapped.
     */
    private Dialog mScrollDialog;

    /**
     * Province display names paired with their codes; the picker lists the names, and the code of
     * the chosen name is compared with each store's provinceCode.
     */
    private List<Pair<String,String> > listProvinceCode;
    /**
     * Empty means no filter and every store is listed; otherwise only stores whose provinceCode
     * equals it are shown.
     */
    private String sProvinceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        InitToolbar();

        storeActivity = this;

        dbUtil = new DBUtil();

        sProvinceCode = "";

        // Must run before InitScrollDialog, which builds the picker entries from listProvinceCode.
        InitProvinceCode();
        InitScrollDialog();

        layoutFilter = findViewById(R.id.layoutfilter);
        layoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mScrollDialog.show();
            }
        });

        listView = findViewById(R.id.liststore);
        listView.setDividerHeight(0);

        // Created before the fetch because the handler's GetDetail clears and refills this list.
        mStoreInfos = new ArrayList<StoreAddressInfo>();
        GetStoreInfo();
    }

    public void GetStoreInfo()
    {
        // Nothing is returned here; the stores come back as a message to myhandler.
        dbUtil.GetStoreInfo(Global.UserPhone,myhandler);
    }

    //数据库连接结果会触发handler操作
    public Handler myhandler = new Handler()
    {
        // The no-argument Handler constructor binds it to the looper of the thread that creates
        // the activity, the main thread, so handleMessage may update views.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only code 4423 is handled, and its obj must be the list of store maps; any other
            // code is ignored.
            switch(msg.what)
            {
                case 4423:
                    List<Map<String, String>> list = (List<Map<String, String>>)msg.obj;
                    GetDetail(list);
                    InitList();
                    break;
            }
        }
    };

    private void GetDetail(List<Map<String, String>> list)
    {
        // Cleared first so a repeated fetch replaces the stores rather than appending duplicates;
        // every field is read by key through PublicFunction.GetMapValue.
        mStoreInfos.clear();
        for(int i=0;i<list.size();i++)
        {
            Map<String, String> map = list.get(i);
            StoreAddressInfo storeAddressInfo = new StoreAddressInfo();
            storeAddressInfo.agentNum = PublicFunction.GetMapValue(map,"agentNum");
            storeAddressInfo.agentPhone = PublicFunction.GetMapValue(map,"agentPhone");
            storeAddressInfo.wareAddress = PublicFunction.GetMapValue(map,"wareAddress");
            storeAddressInfo.wareId = PublicFunction.GetMapValue(map,"wareId");
            storeAddressInfo.createTime = PublicFunction.GetMapValue(map,"createTime");
            storeAddressInfo.cityCode = PublicFunction.GetMapValue(map,"cityCode");
            storeAddressInfo.provinceCode = PublicFunction.GetMapValue(map,"provinceCode");
            storeAddressInfo.businessHours = PublicFunction.GetMapValue(map,"businessHours");
            storeAddressInfo.warePhone = PublicFunction.GetMapValue(map,"warePhone");
            storeAddressInfo.agentName = PublicFunction.GetMapValue(map,"agentName");
            storeAddressInfo.wareName = PublicFunction.GetMapValue(map,"wareName");
            storeAddressInfo.designCode = PublicFunction.GetMapValue(map,"designCode");

            mStoreInfos.add(storeAddressInfo);
        }
    }

    /**
     * Fixed table of 34 provinces in display order; the picker shows them after 全部 in exactly this
     * order.
     */
    private void InitProvinceCode()
    {
        listProvinceCode = new ArrayList<Pair<String, String>>();
        listProvinceCode.clear();

        listProvinceCode.add(new Pair("浙江省","330000"));
        listProvinceCode.add(new Pair("河南省","410000"));
        listProvinceCode.add(new Pair("北京市","110000"));
        listProvinceCode.add(new Pair("天津市","120000"));
        listProvinceCode.add(new Pair("河北省","130000"));
        listProvinceCode.add(new Pair("山西省","140000"));
        listProvinceCode.add(new Pair("内蒙古自治区","150000"));
        listProvinceCode.add(new Pair("辽宁省","210000"));
        listProvinceCode.add(new Pair("吉林省","220000"));
        listProvinceCode.add(new Pair("黑龙江省","230000"));
        listProvinceCode.add(new Pair("上海市","310000"));
        listProvinceCode.add(new Pair("江苏省","320000"));
        listProvinceCode.add(new Pair("安徽省","340000"));
        listProvinceCode.add(new Pair("福建省","350000"));
        listProvinceCode.add(new Pair("江西省","360000"));
        listProvinceCode.add(new Pair("山东省","370000"));
        listProvinceCode.add(new Pair("湖北省","420000"));
        listProvinceCode.add(new Pair("湖南省","430000"));
        listProvinceCode.add(new Pair("广东省","440000"));
        listProvinceCode.add(new Pair("广西壮族自治区","450000"));
        listProvinceCode.add(new Pair("海南省","460000"));
        listProvinceCode.add(new Pair("重庆市","500000"));
        listProvinceCode.add(new Pair("四川省","510000"));
        listProvinceCode.add(new Pair("贵州省","520000"));
        listProvinceCode.add(new Pair("云南省","530000"));
        listProvinceCode.add(new Pair("西藏自治区","540000"));
        listProvinceCode.add(new Pair("陕西省","610000"));
        listProvinceCode.add(new Pair("甘肃省","620000"));
        listProvinceCode.add(new Pair("青海省","630000"));
        listProvinceCode.add(new Pair("宁夏回族自治区","640000"));
        listProvinceCode.add(new Pair("新疆维吾尔自治区","650000"));
        listProvinceCode.add(new Pair("台湾省","710000"));
        listProvinceCode.add(new Pair("香港特别行政区","810000"));
        listProvinceCode.add(new Pair("澳门特别行政区","820000"));
    }

    //初始化列表
    private void InitList()
    {
        // A new filtered list and a new adapter are built on each call, while mStoreInfos keeps
        // the full set, so choosing 全部 later restores every store. For example, with sProvinceCode
        // "330000" only stores whose provinceCode is "330000" are kept.
        ArrayList<StoreAddressInfo> mNewStoreInfos = new ArrayList<StoreAddressInfo>();
        for(int i=0;i<mStoreInfos.size();i++)
        {
            if(sProvinceCode.isEmpty())
                mNewStoreInfos.add(mStoreInfos.get(i));
            else if(mStoreInfos.get(i).provinceCode.equals(sProvinceCode))
                mNewStoreInfos.add(mStoreInfos.get(i));
        }

        StoreAdapter adapter = new StoreAdapter(this, R.layout.layoutstore, mNewStoreInfos);
        listView.setAdapter(adapter);
    }

    public void InitToolbar()
    {
        Toolbar toolbar = findViewById(R.id.layouttoolbar);

        // 获取状态栏高度
        final int statusBarHeight = PublicFunction.getStatusBarHeight(this);

        // toolbar上方留白，使toolbar高度增加
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        // 调整toolbar高度，使其刚好为其本身基本高度
        final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The toolbar's fixed layout height grows by the status-bar height to make room for the
        // top padding set above.
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);

        TextView tvBack = findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    public void InitScrollDialog()
    {
        // The dialog sits at the bottom, closes when touched outside or dismissed with back, and
        // holds a wheel picker with close and confirm buttons.
        mScrollDialog = new Dialog(this, R.style.dialog_bottom_full);
        mScrollDialog.setCanceledOnTouchOutside(true);
        mScrollDialog.setCancelable(true);
        //控制如何布局
        Window window = mScrollDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.layoutscroll, null);
        final WheelPicker picker = view.findViewById(R.id.wheelpicker);
        View close = view.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (mScrollDialog != null && mScrollDialog.isShowing())
                {
                    mScrollDialog.dismiss();
                }
            }
        });

        // Picker entries: index 0 is 全部 and the province names follow, so entry i+1 matches
        // listProvinceCode entry i.
        final List<String> data = new ArrayList<String>();
        data.add("全部");
        for(int i=0;i<listProvinceCode.size();i++)
        {
            data.add(listProvinceCode.get(i).first);
        }

        picker.setData(data);
        picker.setSelectedItemPosition(0);

        View enter = view.findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked name is looked up in listProvinceCode to get its code; for example,
                // index 1 is 浙江省 and gives "330000". 全部 matches no entry, so sProvinceCode stays
                // empty and the full list is shown.
                int nIndex = picker.getCurrentItemPosition();
                String sName = data.get(nIndex);

                sProvinceCode = "";
                for(int i=0;i<listProvinceCode.size();i++)
                {
                    if(sName.equals(listProvinceCode.get(i).first))
                    {
                        sProvinceCode = listProvinceCode.get(i).second;
                    }
                }

                // Refilters the stores already loaded; no new request is made.
                InitList();
                mScrollDialog.dismiss();
            }
        });

        TextView textView = view.findViewById(R.id.title);
        textView.setText("请选择地区");

        // The size is applied after the content view is set, giving a full-width dialog as tall as
        // its content.
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
