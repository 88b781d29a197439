/*
 * Draws each frame passed to SetBitmap straight onto the surface, stretched to the view's current
 * width and height. A null bitmap, or a canvas that can't be locked, drops that frame without
 * drawing anything.
 */
package com.valtelor.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * The live picture. SetBitmap runs on Wifi's capture thread, and the bitmap is recycled right
 * after, so the frame is drawn at once, scaled to the view, on the holder's canvas.
 */
public class SurfaceView extends android.view.SurfaceView {

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// lockCanvas returns null while the surface has not been created yet or has already been
		// destroyed.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			// A null source rect draws the whole bitmap, scaled into the destination rect, so its
			// aspect ratio follows the view's.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

}
