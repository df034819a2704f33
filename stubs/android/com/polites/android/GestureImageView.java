/*
 * Stand-in for GestureImageView (com.polites.android, not served by any registry):
 * an ImageView the user pinches to zoom; getScale() reports the current zoom.
 */
package com.polites.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;

	private float scale = MIN_SCALE;
	private final ScaleGestureDetector scaleDetector;

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	/**
	 * This stub handles only pinch scaling, while the library's GestureImageView also pans with
	 * fling and zooms on double tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}

	public float getScale() {
		return scale;
	}
}
