// Stand-in for the pull-to-refresh library's (com.pulltorefresh.wd) list: a ListView that tells
// PullToRefreshLayout whether it is at its top or its bottom.
package com.pulltorefresh.wd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= getPaddingTop());
	}

	public boolean canPullUp() {
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}
}
