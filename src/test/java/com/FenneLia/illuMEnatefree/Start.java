package com.FenneLia.illuMEnatefree;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/** The host's part, run by README's start command and left out of the tests: a device with a front camera starts MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The device's front camera, which MyActivity's preview opens. */
	static void frontCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		frontCamera();
		Robolectric.buildActivity(MyActivity.class).setup();
		System.out.println("MyActivity is running");
	}
}
