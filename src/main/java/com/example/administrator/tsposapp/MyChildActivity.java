/*
 * Lists the sub-agents of the agent in Global.Agent and shows that agent's parent. GetData loads
 * both on a background thread through DBUtil, which reports back to myhandler; the handler runs on
 * the main thread, stores the results and redraws. InitList rebuilds the visible list from
 * listAgent each time the search text or the spinner's sort choice changes, and keeps the result
 * in listAgentCur so row clicks map to the right entry. Clicking a row or the policy link passes
 * an agent code through a static field to a detail activity chosen by Global.CurCompanyType.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChildActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private DBUtil dbUtil;
    private TextView mTvBack;
    private TextView mTvMyPolicy;
    private EditText mEtFind;
    private TextView mTvParentName;
    private TextView mTvParentTcode;
    private ImageView mIvParentPhone;
    private TextView mTvCount;
    private RelativeLayout layoutParent;
    private RelativeLayout layoutNewAgent;
    private Spinner mSpinnerOrder;
    /**
     * Spinner labels; each index is also the sort mode kept in nOrderType: 0 keeps the loaded
     * order, 1 sorts by the money field and 2 by the deal field.
     */
    private List<String> mItems;
    private ListView listView;
    /**
     * Full list as last received from GetChildList; only the 4137 message replaces it, and
     * filtering never changes it.
     */
    private List<Map<String,String>> listAgent;
    /**
     * The filtered and sorted list currently on screen; onItemClick indexes into it by row
     * position, so it must always be replaced together with the adapter.
     */
    private List<Map<String,String>> listAgentCur;
    private Map<String,String> mParentInfo;
    /**
     * Spinner position last selected; InitList reads it to choose the sort and MyAdapter reads it
     * to highlight the selected drop-down row.
     */
    private int nOrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychild);
        InitToolbar();
        listAgent=new ArrayList<Map<String, String>>();
        listAgentCur=new ArrayList<Map<String, String>>();
        mParentInfo=new HashMap<String,String>();
        dbUtil=new DBUtil();
        mTvMyPolicy=(TextView)findViewById(R.id.mypolicy);
        mTvMyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2, 4 and 5 each open their own detail screen; every other type,
                // including 6 to 9 and any unknown code, opens AgentInfoHtmlActivity with nType 0
                // and the user's own agent code. The static sAgent is set before startActivity
                // because nothing is put on the intent.
                if(Global.CurCompanyType.equals("1")){
                    AgentInfoActivity.sAgent=Global.Agent;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("2")){
                    AgentInfoTfActivity.sAgent=Global.Agent;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoTfActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("4")){
                    AgentInfoXzfActivity.sAgent=Global.Agent;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoXzfActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("5")){
                    AgentInfoTyfActivity.sAgent=Global.Agent;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoTyfActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("6")){
                    AgentInfoHtmlActivity.sAgent=Global.Agent;
                    AgentInfoHtmlActivity.nType=0;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoHtmlActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("7")){
                    AgentInfoHtmlActivity.sAgent=Global.Agent;
                    AgentInfoHtmlActivity.nType=0;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoHtmlActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("8")){
                    AgentInfoHtmlActivity.sAgent=Global.Agent;
                    AgentInfoHtmlActivity.nType=0;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoHtmlActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else if(Global.CurCompanyType.equals("9")){
                    AgentInfoHtmlActivity.sAgent=Global.Agent;
                    AgentInfoHtmlActivity.nType=0;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoHtmlActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
                else{
                    AgentInfoHtmlActivity.sAgent=Global.Agent;
                    AgentInfoHtmlActivity.nType=0;
                    Intent intent=new Intent(MyChildActivity.this, AgentInfoHtmlActivity.class);
                    MyChildActivity.this.startActivity(intent);
                }
            }
        });

        mEtFind=(EditText)findViewById(R.id.etfind);
        mEtFind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole list is refiltered and resorted after every edit, so each keystroke
                // builds a new adapter.
                if(s==null){
                    return;
                }
                InitList();

            }
        });

        mTvParentName=(TextView)findViewById(R.id.parentname);
        mTvParentTcode=(TextView)findViewById(R.id.parenttcode);
        mIvParentPhone=(ImageView)findViewById(R.id.parentphone);
        mIvParentPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_DIAL);
                // The number is read at tap time, so it uses the latest parent info that myhandler
                // stored.
                Uri uri=Uri.parse("tel:"+ PublicFunction.GetMapValue(mParentInfo,"phone"));
                intent.setData(uri);
                MyChildActivity.this.startActivity(intent);
            }
        });
        layoutParent=(RelativeLayout)findViewById(R.id.layoutparent);
        layoutNewAgent=(RelativeLayout)findViewById(R.id.layoutnewagent);
        layoutNewAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyChildActivity.this,NewAgentActivity.class);
                MyChildActivity.this.startActivity(intent);
            }
        });
        // Company type "10" hides the entry to NewAgentActivity.
        if(Global.CurCompanyType.equals("10")){
            layoutNewAgent.setVisibility(View.GONE);
        }
        nOrderType=0;
        mTvCount=(TextView)findViewById(R.id.textcount);
        mItems=new ArrayList<String>();
        mItems.add("入网时间");
        mItems.add("本月交易额");
        mItems.add("本月交易笔数");

        mSpinnerOrder=(Spinner)findViewById(R.id.ordertype);
        MyAdapter myAdapter=new MyAdapter(this,mItems);
        mSpinnerOrder.setAdapter(myAdapter);
        // The drop-down opens 40dp lower, converted to pixels for the current screen density.
        mSpinnerOrder.setDropDownVerticalOffset(PublicFunction.dp2px(this,40));
        mSpinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before InitList runs, because both InitList and the
                // drop-down view in MyAdapter read nOrderType.
                nOrderType=position;
                InitList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView=(ListView)findViewById(R.id.listchild);
        listView.setOnItemClickListener(this);
        GetData();
    }

    public void InitToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.layouttoolbar);
        int height=PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0,height,0,0);
        ViewGroup.LayoutParams params=toolbar.getLayoutParams();
        params.height+=height;
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);

        mTvBack=(TextView)findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same type dispatch as the policy link, but the agent code comes from the tapped row and
        // the HTML screen gets nType 1. position indexes listAgentCur, the same list the current
        // adapter was built from.
        if(Global.CurCompanyType.equals("1")){
            AgentInfoActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            Intent intent=new Intent(MyChildActivity.this,AgentInfoActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("2")){
            AgentInfoTfActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            Intent intent=new Intent(MyChildActivity.this,AgentInfoTfActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("4")){
            AgentInfoXzfActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            Intent intent=new Intent(MyChildActivity.this,AgentInfoXzfActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("5")){
            AgentInfoTyfActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            Intent intent=new Intent(MyChildActivity.this,AgentInfoTyfActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("6")){
            AgentInfoHtmlActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            AgentInfoHtmlActivity.nType=1;
            Intent intent=new Intent(MyChildActivity.this,AgentInfoHtmlActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("7")){
            AgentInfoHtmlActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            AgentInfoHtmlActivity.nType=1;
            Intent intent=new Intent(MyChildActivity.this,AgentInfoHtmlActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("8")){
            AgentInfoHtmlActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            AgentInfoHtmlActivity.nType=1;
            Intent intent=new Intent(MyChildActivity.this,AgentInfoHtmlActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else if(Global.CurCompanyType.equals("9")){
            AgentInfoHtmlActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            AgentInfoHtmlActivity.nType=1;
            Intent intent=new Intent(MyChildActivity.this,AgentInfoHtmlActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
        else{
            AgentInfoHtmlActivity.sAgent= PublicFunction.GetMapValue(listAgentCur.get(position),"agent");
            AgentInfoHtmlActivity.nType=1;
            Intent intent=new Intent(MyChildActivity.this,AgentInfoHtmlActivity.class);
            MyChildActivity.this.startActivity(intent);
        }
    }

    public void GetData(){
        // The loading dialog opened here is closed only by the child list results (4137 or 4144),
        // not by the parent info results.
        LoadingUtil.Loading_show(this);
        new Thread(){
            @Override
            public void run() {
                // Both calls share one worker thread and run in this order; their results reach
                // the views only as messages to myhandler.
                dbUtil.GetChildList(Global.Agent,myhandler);
                dbUtil.GetParentInfo(Global.Agent,myhandler);
            }
        }.start();

    }
    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper and handleMessage may update views directly.
     */
    public Handler myhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // parent info loaded
                case 4387:
                    // The map from DBUtil replaces the empty one made in onCreate, which the dial
                    // button and FreshParentView then read.
                    mParentInfo=(Map<String,String>)msg.obj;
                    FreshParentView();
                    break;
                // no parent info
                case 4388:
                    layoutParent.setVisibility(View.GONE);
                    break;
                // child list loaded
                case 4137:
                    // After the full list is replaced, InitList reapplies the current search text
                    // and sort choice to it.
                    listAgent=(List<Map<String,String>>)msg.obj;
                    InitList();
                    LoadingUtil.Dialog_close();
                    break;
                // child list failed
                case 4144:
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };
    private void FreshParentView(){
        mTvParentName.setText(PublicFunction.GetMapValue(mParentInfo,"agentName"));
        mTvParentTcode.setText("推荐码："+PublicFunction.GetMapValue(mParentInfo,"tcode"));
        // The texts are set first and the row is then hidden when the map is empty, the same
        // result as message 4388.
        if(mParentInfo.size()<1){
            layoutParent.setVisibility(View.GONE);
        }
    }

    private void InitList(){
        // The text is trimmed, so a search of only spaces shows every agent.
        String sfind=mEtFind.getText().toString().trim();
        List<Map<String, String>> listFiltered = new ArrayList<>();
        for (int i = 0; i < listAgent.size(); i++) {
            if(sfind.isEmpty()){
                listFiltered.add(listAgent.get(i));
            }
            else{
                String phone=PublicFunction.GetMapValue(listAgent.get(i),"phone");
                String name=PublicFunction.GetMapValue(listAgent.get(i),"agentName");
                // A row matches when the search text is a substring of its phone or of its
                // agentName, e.g. "138" matches any phone containing those digits.
                if(phone.contains(sfind)||name.contains(sfind)){
                    listFiltered.add(listAgent.get(i));
                }
            }
        }
        // The count reflects the filter only; sorting never changes it.
        mTvCount.setText("共"+listFiltered.size()+"个");
        // bubble sort, descending by monthly amount (1) or deal count (2)
        for (int i=0;i<listFiltered.size();i++){
            // Each pass swaps neighbours when the earlier value is strictly smaller, so the
            // smallest sinks to the end and the result is descending. Equal values are never
            // swapped and keep their prior order, e.g. money 5, 9, 9 ends as 9, 9, 5 with the two
            // 9s in the order they arrived. With nOrderType 0 neither branch swaps, leaving the
            // order from GetChildList.
            for (int j=0;j<listFiltered.size()-1-i;j++){
                // money and deal are parsed for every compared pair, even in join-time order. A
                // missing or non-numeric value counts as 0, and a deal such as "3.0" as 3.
                String smoney1=PublicFunction.GetMapValue(listFiltered.get(j),"money");
                String smoney2=PublicFunction.GetMapValue(listFiltered.get(j+1),"money");
                double money1=PublicFunction.GetDouble(smoney1);
                double money2=PublicFunction.GetDouble(smoney2);
                String sdeal1=PublicFunction.GetMapValue(listFiltered.get(j),"deal");
                String sdeal2=PublicFunction.GetMapValue(listFiltered.get(j+1),"deal");
                double deal1=PublicFunction.GetDouble(sdeal1);
                double deal2=PublicFunction.GetDouble(sdeal2);

                if(nOrderType==1){
                    if(money1<money2){
                        Map<String,String> map=listFiltered.get(j);
                        listFiltered.set(j,listFiltered.get(j+1));
                        listFiltered.set(j+1,map);
                    }
                }
                else if(nOrderType==2){
                    if(deal1<deal2){
                        Map<String,String> map=listFiltered.get(j);
                        listFiltered.set(j,listFiltered.get(j+1));
                        listFiltered.set(j+1,map);
                    }
                }
            }
        }
        // listAgentCur and the new adapter share this one list, which keeps row positions and
        // click lookups aligned.
        listAgentCur=listFiltered;
        MyChildAdapter adapter=new MyChildAdapter(this,R.layout.layoutmychild,listFiltered);
        listView.setAdapter(adapter);
    }

    /**
     * Spinner adapter over mItems; as an inner class it reads the activity's nOrderType to style
     * the selected drop-down entry.
     */
    public class MyAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> list;
        private Context context;
        public MyAdapter(Context context,List<String> list){
            this.context=context;
            this.list=list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            convertView=LayoutInflater.from(context).inflate(R.layout.layoutspinnerorder, null);
            TextView tvType=(TextView)convertView.findViewById(R.id.textorder);
            tvType.setText(getItem(position).toString());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView=LayoutInflater.from(context).inflate(R.layout.layoutspinnerorder2, null);
            TextView tvType=(TextView)convertView.findViewById(R.id.textorder);
            tvType.setText(getItem(position).toString());
            // Four styles: the first row and the other rows use different backgrounds, and within
            // each group the row whose position equals nOrderType gets white text while the rest
            // get black.
            if(position==0&&position==nOrderType){
                tvType.setTextColor(Color.WHITE);
                tvType.setBackgroundResource(R.drawable.shapecorner20);
            }
            else if(position==0&&position!=nOrderType){
                tvType.setTextColor(Color.BLACK);
                tvType.setBackgroundResource(R.drawable.shapecorner23);
            }
            else if(position!=0&&position==nOrderType){
                tvType.setTextColor(Color.WHITE);
                tvType.setBackgroundResource(R.drawable.shapecorner22);
            }
            else{
                tvType.setTextColor(Color.BLACK);
                tvType.setBackgroundResource(R.drawable.shapecorner21);
            }
            return convertView;
        }
    }
}
