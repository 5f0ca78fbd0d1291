/*
 * Runs a scanner screen: the back camera previews onto a SurfaceView, and each preview frame's
 * luminance plane goes to one shared MultiFormatReader, first as is and then rotated. The first
 * decoded text ends the activity. The camera is opened in onResume and released in onPause, while
 * the surface callbacks attach or drop the preview display, whichever of the two arrives first.
 */
package com.taltato.utils.zxingdemo;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taltato.activity.ExActivity;

import java.io.IOException;

/**
 * 扫码：打开后置相机预览，逐帧（NV21）用 zxing 识别条码/二维码，识别到后以结果码 0 和
 * 字符串 extra "zx" 返回。
 */
public class CaptureActivity extends ExActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private TextView menu_left;
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture);
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		SurfaceView sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
		sv_capture.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			// The surface may not exist yet on the first resume; surfaceCreated then attaches the
			// display instead.
			if (surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
		} catch (Exception e) {
			Tip("相机打开失败");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping so no frame arrives after release, and
			// releasing lets other apps open the camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 正在预览的相机（宿主通过它送入预览帧）
	 */
	public Camera getCamera() {
		return camera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		// Only the first width*height bytes, the Y plane, are read, so shorter buffers are
		// skipped.
		if (data == null || data.length < width * height) {
			return;
		}
		String text = decode(data, width, height);
		if (text == null) {
			// 竖屏拿手机时条码在帧中是竖的，把亮度平面顺时针转 90 度再试
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixel (x, y) moves to row x, column height-1-y of an image height pixels
					// wide; with width 4 and height 2, pixel (0,0) lands at index 1.
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			text = decode(rotated, height, width);
		}
		if (text != null) {
			// Clearing the callback stops further frames, so the result is set and finish runs
			// once.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("zx", text);
			// 0 equals Activity.RESULT_CANCELED, so callers should look for the zx extra rather
			// than RESULT_OK.
			setResult(0, intent);
			finish();
		}
	}

	private String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		try {
			Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			// Resetting in finally clears the reader's state after both hits and misses, since one
			// reader serves every frame.
			multiFormatReader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
	}
}
