/*
 * Scans QR codes. The camera is opened in onResume and released in onPause, so it is held only
 * while this screen is in front, and the preview is attached once the SurfaceView's surface
 * exists. Each preview frame is decoded with ZXing's QR reader. The first frame that decodes
 * releases the camera, returns the text under "code" with scanner_code as the result code, and
 * finishes.
 */
package com.draneno.smilekonnect;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner: shows the camera preview and returns the first code it reads
 * as the extra "code", with the caller's scanner_code as result code
 */
public class CameraActivity extends NoMenuBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	int scanner_code = 0;
	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result code echoes the caller's value. A caller that sends none gets 0, the same
		// value as Activity.RESULT_CANCELED.
		scanner_code = getIntent().getIntExtra("scanner_code", 0);
		title_bar.setText(R.string.Scan_your_QR_code);

		SurfaceView preview = new SurfaceView(context);
		BaseLayout.addView(preview);
		// The preview is 92% of the screen height and is moved down by 8%. On a 1000-pixel screen
		// that is 920 pixels high, starting at y = 80, so the top band stays uncovered.
		preview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (AppManager.screenSize.getScreenSizeY() * 0.92)));
		preview.setY((int) (AppManager.screenSize.getScreenSizeY() * 0.08));
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A failure to open the camera, or to start its preview, surfaces as a
			// RuntimeException, and the screen then finishes without a result.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			Log.i("", "CameraActivity.open=" + e);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Releasing before super.onPause frees the camera for other apps as soon as this screen
		// leaves the front.
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops and the camera is released, so no
			// frame is delivered for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the field makes a second call harmless. After a successful scan, onPause
			// calls this again.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// camera is null when opening failed in onResume, and the surface is then left without
			// a preview.
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
		} catch (IOException e) {
			Log.i("", "CameraActivity.preview=" + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read on every frame, so the decoder always uses the camera's current
		// dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads the first width × height bytes of the frame as luminance, which in the default
		// NV21 preview format is the full Y plane, uncropped and not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// decode throws a ReaderException subclass (not found, checksum or format) when a
			// frame holds no readable QR code.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is released before finishing, so no further frame reaches this callback
			// and decodes a second time.
			releaseCamera();
			Intent intent = new Intent();
			intent.putExtra("code", result.getText());
			setResult(scanner_code, intent);
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next one
		}
	}
}
