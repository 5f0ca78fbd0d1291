/*
 * Extends ViewPager with one ImageView page per ADInfo, built by an inner adapter that hands each
 * image to the listener for loading. A Handler re-posts a timer task that advances pages, and
 * window visibility changes start or stop it. Both tapping a page and clicking the pager route
 * through imageClick.
 */
package com.taltato.view.zmagecycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片轮播：每个 ADInfo 一页，图片由监听者的 displayImage 加载，点击一页回调 onImageClick。
 * mode 0：广告，每 3 秒自动翻页；mode 1：启动引导页，不自动翻页，点击翻到下一页。
 */
public class ImageCycleView extends ViewPager {

	/**
	 * Replaced by a copy in setImageResources, so later changes to the caller's list don't reach
	 * the pager.
	 */
	private ArrayList<ADInfo> infoList = new ArrayList<ADInfo>();
	private ImageCycleViewListener mImageCycleViewListener;
	private int mode;
	private Handler mHandler = new Handler();

	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (infoList.size() > 1) {
				// The modulo wraps the last page back to the first, so page 2 of 3 goes to 0. The
				// task re-posts itself only while there are at least two pages.
				setCurrentItem((getCurrentItem() + 1) % infoList.size());
				mHandler.postDelayed(mImageTimerTask, 3000);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 按 id 点击本控件时，视为点击当前页
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getAdapter() != null && getAdapter().getCount() > 0) {
					int position = getCurrentItem();
					// Pages carry their position as an Integer tag, which findViewWithTag matches
					// to pick the current page's view.
					imageClick(position, findViewWithTag(position));
				}
			}
		});
	}

	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener imageCycleViewListener, int mode) {
		this.infoList = new ArrayList<ADInfo>(infoList);
		// The listener is stored before setAdapter, because creating pages calls its displayImage.
		this.mImageCycleViewListener = imageCycleViewListener;
		this.mode = mode;
		setAdapter(new ImageCycleAdapter());
		startImageCycle();
	}

	/**
	 * 暂停自动轮播（界面回到前台后重新开始）
	 */
	public void pushImageCycle() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	private void startImageCycle() {
		// Removing any pending task first keeps only one timer chain running when this is called
		// repeatedly.
		pushImageCycle();
		if (mode == 0) {
			mHandler.postDelayed(mImageTimerTask, 3000);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			startImageCycle();
		} else {
			pushImageCycle();
		}
	}

	private void imageClick(int position, View imageView) {
		mImageCycleViewListener.onImageClick(infoList.get(position), position, imageView);
		// In mode 1 the last page does not advance on click.
		if (mode == 1 && position < infoList.size() - 1) {
			setCurrentItem(position + 1);
		}
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageClick(position, v);
				}
			});
			container.addView(imageView);
			mImageCycleViewListener.displayImage(infoList.get(position).getUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {

		void onImageClick(ADInfo info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
