/*
 * Decodes the file at the static picUri's path into a bitmap and shows it in the layout's image
 * view once, at creation, so picUri must already be set when this activity starts.
 */
package com.FenneLia.illuMEnatefree;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the picture at picUri, which MyActivity.saveBitmap sets. */
public class PictureViewer extends Activity {
	static Uri picUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_viewer);
		((ImageView) findViewById(R.id.picture)).setImageBitmap(BitmapFactory.decodeFile(picUri.getPath()));
	}
}
