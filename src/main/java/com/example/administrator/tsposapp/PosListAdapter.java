package com.example.administrator.tsposapp;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** PosListActivity's rows: the same terminal rows (GetMyPosList) and row layout ids as PosFindAdapter. */
public class PosListAdapter extends PosFindAdapter {
    public PosListAdapter(Context context, int resource, List<Map<String, String>> list) {
        super(context, resource, list);
    }
}
