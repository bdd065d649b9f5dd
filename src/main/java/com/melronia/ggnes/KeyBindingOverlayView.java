/*
 * Overlay used while binding controls: it draws the current touch point and every saved control
 * box as opaque green rounded rectangles, and forwards all touches to
 * KeyBindingActivity.handleTouch. Positions come from activity.prefs under the key name plus "_X"
 * or "_Y", where -1 marks an unbound key. The key named by activity.keyName is left out of the
 * saved boxes, so while it is being rebound it shows only at the touch point. Instruction text is
 * drawn only while activity.touching is false.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

class KeyBindingOverlayView extends View {
	/**
	 * Provides the touch point (touchX/touchY), the key being bound (keyName), the touching flag,
	 * the preferences and string lookup.
	 */
	final KeyBindingActivity activity;

	@Override
	public void onDraw(Canvas canvas) {
		Paint boxPaint = new Paint();
		boxPaint.setAntiAlias(true);
		boxPaint.setColor(Color.GREEN);
		Paint textPaint = new Paint();
		textPaint.setTextSize(18.0F);
		textPaint.setColor(Color.WHITE);
		// The touch box appears only once the activity has set both coordinates; -1 in either
		// means no touch to show.
		if ((activity.touchX != -1) && (activity.touchY != -1)) {
			canvas.drawRoundRect(new RectF(activity.touchX
					- NesView.touchRadius, activity.touchY
					- NesView.touchRadius, activity.touchX
					+ NesView.touchRadius, activity.touchY
					+ NesView.touchRadius), 5.0F, 5.0F, boxPaint);
		}
		// Each fixed key is drawn only when both of its coordinates are saved and it isn't the key
		// being bound; activity.keyName must be non-null, since equals is called on it.
		int upX = activity.prefs
				.getInt(NesView.keyNames[0] + "_X", -1);
		int upY = activity.prefs
				.getInt(NesView.keyNames[0] + "_Y", -1);
		RectF upRect;
		if ((upX != -1) && (upY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[0]))) {
			// Square of side twice touchRadius centred on the saved point; the label starts 30
			// pixels left of the centre.
			upRect = new RectF(upX - NesView.touchRadius, upY
					- NesView.touchRadius, upX + NesView.touchRadius, upY
					+ NesView.touchRadius);
			canvas.drawRoundRect(upRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("上", -30 + upX, upY, textPaint);
		}
		int downX = activity.prefs.getInt(
				NesView.keyNames[1] + "_X", -1);
		int downY = activity.prefs.getInt(
				NesView.keyNames[1] + "_Y", -1);
		RectF downRect;
		if ((downX != -1) && (downY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[1]))) {
			downRect = new RectF(downX - NesView.touchRadius, downY
					- NesView.touchRadius, downX + NesView.touchRadius, downY
					+ NesView.touchRadius);
			canvas.drawRoundRect(downRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("下", -30 + downX, downY, textPaint);
		}
		int leftX = activity.prefs.getInt(
				NesView.keyNames[2] + "_X", -1);
		int leftY = activity.prefs.getInt(
				NesView.keyNames[2] + "_Y", -1);
		RectF leftRect;
		if ((leftX != -1) && (leftY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[2]))) {
			// The left and right boxes are sideTouchRadius wide on each side but touchRadius tall,
			// matching the shape used in the in-game overlay.
			leftRect = new RectF(leftX - NesView.sideTouchRadius, leftY
					- NesView.touchRadius, leftX + NesView.sideTouchRadius, leftY
					+ NesView.touchRadius);
			canvas.drawRoundRect(leftRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("左", -30 + leftX, leftY, textPaint);
		}
		int rightX = activity.prefs.getInt(
				NesView.keyNames[3] + "_X", -1);
		int rightY = activity.prefs.getInt(
				NesView.keyNames[3] + "_Y", -1);
		RectF rightRect;
		if ((rightX != -1) && (rightY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[3]))) {
			rightRect = new RectF(rightX - NesView.sideTouchRadius, rightY
					- NesView.touchRadius, rightX + NesView.sideTouchRadius, rightY
					+ NesView.touchRadius);
			canvas.drawRoundRect(rightRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("右", -30 + rightX, rightY, textPaint);
		}
		int aX = activity.prefs.getInt(
				NesView.keyNames[4] + "_X", -1);
		int aY = activity.prefs.getInt(
				NesView.keyNames[4] + "_Y", -1);
		RectF aRect;
		if ((aX != -1) && (aY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[4]))) {
			aRect = new RectF(aX - NesView.touchRadius, aY
					- NesView.touchRadius, aX + NesView.touchRadius, aY
					+ NesView.touchRadius);
			canvas.drawRoundRect(aRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("A", -30 + aX, aY, textPaint);
		}
		int bX = activity.prefs.getInt(
				NesView.keyNames[5] + "_X", -1);
		int bY = activity.prefs.getInt(
				NesView.keyNames[5] + "_Y", -1);
		RectF bRect;
		if ((bX != -1) && (bY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[5]))) {
			bRect = new RectF(bX - NesView.touchRadius, bY
					- NesView.touchRadius, bX + NesView.touchRadius, bY
					+ NesView.touchRadius);
			canvas.drawRoundRect(bRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("B", -30 + bX, bY, textPaint);
		}
		int selectX = activity.prefs.getInt(
				NesView.keyNames[6] + "_X", -1);
		int selectY = activity.prefs.getInt(
				NesView.keyNames[6] + "_Y", -1);
		RectF selectRect;
		if ((selectX != -1) && (selectY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[6]))) {
			selectRect = new RectF(selectX - NesView.touchRadius, selectY
					- NesView.touchRadius, selectX + NesView.touchRadius, selectY
					+ NesView.touchRadius);
			canvas.drawRoundRect(selectRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("选择", -30 + selectX, selectY, textPaint);
		}
		int startX = activity.prefs.getInt(
				NesView.keyNames[7] + "_X", -1);
		int startY = activity.prefs.getInt(
				NesView.keyNames[7] + "_Y", -1);
		RectF startRect;
		if ((startX != -1) && (startY != -1)
				&& (!activity.keyName.equals(NesView.keyNames[7]))) {
			startRect = new RectF(startX - NesView.touchRadius, startY
					- NesView.touchRadius, startX + NesView.touchRadius, startY
					+ NesView.touchRadius);
			canvas.drawRoundRect(startRect, 5.0F, 5.0F, boxPaint);
			canvas.drawText("开始", -30 + startX, startY, textPaint);
		}
		// Optional keys from index 8 on use squares sized by diagonalTouchRadius, with labels from
		// keypadNameResIds at the same index, so that array must cover every keyNames index.
		for (int keyIndex = 8; keyIndex < NesView.keyNames.length; keyIndex++) {
			int keyX = activity.prefs.getInt(
					NesView.keyNames[keyIndex] + "_X", -1);
			int keyY = activity.prefs.getInt(
					NesView.keyNames[keyIndex] + "_Y", -1);
			if ((keyX != -1) && (keyY != -1)
					&& (!activity.keyName.equals(NesView.keyNames[keyIndex]))) {
				RectF keyRect = new RectF(keyX
						- NesView.diagonalTouchRadius, keyY
						- NesView.diagonalTouchRadius, keyX
						+ NesView.diagonalTouchRadius, keyY
						+ NesView.diagonalTouchRadius);
				canvas.drawRoundRect(keyRect, 5.0F, 5.0F, boxPaint);
				canvas.drawText(activity.getString(NesView.keypadNameResIds[keyIndex]), keyX - 30, keyY, textPaint);
			}
		}
		// The help lines sit at y 20, 50, 80 and 120 from the left edge and disappear while a
		// touch is in progress, so they don't cover the box being placed.
		if (!activity.touching) {
			// boxPaint is reused for the text only after every box is drawn, so switching it to
			// red here changes none of the boxes.
			boxPaint.setTextSize(18.0F);
			boxPaint.setColor(Color.RED);
			canvas.drawText("按任意键以绑定游戏功能键", 0.0F, 20.0F,
					boxPaint);
			canvas.drawText("触摸屏幕以绑定位置", 0.0F, 50.0F, boxPaint);
			canvas.drawText("按菜单键取消当前绑定", 0.0F, 80.0F, boxPaint);
			canvas
					.drawText("注意:快速保存和快速读取不能绑定到屏幕！", 0.0F, 120.0F,
							boxPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the event, so Android keeps sending the rest of the gesture
		// (moves and the release) to this view and on to handleTouch.
		this.activity.handleTouch(event);
		return true;
	}

	KeyBindingOverlayView(KeyBindingActivity bindingActivity,
			Context context) {
		super(context);
		activity = bindingActivity;
	}
}
