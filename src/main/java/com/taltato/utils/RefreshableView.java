/*
 * currentStatus tracks the pull state. While a refresh is running, every touch passes through to
 * the ListView until the caller calls finishRefreshing. The header is a TextView whose height is
 * set directly from the drag distance.
 */
package com.taltato.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新：包住 XML 中唯一的子控件 ListView，并在其上方加一个下拉头。列表在顶部时下拉超过
 * 阈值后松手，回调 onRefresh，直到 finishRefreshing 收起下拉头。
 */
public class RefreshableView extends LinearLayout {

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	private TextView header;
	private ListView listView;
	private int threshold;
	private int touchSlop;
	private float yDown;
	private int currentStatus = STATUS_REFRESH_FINISHED;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xff666666);
		// The header is added before inflation, so it is child 0 and the ListView from XML becomes
		// child 1. Height 0 hides it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// 60 dp converted to pixels. At density 2.0 this is a 120 px header, reached after 240 px
		// of finger travel because the drag is halved.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first XML child must be a ListView; any other type throws ClassCastException here.
		listView = (ListView) getChildAt(1);
	}

	/**
	 * id 用于区分不同界面的下拉刷新，这里只有一处使用
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top, so pulling still works with no items.
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The gesture is taken from the ListView only for a downward move beyond the touch
			// slop while the list is at its top. Otherwise the list scrolls normally.
			return ev.getRawY() - yDown > touchSlop && isAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance is used. An upward drag clamps the header height to 0.
			int distance = (int) (ev.getRawY() - yDown) / 2;
			setHeaderHeight(Math.max(distance, 0));
			if (distance > threshold) {
				currentStatus = STATUS_RELEASE_TO_REFRESH;
				header.setText("释放立即刷新");
			} else {
				currentStatus = STATUS_PULL_TO_REFRESH;
				header.setText("下拉可以刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold keeps the header open at threshold height and calls
			// onRefresh once. Releasing short of it collapses the header.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				setHeaderHeight(threshold);
				header.setText("正在刷新…");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				finishRefreshing();
			}
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
