/*
 * Lets the user pick POS terminals inside a serial-number range and submit them as a shipment for
 * an order. The start and end codes are typed or scanned as barcodes. Once both are non-empty, a
 * background thread posts a getFCPosList request to app/entrance, and myhandler rebuilds the list
 * on the UI thread through message codes 529 and 530. Selected codes build up in listPosSel
 * through AddPos and DelPos. The confirm button posts saveShopOrder with that selection and the
 * static sOrderNo and nType; code 531 then closes the screen and code 532 shows the server
 * message.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Chooses which field the next scan result fills: 0 fills the start field and 1 fills the end
     * field. The two scan buttons set it before launching the scanner, and onActivityResult reads
     * it.
     */
    private  int nCamType = 0;
    private SmartRefreshLayout sRefreshView;
    private ListView listView;
    private RelativeLayout layoutScanStart;
    private RelativeLayout layoutScanEnd;
    private EditText mEtStart;
    private EditText mEtEnd;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static SendActivity sendActivity;
    /**
     * nCurItem and nTop hold the list position saved when scrolling stops, so InitList can restore
     * it after it swaps in a new adapter.
     */
    private  int nCurItem = 0;
    private  int nTop = 0;
    private TextView mTvCount;
    private TextView mTvEnter;
    /**
     * Rows from the last successful query, replaced wholesale on message 529 and emptied on 530.
     */
    private List<String> listPos;
    /**
     * Codes the user has selected. It is kept free of duplicates by AddPos and is not cleared when
     * the list reloads, so selections carry across range queries.
     */
    private List<String> listPosSel;
    /**
     * sOrderNo and nType are static and are sent as the id and type fields of saveShopOrder.
     */
    public static String sOrderNo = "";
    public static int nType = 0;

    /**
     * Exact string match against the selection, done as a linear scan of the ArrayList.
     */
    public boolean isSel(String sPos)
    {
        if(listPosSel.contains(sPos)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Adds only when the code is absent, which keeps the selection duplicate-free. The count label
     * is refreshed even when nothing was added.
     */
    public void AddPos(String sPos)
    {
        if(!listPosSel.contains(sPos)) {
            listPosSel.add(sPos);
        }
        mTvCount.setText("数量：" + String.valueOf(listPosSel.size()) + "台");
    }

    /**
     * remove(Object) drops the first equal string; since AddPos prevents duplicates, that is the
     * only copy.
     */
    public void DelPos(String sPos)
    {
        if(listPosSel.contains(sPos)) {
            listPosSel.remove(sPos);
        }
        mTvCount.setText("数量：" + String.valueOf(listPosSel.size()) + "台");
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //刷新
    }

    /**
     * Runs the request off the main thread, because Android forbids network access there; the
     * result returns only through myhandler.
     */
    private void GetPos()
    {
        new Thread() {
            public void run() {
                GetPosList();
            }
        }.start();
    }

    /**
     * Builds {"type":company
     * type,"method":"getFCPosList","flag":"android","data":{"agent","startCode","endCode"}} from
     * the two text fields. A response code of "0" sends 529 with the whole response map, and any
     * other code sends 530 with its msg.
     */
    private void GetPosList()
    {
        String sStart = mEtStart.getText().toString();
        String sEnd = mEtEnd.getText().toString();

        //请求机具列表
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("agent", Global.Agent);
        map.put("startCode", sStart);
        map.put("endCode", sEnd);
        Map<String, Object> mapreq = new HashMap<String, Object>();
        mapreq.put("type",Global.CurCompanyType);
        mapreq.put("method","getFCPosList");
        mapreq.put("flag","android");
        mapreq.put("data",map);
        String sReq = PublicFunction.ObjectMapToJson(mapreq);
        String result = HttpUtils.Post(sReq,"app/entrance");
        Map<String, String> res = PublicFunction.JsonToMap(result);
        String sCode = PublicFunction.GetMapValue(res, "code");
        String sMsg = PublicFunction.GetMapValue(res, "msg");
        Message message = new Message();
        if(sCode.equals("0")) {
            message.what = 529;
            message.obj = res;
        }
        else
        {
            message.what = 530;
            message.obj = sMsg;
        }
        myhandler.sendMessage(message);
    }

    /**
     * Created with no Looper argument while the activity is being constructed on the main thread,
     * so handleMessage runs on the UI thread and may touch views. Codes: 529 list loaded, 530 list
     * failed, 531 shipment saved, 532 shipment failed.
     */
    public Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 529:
                {
                    Map<String, String> res= (Map<String, String>) msg.obj;
                    // The list entry arrives as a JSON string and is parsed into the row strings.
                    String sData = PublicFunction.GetMapValue(res, "list");
                    listPos = PublicFunction.JsonDataToList(sData);
                    InitList();
                }
                break;
                case 530:
                {
                    String sMsg = (String) msg.obj;
                    // On failure both the shown adapter and listPos are emptied, but the selection
                    // stays; a toast appears only if the server sent a message.
                    ClearList();
                    listPos.clear();
                    if(!TextUtils.isEmpty(sMsg)) {
                        Toast.makeText(SendActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 531:
                {
                    // A successful shipment just closes the screen; the response map is not read.
                    finish();
                }
                break;
                case 532:
                {
                    String sMsg = (String) msg.obj;
                    if(!TextUtils.isEmpty(sMsg)) {
                        Toast.makeText(SendActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a fresh adapter each time and ends both the refresh and load-more indicators. It then
     * re-attaches the scroll listener and jumps back to the saved position.
     */
    private void InitList() {
        ListPosAdapter adapter = new ListPosAdapter(this, R.layout.layoutlistpos, listPos);
        listView.setAdapter(adapter);
        sRefreshView.finishRefresh();
        sRefreshView.finishLoadMore();
        /** 重写滚动监听,记住当前Item的位置 */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves the position only when scrolling stops. getTop of the first child is its
                // pixel offset, negative when it is partly scrolled off. Example: item 5 first,
                // shifted up 20px, gives nCurItem=5 and nTop=-20, so setSelectionFromTop(5, -20)
                // restores the same view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    nCurItem = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);// 获取listView的顶部
                    nTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setSelectionFromTop(nCurItem, nTop);
    }

    /**
     * Shows an empty adapter without touching listPos or the selection.
     */
    private void ClearList() {
        List<String> newlist = new ArrayList<>();
        ListPosAdapter adapter = new ListPosAdapter(this, R.layout.layoutlistpos, newlist);
        listView.setAdapter(adapter);
    }

    /**
     * All rows arrive in one request with no paging, so load-more only reports the bottom and ends
     * its indicator.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //加载更多
        PublicFunction.showToast(this, "已到最底部", true);
        sRefreshView.finishLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from the scanner, and those
        // are passed to super. Null contents means the user cancelled the scan.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "扫码取消！", Toast.LENGTH_LONG).show();
            } else {
                // Example: tapping the end scan button set nCamType to 1, so the scanned code
                // lands in the end field.
                if(nCamType == 0) {
                    mEtStart.setText(result.getContents());
                }
                else {
                    mEtEnd.setText(result.getContents());
                }
                String sStart = mEtStart.getText().toString();
                String sEnd = mEtEnd.getText().toString();

                // A query starts only when both ends of the range are filled, so scanning just the
                // first code does nothing yet.
                if(!sStart.isEmpty() && !sEnd.isEmpty())
                {
                    GetPos();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        sendActivity = this;
        InitToolbar();

        //EditText监听单击，软键盘搜索按钮的显示
        mEtStart = (EditText) findViewById(R.id.snstart);
        // The keyboard's search action hides the keyboard and queries when both codes are present.
        // Returning true consumes the action; any other action falls through to the default
        // handling.
        mEtStart.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    PublicFunction.hideIM(SendActivity.this, mEtStart);
                    String sStart = mEtStart.getText().toString();
                    String sEnd = mEtEnd.getText().toString();

                    if(!sStart.isEmpty() && !sEnd.isEmpty())
                    {
                        GetPos();
                    }
                    return true;
                }
                return false;
            }
        });

        //EditText监听单击，焦点
        mEtStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String sStart = mEtStart.getText().toString();
                    String sEnd = mEtEnd.getText().toString();

                    if(!sStart.isEmpty() && !sEnd.isEmpty())
                    {
                        GetPos();
                    }
                }
            }
        });

        //EditText监听单击，软键盘搜索按钮的显示
        mEtEnd = (EditText) findViewById(R.id.snend);
        // Same search-action handling as the start field, read from the end field.
        mEtEnd.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    PublicFunction.hideIM(SendActivity.this, mEtEnd);
                    String sStart = mEtStart.getText().toString();
                    String sEnd = mEtEnd.getText().toString();

                    if(!sStart.isEmpty() && !sEnd.isEmpty())
                    {
                        GetPos();
                    }
                    return true;
                }
                return false;
            }
        });

        //EditText监听单击，焦点
        mEtEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String sStart = mEtStart.getText().toString();
                    String sEnd = mEtEnd.getText().toString();

                    if(!sStart.isEmpty() && !sEnd.isEmpty())
                    {
                        GetPos();
                    }
                }
            }
        });

        layoutScanStart = (RelativeLayout) findViewById(R.id.layoutscanstart);
        // Starts the zxing scanner using ScanActivity as the capture screen, limited to 1D
        // barcodes, on camera 0 with a beep on success; the result comes back in onActivityResult.
        layoutScanStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nCamType = 0;
                IntentIntegrator zxingScan = new IntentIntegrator(SendActivity.this);
                ///设置扫描类
                zxingScan.setCaptureActivity(ScanActivity.class);
                ///设置参数类型
                zxingScan.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                ///设置提示语
                zxingScan.setPrompt("扫描条形码");
                ///选择使用后置摄像头
                zxingScan.setCameraId(0);
                ///扫描成功后是否鸣笛
                zxingScan.setBeepEnabled(true);
                ///开始扫描
                zxingScan.initiateScan();
            }
        });

        layoutScanEnd = (RelativeLayout) findViewById(R.id.layoutscanend);
        // Same as the start scan, except nCamType=1 routes the result to the end field.
        layoutScanEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nCamType = 1;
                IntentIntegrator zxingScan = new IntentIntegrator(SendActivity.this);
                ///设置扫描类
                zxingScan.setCaptureActivity(ScanActivity.class);
                ///设置参数类型
                zxingScan.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                ///设置提示语
                zxingScan.setPrompt("扫描条形码");
                ///选择使用后置摄像头
                zxingScan.setCameraId(0);
                ///扫描成功后是否鸣笛
                zxingScan.setBeepEnabled(true);
                ///开始扫描
                zxingScan.initiateScan();
            }
        });

        sRefreshView = this.findViewById(R.id.xrefreshview);
        /**
         * 设置主题色以及刷新风格
         */
        sRefreshView.setDragRate(0.2f);
        // Limits the drag distance of the pull header relative to its height.
        sRefreshView.setHeaderMaxDragRate(0.5f);
        sRefreshView.setPrimaryColorsId(R.color.colorhint);
        sRefreshView.setEnableRefresh(true);
        sRefreshView.setEnableLoadMore(true);
        // Load-more only triggers when the rows overflow the screen.
        sRefreshView.setEnableLoadMoreWhenContentNotFull(false);
        sRefreshView.setOnRefreshListener(this);
        sRefreshView.setOnLoadMoreListener(this);

        listView = (ListView) this.findViewById(R.id.listview);
        listPos = new ArrayList<>();
        listPosSel = new ArrayList<>();
        listPos.clear();
        listPosSel.clear();

        mTvCount = findViewById(R.id.count);
        mTvEnter = findViewById(R.id.enter);
        // With nothing selected it only shows a toast. Otherwise it asks for confirmation, and
        // only the positive button calls SendGood.
        mTvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listPosSel.isEmpty())
                {
                    PublicFunction.showToast(SendActivity.this, "未选择机具！", true);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendActivity.this);
                    builder.setIcon(R.drawable.ic_notifications_black_24dp);
                    builder.setTitle("提示");
                    builder.setMessage("是否确认发货？");

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SendGood();
                        }
                    });
                    // Cancel just dismisses the dialog with no side effect.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Runs the shipment request off the main thread; its outcome comes back as message 531 or 532.
     */
    private void SendGood()
    {
        new Thread() {
            public void run() {
                SendShop();
            }
        }.start();
    }

    private void SendShop()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", sOrderNo);
        String sPos = "";
        // Joins the selection with commas, with no comma before the first item. Example:
        // ["A1","A2","A3"] gives "A1,A2,A3", and num becomes "3".
        for(int i=0; i<listPosSel.size(); i++)
        {
            if(i == 0)
            {
                sPos = listPosSel.get(i);
            }
            else
            {
                sPos += "," + listPosSel.get(i);
            }
        }
        map.put("pos", sPos);
        map.put("num", String.valueOf(listPosSel.size()));
        // nType is sent as a decimal string, for example 0 becomes "0".
        map.put("type", String.valueOf(nType));

        // Uses the same request envelope as GetPosList, but with method saveShopOrder.
        Map<String, Object> mapreq = new HashMap<String, Object>();
        mapreq.put("type",Global.CurCompanyType);
        mapreq.put("method","saveShopOrder");
        mapreq.put("flag","android");
        mapreq.put("data",map);
        String sReq = PublicFunction.ObjectMapToJson(mapreq);
        String result = HttpUtils.Post(sReq,"app/entrance");
        Map<String, String> res = PublicFunction.JsonToMap(result);
        String sCode = PublicFunction.GetMapValue(res, "code");
        String sMsg = PublicFunction.GetMapValue(res, "msg");
        Message message = new Message();
        // A code of "0" closes the screen through 531; anything else shows the message through
        // 532.
        if(sCode.equals("0")) {
            message.what = 531;
            message.obj = res;
        }
        else
        {
            message.what = 532;
            message.obj = sMsg;
        }
        myhandler.sendMessage(message);
    }

    /**
     * Extends the toolbar under a translucent status bar. The status bar height is added as top
     * padding and also to the toolbar height, so the content area keeps its size. Example: a 168px
     * toolbar with a 72px status bar becomes 240px tall, with the bottom 168px free for content.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        //顶部状态栏高度
        int sbHeight = PublicFunction.getStatusBarHeight(this);
        //头部自适应透明状态栏
        toolbar.setPadding(0, sbHeight, 0, 0);
        //toolbar高度需要加上顶部状态栏高度
        ViewGroup.LayoutParams vp = toolbar.getLayoutParams();
        vp.height += sbHeight;
        //toolbar使用新的高度
        toolbar.setLayoutParams(vp);
        // Registers the toolbar as the action bar only after its size has been adjusted.
        setSupportActionBar(toolbar);

        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back text closes this screen the same way a successful shipment does.
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
        // Renders the title in the default bold typeface.
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
