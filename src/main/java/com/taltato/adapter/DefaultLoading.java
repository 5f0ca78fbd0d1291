package com.taltato.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Only completion is handled; cancel, failure and start do nothing.
 */
public class DefaultLoading implements ImageLoadingListener{
	
	@Override
	public void onLoadingCancelled(String imgUri, View view) {
		
	}
	@Override
	public void onLoadingComplete(String imgUri, View view, Bitmap bitmap) {
		if (bitmap != null) {  
            ImageView imageView = (ImageView) view;  
  
            Object tag = imageView.getTag();  
  
            // The bitmap is applied with a 500 ms fade only when the view's tag equals imgUri. A
            // null tag, or one for another address, leaves the view untouched. view must be an
            // ImageView.
            if (tag != null && tag.equals(imgUri)) {  
                FadeInBitmapDisplayer.animate(imageView, 500);  
                imageView.setImageBitmap(bitmap);  
            }  
        }  
	}
	@Override
	public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
		
	}
	@Override
	public void onLoadingStarted(String imgUri, View view) {
	}
}
