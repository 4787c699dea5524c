/*
 * Settings screen with two actions: the reset-password row opens ResetpwdActivity, and the quit
 * button signs the user out and returns to the login screen. Signing out blanks Global.UserPhone,
 * Global.Agent and Global.CurCompany before LoginActivity is started in a fresh task, then
 * finishes this screen.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MineSetActivity extends BaseActivity {

    private TextView mTvBack;
    private RelativeLayout layoutResetPwd;

    private Button mQuitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineset);
        InitToolbar();
        layoutResetPwd = (RelativeLayout) this.findViewById(R.id.layoutrestpwd);
        layoutResetPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MineSetActivity.this, ResetpwdActivity.class);
                startActivity(intent);
            }
        });

        mQuitButton = this.findViewById(R.id.minesetquit);
        mQuitButton.setOnClickListener(mListener);

    }

    /**
     * Dispatches on the clicked view's id; in this class it is set only on the quit button, so the
     * default branch does nothing.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.minesetquit:
                    // Session fields are cleared before the login screen starts; Global fields not
                    // listed here keep their values.
                    Global.UserPhone = "";
                    Global.Agent = "";
                    Global.CurCompany = "";
                    Intent intent = new Intent(MineSetActivity.this, LoginActivity.class);
                    // A new task: pressing back on the login screen returns to no earlier screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same status-bar offset as the profile screen: the toolbar's height and top padding both grow
     * by the status bar height, and the back text finishes the activity.
     */
    public void InitToolbar() {
        Toolbar toolbar = this.findViewById(R.id.layouttoolbar);
        int statusheight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusheight, 0, 0);
        ViewGroup.LayoutParams pl = toolbar.getLayoutParams();
        pl.height = pl.height + statusheight;
        toolbar.setLayoutParams(pl);
        this.setSupportActionBar(toolbar);


        mTvBack = this.findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
