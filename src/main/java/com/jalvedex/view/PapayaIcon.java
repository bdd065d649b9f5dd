/*
 * ImageView that draws its own badge. It paints a filled rectangle on its right half, an outer
 * circle and a slightly smaller inner circle, then the last bitmap it was given, centred on top.
 * setImageBitmap keeps that bitmap so onDraw can paint it.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

class PapayaIcon extends ImageView {
	private Paint outerPaint = new Paint();
	private Paint innerPaint = new Paint();
	private Bitmap bitmap;
	private int outerColor = 0xFFA36D2C;
	private int innerColor = 0xFFE8D2A6;

	{
		outerPaint.setColor(outerColor);
		innerPaint.setColor(innerColor);
	}

	public PapayaIcon(Context context) {
		super(context);
	}

	public PapayaIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PapayaIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so only a bitmap passed through setImageBitmap is drawn.
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// The rectangle runs from mid-width to the right edge and from y 4 to y 36 in pixels,
		// whatever the view's height.
		canvas.drawRect(getWidth() / 2, 4, getWidth(), 36, outerPaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, outerPaint);
		// The inner radius is 2 px smaller, which leaves a 2 px ring in the outer colour.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, innerPaint);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2, null);
		canvas.restore();
	}
}
