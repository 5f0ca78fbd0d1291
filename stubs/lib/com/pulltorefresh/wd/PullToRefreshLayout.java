// Stand-in for the pull-to-refresh library's (com.pulltorefresh.wd) layout: it wraps its one XML
// child, a PullableListView, with a header and a footer added in code. Pull down at the top and
// release past a threshold refreshes; pull up at the bottom and release loads more.
package com.pulltorefresh.wd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private final int threshold = (int) (60 * getResources().getDisplayMetrics().density);
	private OnRefreshListener listener;
	private boolean canRefresh = true, canPullUp = true, busy;
	private TextView header, footer, pulled;
	private PullableListView content;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = (PullableListView) getChildAt(0);
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		header = bar();
		footer = bar();
		addView(header, 0);
		addView(footer);
	}

	private TextView bar() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanRefresh(boolean can) {
		canRefresh = can;
	}

	public void setCanPuLLUP(boolean can) {
		canPullUp = can;
	}

	public void refreshFinish(int result) {
		finish(header);
	}

	public void loadmoreFinish(int result) {
		finish(footer);
	}

	private void finish(TextView bar) {
		bar.setVisibility(GONE);
		busy = false;
	}

	private void show(TextView bar, int height, String text) {
		bar.setText(text);
		bar.setVisibility(VISIBLE);
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (busy || content == null)
			return super.dispatchTouchEvent(e);
		int d = (int) ((e.getY() - downY) / 2);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pulled = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulled == null) {
				if (d > 0 && canRefresh && content.canPullDown())
					pulled = header;
				else if (d < 0 && canPullUp && content.canPullUp())
					pulled = footer;
				else
					break;
				MotionEvent cancel = MotionEvent.obtain(e);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			int h = Math.max(pulled == header ? d : -d, 0);
			if (pulled == header)
				show(header, h, h > threshold ? "释放立即刷新" : "下拉刷新");
			else
				show(footer, h, h > threshold ? "释放立即加载" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled == null)
				break;
			TextView bar = pulled;
			pulled = null;
			if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(d) > threshold && listener != null) {
				busy = true;
				show(bar, threshold, bar == header ? "正在刷新..." : "正在加载...");
				if (bar == header)
					listener.onRefresh(this);
				else
					listener.onLoadMore(this);
			} else {
				bar.setVisibility(View.GONE);
			}
			return true;
		}
		return super.dispatchTouchEvent(e);
	}
}
