// Small working replacement for MultiTouchListener of com.thuytrinh.android.collageviews, which no registry here
// serves: one finger drags the touched view, two fingers pinch to scale it.
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {
	private float lastX, lastY, startSpan, startScale;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpan = span(view, event);
			startScale = view.getScaleX();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the view may not be the one the drag followed: the next move starts anew.
			lastX = Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float scale = startScale * span(view, event) / startSpan;
				view.setScaleX(scale);
				view.setScaleY(scale);
			} else if (!Float.isNaN(lastX)) {
				view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
				view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
		return true;
	}

	/** The distance between the first two fingers on the screen; the event's own points are scaled with the view. */
	private static float span(View view, MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
	}
}
