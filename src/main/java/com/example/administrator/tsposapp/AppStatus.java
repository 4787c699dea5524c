/*
 * Holds two int status constants, -1 and 1.
 */
package com.example.administrator.tsposapp;

public class AppStatus {

	public static final int STATUS_RECYVLE = -1; // 回收
	public static final int STATUS_NORMAL =   1; // 正常
}
