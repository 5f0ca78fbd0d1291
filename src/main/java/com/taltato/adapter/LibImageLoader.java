/*
 * Wraps Universal Image Loader so a caller can load a URL into an ImageView with one placeholder
 * resource.
 */
package com.taltato.adapter;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载：加载中和加载失败时显示默认图片
 */
public class LibImageLoader {
	private static LibImageLoader instance;

	private LibImageLoader() {
	}

	public static synchronized LibImageLoader instance() {
		if (instance == null) {
			instance = new LibImageLoader();
		}
		return instance;
	}

	public void loadImg(String url, ImageView iv, int defaultRes) {
		// The options are rebuilt on each call because each caller passes its own placeholder.
		// Images are cached in memory and on disk, and DefaultLoading receives the load callbacks.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, iv, options, new DefaultLoading());
	}
}
