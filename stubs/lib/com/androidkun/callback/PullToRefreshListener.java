// Stand-in for the PullToRefreshRecyclerView library's (com.androidkun) listener, written from the app's callers.
package com.androidkun.callback;

public interface PullToRefreshListener {
	void onRefresh();

	void onLoadMore();
}
