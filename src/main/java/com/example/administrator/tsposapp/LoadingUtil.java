/*
 * Keeps at most one loading dialog in a static field: show builds a cancelable dialog around a
 * padded text view, and Dialog_close dismisses it and forgets it. The two public show methods
 * differ only in their text, "加载中..." (loading) or "提交中..." (submitting).
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * One waiting dialog for the whole app. Dialog_close may be called when none is open.
 */
public class LoadingUtil {

    private static Dialog mDialog;

    public static void Loading_show(Context context) {
        show(context, "加载中...");
    }

    public static void Setting_show(Context context) {
        show(context, "提交中...");
    }

    public static void Dialog_close() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            // The field is cleared even when dismiss throws, so a later close does nothing.
            mDialog = null;
        }
    }

    private static void show(Context context, String text) {
        // Any earlier dialog is closed first; otherwise it would stay on screen with no field left
        // pointing at it.
        Dialog_close();
        TextView tvText = new TextView(context);
        tvText.setText(text);
        tvText.setPadding(60, 40, 60, 40);
        mDialog = new Dialog(context, R.style.LoadingDialogStyle);
        mDialog.setContentView(tvText);
        mDialog.setCancelable(true);
        mDialog.show();
    }
}
