/*
 * Draws up to four public bitmaps, back to front, each stretched to the view's full size. Callers
 * set the fields and must then invalidate the view to see the change.
 */
package com.galbenex.chaobaida.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The nail try-on canvas: the hand, then the nail layers over it, each scaled to the view.
 */
public class CanvasView extends View {
	public Bitmap backBitmap, preBitmap, nailBitmap, tempBitmap;
	private final Rect bounds = new Rect();

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bounds.set(0, 0, getWidth(), getHeight());
		// A null layer is skipped, so any mix of the four layers may be missing.
		for (Bitmap bitmap : new Bitmap[] { backBitmap, preBitmap, nailBitmap, tempBitmap }) {
			if (bitmap != null)
				canvas.drawBitmap(bitmap, null, bounds, null);
		}
	}
}
