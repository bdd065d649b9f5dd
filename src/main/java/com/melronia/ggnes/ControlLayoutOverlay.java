/*
 * Draws translucent rounded boxes with text labels where GamePlayer's saved control positions lie,
 * so the layout can be seen over the game. Each position is read from player.prefs under the key
 * name plus "_X" or "_Y", defaulting to -1. Each pair is written into player.keyX and player.keyY
 * before use, so after a draw those fields hold the last key drawn.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class ControlLayoutOverlay extends View {
	/**
	 * Supplies the preferences holding the saved positions, the keyX/keyY fields used as scratch
	 * during drawing, and getString for label resources.
	 */
	final GamePlayer player;

	@Override
	public void onDraw(Canvas canvas) {
		Paint boxPaint = new Paint();
		boxPaint.setAntiAlias(true);
		// Alpha 100 out of 255 leaves the boxes partly see-through, so the game stays visible
		// beneath them.
		boxPaint.setColor(-9079435);
		boxPaint.setAlpha(100);
		Paint textPaint = new Paint();
		textPaint.setTextSize(18.0F);
		textPaint.setColor(Color.WHITE);
		// The first eight keys are drawn without a -1 check, so an unsaved position still gets a
		// box, centred at (-1, -1).
		player.keyX = player.prefs.getInt(NesView.keyNames[0] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[0] + "_Y", -1);
		// Square of side twice touchRadius centred on the key; with centre (100, 200) and
		// touchRadius 40 it spans (60, 160) to (140, 240).
		RectF upRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(upRect, 5.0F, 5.0F, boxPaint);
		// The label starts 30 pixels left of the centre, with its baseline on the key's y.
		canvas.drawText("上", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[1] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[1] + "_Y", -1);
		RectF downRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(downRect, 5.0F, 5.0F, boxPaint);
		canvas.drawText("下", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[2] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[2] + "_Y", -1);
		// The left and right boxes use sideTouchRadius horizontally but touchRadius vertically, so
		// their width can differ from their height.
		RectF leftRect = new RectF(player.keyX
				- NesView.sideTouchRadius, player.keyY
				- NesView.touchRadius, player.keyX
				+ NesView.sideTouchRadius, player.keyY + NesView.touchRadius);
		canvas.drawRoundRect(leftRect, 5.0F, 5.0F, boxPaint);
		canvas.drawText("左", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[3] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[3] + "_Y", -1);
		RectF rightRect = new RectF(player.keyX
				- NesView.sideTouchRadius, player.keyY
				- NesView.touchRadius, player.keyX
				+ NesView.sideTouchRadius, player.keyY + NesView.touchRadius);
		canvas.drawRoundRect(rightRect, 5.0F, 5.0F, boxPaint);
		canvas.drawText("右", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[4] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[4] + "_Y", -1);
		RectF aRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(aRect, 5.0F, 5.0F, boxPaint);
		canvas.drawText("A", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[5] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[5] + "_Y", -1);
		RectF bRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(bRect, 5.0F, 5.0F, boxPaint);
		canvas.drawText("B", player.keyX - 30, player.keyY,
				textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[6] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[6] + "_Y", -1);
		RectF selectRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(selectRect, 5.0F, 5.0F, boxPaint);
		canvas
				.drawText("选择", player.keyX - 30, player.keyY,
						textPaint);
		player.keyX = player.prefs.getInt(NesView.keyNames[7] + "_X", -1);
		player.keyY = player.prefs.getInt(NesView.keyNames[7] + "_Y", -1);
		RectF startRect = new RectF(player.keyX - NesView.touchRadius,
				player.keyY - NesView.touchRadius, player.keyX
						+ NesView.touchRadius, player.keyY
						+ NesView.touchRadius);
		canvas.drawRoundRect(startRect, 5.0F, 5.0F, boxPaint);
		canvas
				.drawText("开始", player.keyX - 30, player.keyY,
						textPaint);
		// Keys from index 8 on are optional: each is drawn only when both coordinates were saved,
		// as a square sized by diagonalTouchRadius. Its label comes from keypadNameResIds at the
		// same index, so that array must be at least as long as keyNames.
		int i = 8;
		while (i < NesView.keyNames.length) {
			player.keyX = player.prefs.getInt(NesView.keyNames[i] + "_X", -1);
			player.keyY = player.prefs.getInt(NesView.keyNames[i] + "_Y", -1);
			if ((player.keyX != -1) && (player.keyY != -1)) {
				RectF extraRect = new RectF(player.keyX
						- NesView.diagonalTouchRadius, player.keyY
						- NesView.diagonalTouchRadius, player.keyX
						+ NesView.diagonalTouchRadius, player.keyY
						+ NesView.diagonalTouchRadius);
				canvas.drawRoundRect(extraRect, 5.0F, 5.0F, boxPaint);
				canvas.drawText(
						player.getString(NesView.keypadNameResIds[i]),
						player.keyX - 30, player.keyY, textPaint);
			}
			i++;
		}
		textPaint.setColor(Color.WHITE);
	}

	ControlLayoutOverlay(GamePlayer gamePlayer, Context context) {
		super(context);
		player = gamePlayer;
	}
}
