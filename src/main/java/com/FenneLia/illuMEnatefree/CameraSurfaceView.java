package com.FenneLia.illuMEnatefree;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The front camera's preview. The camera is held only while the view is attached, so that MyActivity can swap
 * this view and VideoRecorder in camholder with one camera open at a time.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Camera camera;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera = Camera.open(i);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		camera.release();
		camera = null;
		super.onDetachedFromWindow();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The activity is portrait, the camera's picture landscape.
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** The JPEG goes to callback, which restarts the preview. */
	public void takePicture(Camera.PictureCallback callback) {
		camera.takePicture(null, null, callback);
	}
}
