/*
 * Terminal management hub: it shows counts of held, activated and inactive terminals and routes
 * taps to order history, the terminal finder, and the order and return screens. onCreate starts a
 * background count query and a product query, and both results come back to myhandler. Code 4097
 * fills the three counters, and 4115 unlocks ordering and returning when the product type equals
 * Global.CurCompanyType; until then those taps only show a toast. GetPosCount is public and
 * reachable through the static posManageActivity, so other screens can refresh the counters.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class PosManageActivity extends BaseActivity {

    private TextView mTvBack;
    private TextView mTvHistory;
    private TextView mTvPosHold;
    private TextView mTvPosAct;
    private TextView mTvPosUnAct;

    private RelativeLayout layoutOrder;
    private RelativeLayout layoutRet;
    private RelativeLayout layoutUnBund;

    /**
     * Set in onCreate; PosManageFailActivity calls GetPosCount through it.
     */
    public static PosManageActivity posManageActivity;

    private DBUtil dbUtil;

    /**
     * Reset to false in each onCreate and only ever set to true by the 4115 handler.
     */
    private Boolean bUseAble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_manage);

        InitToolbar();

        posManageActivity =this;
        bUseAble=false;

        dbUtil = new DBUtil();

        mTvHistory=(TextView)findViewById(R.id.tvhistory);
        mTvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PosManageActivity.this,PosOrderHistoryActivity.class);
                startActivity(intent);
            }
        });

        mTvPosHold=(TextView)findViewById(R.id.poshold);
        mTvPosHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finder's filter goes through its static nType, set just before each start: 0
                // from the held count, 1 from the activated count, 2 from the inactive count.
                PosFindActivity.nType=0;
                Intent intent=new Intent(PosManageActivity.this,PosFindActivity.class);
                startActivity(intent);
            }
        });

        mTvPosAct=(TextView)findViewById(R.id.posact);
        mTvPosAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosFindActivity.nType=1;
                Intent intent=new Intent(PosManageActivity.this,PosFindActivity.class);
                startActivity(intent);
            }
        });

        mTvPosUnAct=(TextView)findViewById(R.id.posunact);
        mTvPosUnAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosFindActivity.nType=2;
                Intent intent=new Intent(PosManageActivity.this,PosFindActivity.class);
                startActivity(intent);
            }
        });

        layoutOrder=(RelativeLayout)findViewById(R.id.layoutorder);
        layoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a tap before the product answer arrives shows the toast.
                if (bUseAble) {
                    Intent intent = new Intent(PosManageActivity.this, PosOrderActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(PosManageActivity.this,"该功能暂不支持此产品！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutRet=(RelativeLayout)findViewById(R.id.layoutret);
        layoutRet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bUseAble) {
                    Intent intent = new Intent(PosManageActivity.this, PosReturnActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(PosManageActivity.this,"该功能暂不支持此产品！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutUnBund=(RelativeLayout)findViewById(R.id.layoutunbund);

        //加载Pos机数量
        GetPosCount();

        GetHardPointPaper();
    }

    private void GetHardPointPaper(){
        // Unlike GetPosCount, this runs on the calling thread and shows no loading dialog.
        dbUtil.GetPaper(Global.Agent,myhandler);
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4115://判断是否能办理该产品
                    // The "product" value is itself a JSON string, parsed into a map before its
                    // "type" is read.
                    Map<String, String> mapProduct=PublicFunction.JsonToMap(PublicFunction.GetMapValue((Map<String, String>) msg.obj,"product"));
                    //可用的类型
                    String sOrderType=PublicFunction.GetMapValue(mapProduct,"type");
                    // Only an exact match sets the flag; a mismatch leaves it as it was.
                    if (sOrderType.equals(Global.CurCompanyType)){
                        bUseAble=true;
                    }
                    break;
                case 4097://加载Pos机数量
                    List<Map<String, String>> listPos = (List<Map<String, String>>) msg.obj;
                    int nPosAct=0;
                    int nPosUnAct=0;
                    // For rows {status 已使用, count 5} and {status 未使用, count 3} this gives 5
                    // activated, 3 inactive and 8 held. Other statuses are ignored, a repeated
                    // status keeps the last row's count, and a non-numeric count makes
                    // Integer.valueOf throw NumberFormatException.
                    for (int i = 0; i < listPos.size(); i++) {
                        Map<String, String> map = listPos.get(i);
                        if (PublicFunction.GetMapValue(map,"status").equals("已使用")) {
                            nPosAct = Integer.valueOf(PublicFunction.GetMapValue0(map,"count"));
                        }else if (PublicFunction.GetMapValue(map,"status").equals("未使用")) {
                            nPosUnAct = Integer.valueOf(PublicFunction.GetMapValue0(map,"count"));
                        }
                    }
                    // Held is the sum of the two counted statuses, not a separate figure from the
                    // server.
                    String sHoldPos=String.valueOf(nPosAct+nPosUnAct);
                    mTvPosHold.setText(sHoldPos);
                    mTvPosUnAct.setText(String.valueOf(nPosUnAct));
                    mTvPosAct.setText(String.valueOf(nPosAct));
                    // Closes the dialog GetPosCount opened; the 4098 failure case closes it too.
                    LoadingUtil.Dialog_close();
                    break;
                case 4098://加载Pos机数量失败
                    LoadingUtil.Dialog_close();
                    break;
                default:
                    break;
            }
        }
    };

    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);

        // Toolbar is stretched under the status bar by adding the bar height to both top padding
        // and height.
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //加载Pos机数量
    public void GetPosCount() {
        // Shown on the main thread before the worker starts, and closed by either the 4097 or 4098
        // message.
        LoadingUtil.Loading_show(this);
        //加载Pos机数量
        new Thread() {
            @Override
            public void run() {
                dbUtil.GetPosCount(Global.Agent, myhandler);
            }
        }.start();
    }
}
