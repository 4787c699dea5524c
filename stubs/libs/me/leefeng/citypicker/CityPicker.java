// Stand-in for CityPicker (me.leefeng.citypicker, not served by any registry): only what this app calls.
package me.leefeng.citypicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bottom dialog with three side-by-side lists: province, city and district, read from
 * cities.txt next to this class. "确定" passes "province-city-district" to the listener.
 */
public class CityPicker {
    private static final int BLUE = Color.rgb(0x21, 0x96, 0xF3);

    private final Activity activity;
    private final CityPickerListener listener;
    private final float dp;
    private final Map<String, Map<String, List<String>>> regions = new LinkedHashMap<>();
    private final List<Column> columns = new ArrayList<>();
    private Dialog dialog;

    public CityPicker(Activity activity, CityPickerListener listener) {
        this.activity = activity;
        this.listener = listener;
        dp = activity.getResources().getDisplayMetrics().density;
    }

    public void show() {
        if (dialog == null) {
            loadRegions();
            dialog = buildDialog();
            columns.get(0).items = new ArrayList<>(regions.keySet());
            select(0, 0);
        }
        dialog.show();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void close() {
        if (isShow()) {
            dialog.dismiss();
        }
    }

    /** Selects a row in one column, resets the columns right of it and refills them. */
    private void select(int column, int position) {
        for (int i = column; i < columns.size(); i++) {
            columns.get(i).selected = i == column ? position : 0;
        }
        Map<String, List<String>> cityMap = regions.get(columns.get(0).current());
        columns.get(1).items = new ArrayList<>(cityMap.keySet());
        columns.get(2).items = cityMap.get(columns.get(1).current());
        for (Column c : columns) {
            c.notifyDataSetChanged();
        }
    }

    /** Lines are "province|city|district,district,..."; lines starting with # are comments. */
    private void loadRegions() {
        InputStream in = CityPicker.class.getResourceAsStream("cities.txt");
        if (in == null) {
            throw new IllegalStateException("me/leefeng/citypicker/cities.txt is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\|");
                if (!line.startsWith("#") && parts.length == 3) {
                    if (!regions.containsKey(parts[0])) {
                        regions.put(parts[0], new LinkedHashMap<String, List<String>>());
                    }
                    regions.get(parts[0]).put(parts[1], Arrays.asList(parts[2].split(",")));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read cities.txt", e);
        }
    }

    private Dialog buildDialog() {
        TextView cancel = text("取消", Color.GRAY);
        TextView ok = text("确定", BLUE);
        cancel.setId(R.id.cancel);
        ok.setId(R.id.ok);
        cancel.setOnClickListener(v -> close());
        ok.setOnClickListener(v -> {
            close();
            listener.getCity(columns.get(0).current() + "-" + columns.get(1).current() + "-" + columns.get(2).current());
        });
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(cancel, new LinearLayout.LayoutParams((int) (64 * dp), ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(text("选择地区", Color.BLACK), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams((int) (64 * dp), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout lists = new LinearLayout(activity);
        int[] ids = {R.id.province, R.id.city, R.id.district};
        for (int i = 0; i < 3; i++) {
            final int column = i;
            ListView list = new ListView(activity);
            list.setId(ids[i]);
            columns.add(new Column());
            list.setAdapter(columns.get(i));
            list.setOnItemClickListener((parent, v, position, id) -> select(column, position));
            lists.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * dp)));

        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return d;
    }

    private TextView text(String s, int color) {
        TextView view = new TextView(activity);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        return view;
    }

    /** The rows of one list; the selected row is shown in blue. */
    private final class Column extends BaseAdapter {
        List<String> items = new ArrayList<>();
        int selected;

        String current() {
            return items.isEmpty() ? "" : items.get(Math.min(selected, items.size() - 1));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : text("", 0);
            view.setText(items.get(position));
            view.setTextColor(position == selected ? BLUE : Color.DKGRAY);
            return view;
        }
    }
}
