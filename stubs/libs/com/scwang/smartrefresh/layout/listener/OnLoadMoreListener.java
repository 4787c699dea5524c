// Stand-in for SmartRefreshLayout 1.x (not served by any registry): only what this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls the content up past the footer at its end and lets go. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
