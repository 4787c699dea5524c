package com.example.administrator.tsposapp;

/**
 * Holds the app's status. It starts as AppStatus.STATUS_RECYVLE, so after the process was killed
 * the screens that check it go back to LogoActivity, which sets STATUS_NORMAL.
 */
public class AppStatusManager {

    private static AppStatusManager appStatusManager = new AppStatusManager();
    private int appStatus = AppStatus.STATUS_RECYVLE;

    public static AppStatusManager getInstance() {
        return appStatusManager;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
