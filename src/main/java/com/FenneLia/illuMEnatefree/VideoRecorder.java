package com.FenneLia.illuMEnatefree;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The front camera's preview, as in CameraSurfaceView, recording video with sound into the pictures' folder. */
public class VideoRecorder extends CameraSurfaceView {
	private MediaRecorder recorder;

	public VideoRecorder(Context context) {
		super(context);
	}

	/** Starts recording into a new file, whose path MyActivity.vidpath then holds. */
	public void recordVideo() {
		File dir = MyActivity.getDir();
		dir.mkdirs();
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		MyActivity.vidpath = new File(dir, "Video_" + date + ".mp4").getPath();
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(MyActivity.vidpath);
		recorder.setPreviewDisplay(getHolder().getSurface());
		// The front camera, held in portrait, films turned by 270 degrees.
		recorder.setOrientationHint(270);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recorder.start();
	}

	public void stopRecording() {
		recorder.stop();
		recorder.release();
		recorder = null;
	}
}
