/*
 * Points the layout's video view at the static path MyActivity.vidpath and starts playback at
 * once, so that path must be set before this activity starts.
 */
package com.FenneLia.illuMEnatefree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/** Plays the video that was recorded last, at MyActivity.vidpath. */
public class VideoPlayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setVideoPath(MyActivity.vidpath);
		video.start();
	}
}
