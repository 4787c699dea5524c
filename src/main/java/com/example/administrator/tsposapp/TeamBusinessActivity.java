/*
 * Shows team results: a left list of agents and a right list of the selected agent's deal figures,
 * by day or by month. Init fetches the child agents and the logged-in agent's figures, one after
 * the other, on a worker thread. OnMessage puts a made-up team row ahead of the children and
 * stores the daily rows in listDay. The day and month tabs only change nDayType and rebuild the
 * right list from listDay, so switching tabs does not fetch again. FreshList fetches figures for
 * whatever sAgentId holds. The static fields let other code reach this screen and the selected
 * agent.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//团队业绩: left the team row and the partners (AgentAdapter), right the selected one's daily or monthly rows
public class TeamBusinessActivity extends BaseActivity {
    /**
     * The agent whose figures are shown. It starts as the logged-in agent, and FreshList reads it.
     */
    public static String sAgentId = "";
    public static TeamBusinessActivity teamBusinessActivity;

    protected DBUtil dbUtil;
    protected ListView listName, listBusiness;
    protected List<Map<String, String>> listDay = new ArrayList<>();
    protected int nDayType = 1;     //1 按日 2 按月
    private TextView mTvDay, mTvMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);
        InitToolbar();
        dbUtil = new DBUtil();
        listName = (ListView) findViewById(R.id.listname);
        listBusiness = (ListView) findViewById(R.id.listbusiness);
        mTvDay = (TextView) findViewById(R.id.orderday);
        mTvDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nDayType = 1;
                InitList();
            }
        });
        mTvMonth = (TextView) findViewById(R.id.ordermonth);
        mTvMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nDayType = 2;
                InitList();
            }
        });
        Init();
    }

    protected void Init() {
        // Registers this instance and resets the selection to the logged-in agent before any
        // request goes out.
        teamBusinessActivity = this;
        sAgentId = Global.Agent;
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                // Both requests run in order on the same thread. The loading dialog shown above is
                // closed by the figures reply, not by the agent-list reply.
                dbUtil.GetChildList(Global.Agent, myhandler);
                dbUtil.GetAgentDealCount(sAgentId, myhandler);
            }
        }.start();
    }

    //选中的代理商变了：重画左侧并重新取其业绩
    public void FreshList() {
        ((BaseAdapter) listName.getAdapter()).notifyDataSetChanged();
        // sAgentId is read on the worker thread, so callers must set it before calling.
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetAgentDealCount(sAgentId, myhandler);
            }
        }.start();
    }

    public void InitList() {
        mTvDay.setTextColor(getResources().getColor(nDayType == 1 ? R.color.colorPrimary : R.color.backcolor));
        mTvMonth.setTextColor(getResources().getColor(nDayType == 2 ? R.color.colorPrimary : R.color.backcolor));
        // The month rows are rebuilt from listDay each time, so the month view always matches the
        // last daily reply.
        listBusiness.setAdapter(NewAdapter(nDayType == 1 ? listDay : MonthList(listDay)));
    }

    /**
     * Passes nDayType to BusinessAdapter along with the rows. It is protected, so a subclass can
     * supply another adapter.
     */
    protected BaseAdapter NewAdapter(List<Map<String, String>> list) {
        return new BusinessAdapter(this, R.layout.layoutbusiness, list, nDayType);
    }

    //日数据按月相加，月行的date为yyyyMM01
    public static List<Map<String, String>> MonthList(List<Map<String, String>> list) {
        // LinkedHashMap keeps the months in the order their first day appears in the list.
        Map<String, Map<String, String>> months = new LinkedHashMap<>();
        for (Map<String, String> day : list) {
            // Each date needs at least six characters, or substring throws. Example: rows dated
            // yyyyMM05 and yyyyMM20 both get the key yyyyMM. The first is copied as the month row,
            // with date yyyyMM01. The second adds to it: money 10.5 + 4.5 gives 15.0, formatted by
            // Global.gformat, and dealCount 3 + 2 gives 5.
            String sMonth = PublicFunction.GetMapValue(day, "date").substring(0, 6);
            Map<String, String> month = months.get(sMonth);
            if (month == null) {
                // A copy, so changing the month row never changes the daily row. Keys not summed
                // below keep the first day's values.
                month = new HashMap<>(day);
                month.put("date", sMonth + "01");
                months.put(sMonth, month);
                // The copy already holds the first day's figures, so they must not be added a
                // second time.
                continue;
            }
            month.put("money", Global.gformat.format(PublicFunction.GetDouble(month.get("money")) + PublicFunction.GetDouble(day.get("money"))));
            // Each count is parsed as an int through GetMapValue0, added, and written back as a
            // string.
            for (String key : new String[]{"dealCount", "tenantCount", "inWebTenantCount", "agentCount"})
                month.put(key, String.valueOf(Integer.parseInt(PublicFunction.GetMapValue0(month, key)) + Integer.parseInt(PublicFunction.GetMapValue0(day, key))));
        }
        return new ArrayList<>(months.values());
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnMessage(msg);
        }
    };

    protected void OnMessage(Message msg) {
        switch (msg.what) {
            // Puts a team row for Global.Agent at index 0, ahead of the children, and uses
            // AgentAdapter mode 1. The loading dialog stays up for the figures reply.
            case 4137:
                List<Map<String, String>> list = new ArrayList<>();
                Map<String, String> team = new HashMap<>();
                team.put("agentName", "团队业绩");
                team.put("agent", Global.Agent);
                list.add(team);
                list.addAll((List<Map<String, String>>) msg.obj);
                listName.setAdapter(new AgentAdapter(this, R.layout.layoutagent, list, 1));
                break;
            case 4145:
                // Replaces the daily rows and redraws in the current day or month mode.
                listDay = (List<Map<String, String>>) msg.obj;
                InitList();
                LoadingUtil.Dialog_close();
                break;
            default:
                // Any other reply only closes the loading dialog.
                LoadingUtil.Dialog_close();
                break;
        }
    }
}
