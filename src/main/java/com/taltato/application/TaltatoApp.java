/*
 * Application subclass that does process-wide setup once when the app process starts. It stores
 * itself in a static field, configures the shared image loader with memory and disk caches, and
 * starts the push SDK in debug mode with a notification style registered. It then creates a static
 * Handler. Code that reads getInstance or handler before onCreate has run gets null.
 */
package com.taltato.application;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.example.kalaiservice.R;
import com.taltato.utils.CommonUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class TaltatoApp extends Application{
	private static TaltatoApp instance;

	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and is null until
	 * then.
	 */
	public static Handler handler;
	
	public static final int UPDATA_UI=100;
	
	public static final int CHOSE_LOCATION=200;
	
	public static TaltatoApp getInstance() {
		return instance;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	    // Set before the rest of setup so code reached from onCreate can already use getInstance.
	    instance=this;
	    initImageLoader(getApplicationContext());
	    
	  //初始化极光推送
        JPushInterface.setDebugMode(true); 	
        JPushInterface.init(this);     		
        // Called after JPushInterface.init; registers the style below under builder id 1.
        setStyleBasic();					//basic样式
        
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {	
			}
		};
	}

	  // 基本样式： 默认提醒
    private void setStyleBasic() {
        // Notifications built with id 1 show the launcher icon and clear themselves when tapped.
        // They use the default sound only, because notificationDefaults is set to DEFAULT_SOUND
        // alone.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声提醒
        builder.developerArg0 = "developerArg1";
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 100 by 100 bitmap takes 20,000 bytes
	 * rather than 40,000. EXACTLY scales the decoded image to the target view size.
	 */
	public void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) 
		   .cacheOnDisk(true)
		   .imageScaleType(ImageScaleType.EXACTLY)  
		//ImageScaleType.EXACTLY:图片会缩放到targetImageView的大小. ImageView.ScaleType.CENTER：图片会把view缩小的size显示出来。
		   .bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			CommonUtil.getScreenSize(this);
			// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2) and the newest queued
			// request is served first. The disk cache is capped at 200 MiB (209,715,200 bytes) and
			// 500 files, and the LRU memory cache holds 1 MiB. BaseImageDecoder(false) turns
			// decoder logging off.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.diskCacheSize(200*1024*1024)
					.diskCacheFileCount(500)
					.memoryCache(new LruMemoryCache(1*1024*1024))
					.memoryCacheSize(1*1024*1024)				
					.imageDownloader(new BaseImageDownloader(context))
					.imageDecoder(new BaseImageDecoder(false))
					.defaultDisplayImageOptions(options)
					.build();
			// Must complete before any ImageLoader display call; the loader is a singleton, so
			// this config applies app-wide.
			ImageLoader.getInstance().init(config);
	}
}
