/*
 * Keeps a view's height equal to the visible window height plus the status bar height. The value
 * is recomputed on every global layout of the view's tree, so the view follows changes in how much
 * of the window is uncovered.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug54971Workaround {

	 private   ViewGroup.LayoutParams frameLayoutParams;
	 private   int usableHeightPrevious;
	 private   View mViewObserved;

	private AndroidBug54971Workaround(final View viewObserved,final Context context) {
		//状态栏高度
		final int nStatusHeight = PublicFunction.getStatusBarHeight(context);
		mViewObserved = viewObserved;
		mViewObserved.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resetLayoutByUsableHeight( nStatusHeight +  computeUsableHeight());
					}
				});

		// The view must already have layout params here, since every later resize writes into this
		// object.
		frameLayoutParams = mViewObserved.getLayoutParams();
	}

	private void resetLayoutByUsableHeight(int usableHeightNow) {
		// This check ends the cycle: requestLayout causes another global layout, which computes
		// the same height and stops here. usableHeightPrevious starts at 0, so the first pass
		// always applies.
		if (usableHeightNow != usableHeightPrevious) {
			frameLayoutParams.height = usableHeightNow;
			mViewObserved.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mViewObserved.getWindowVisibleDisplayFrame(r);
		// A visible frame from 72 to 1200 gives 1128, and adding a 72 px status bar gives 1200.
		return (r.bottom - r.top);
	}

	public static void assistActivity(View content,Context context) {
		// The object isn't stored and stays reachable through the listener it registers.
		new AndroidBug54971Workaround(content,context);
	}

}
