package com.example.administrator.tsposapp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tabs. getDataFromServer runs once the view exists and the tab is
 * visible, or again when forced.
 */
public abstract class BaseFragement extends Fragment {

    protected Context mContext;
    protected View mView;
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;

    protected abstract void initView();

    protected abstract void getDataFromServer();

    public abstract int getLayoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareGetData(false);
    }

    public boolean prepareGetData(boolean forceUpdate) {
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            getDataFromServer();
            isDataInitiated = true;
            return true;
        }
        return false;
    }
}
