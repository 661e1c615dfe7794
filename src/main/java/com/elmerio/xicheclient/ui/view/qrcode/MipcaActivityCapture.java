/*
 * Opens the camera on resume and shows its preview on a full-screen SurfaceView. It tries to
 * decode a QR code from every preview frame, and the first decoded text goes back to the caller as
 * the "result" extra with RESULT_OK before the activity finishes. The surface and the camera can
 * become ready in either order, so both onResume and surfaceCreated attach the preview display
 * once the other one exists. onPause clears the frame callback and releases the camera, so frames
 * stop arriving after it.
 */
package com.elmerio.xicheclient.ui.view.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：解码相机预览帧（NV21），结果以 "result" 返回
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * The same 640x480 size is requested for the preview in onResume and used in onPreviewFrame to
	 * read each frame's luminance plane, so the two uses must change together.
	 */
	private int width = 640;
	private int height = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
			// This rotates only the on-screen preview; the bytes handed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			// The holder is null until surfaceCreated runs; in that case surfaceCreated attaches
			// the display later.
			if (holder != null) {
				camera.setPreviewDisplay(holder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before the camera is released, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// In NV21 the first width*height bytes are the Y plane, so reading the full 640x480 area
		// as planar luminance gives the gray image; false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有可识别的二维码，等下一帧
		} finally {
			// This is in finally so the reader's state is cleared after both a hit and a miss,
			// before the next frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The holder is kept so that a later onResume can attach it to a newly opened camera.
		holder = surfaceHolder;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}
}
