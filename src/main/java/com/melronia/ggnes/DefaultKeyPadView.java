/*
 * Custom view for the key-layout screen. Each draw reads the eight saved button centres from the
 * pad's preferences and paints a green rounded box with a white label for each. It then adds an
 * orange Play box and instruction lines. Every touch goes to the pad's handleTouch, and returning
 * true keeps the view receiving the rest of each gesture. The preferences are the only source of
 * positions here, so new positions show up only on the next draw. Drawing overwrites pad.buttonX
 * and pad.buttonY and leaves them at the Start key's position.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ggnes.nekketsusoccerleague.R;

///////////////////////////////////////////////////////////////////////////////////////////////
class DefaultKeyPadView extends View {
	
///////////////////////////////////////////////////////////////////////////////////////////////
DefaultKeyPadView(DefaultKeyPad pad,Context context) { super(context); this.pad=pad; }
/**
 * The owning screen: it supplies the preferences, the strings, the buttonX/buttonY fields used as
 * scratch here, and the touch handler.
 */
final DefaultKeyPad pad;

///////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void onDraw(Canvas c) {
	// Fill paint for the boxes; anti-aliasing smooths the 5-pixel rounded corners.
	final Paint paint=new Paint(); paint.setAntiAlias(true);

	// buttons
	paint.setColor(0xFF8FB73A);
	// Label paint at 18 px, used for the button names, the Play label and the smaller instruction
	// lines.
	final Paint text=new Paint(); text.setTextSize(18); text.setColor(0xFFFFFFFF);	
	// Key indices are drawn as 0 Up, 1 Down, 2 Left, 3 Right, 4 A, 5 B, 6 Select, 7 Start. A key
	// with no saved position reads -1 and is drawn around (-1,-1), mostly off screen. A box spans
	// touchRadius on each side of its centre.
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[0]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[0]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	// The label starts 30 px left of the centre with its baseline on the centre line, so it sits
	// in the upper half of the box.
	c.drawText(pad.getString(R.string.keypadNames_Up),pad.buttonX-30,pad.buttonY,text);
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[1]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[1]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_Down),pad.buttonX-30,pad.buttonY,text);
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[2]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[2]+"_Y",-1);
	// Left and Right use sideTouchRadius for their half-width but touchRadius for their
	// half-height, so their width can differ from the other boxes.
	c.drawRoundRect(new RectF(pad.buttonX-NesView.sideTouchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.sideTouchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_Left),pad.buttonX-30,pad.buttonY,text);
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[3]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[3]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.sideTouchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.sideTouchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_Right),pad.buttonX-30,pad.buttonY,text);
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[4]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[4]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_A),pad.buttonX-30,pad.buttonY,text);
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[5]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[5]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_B),pad.buttonX-30,pad.buttonY,text);	
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[6]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[6]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_Select),pad.buttonX-30,pad.buttonY,text);	
	pad.buttonX=pad.prefs.getInt(NesView.keyNames[7]+"_X",-1);
	pad.buttonY=pad.prefs.getInt(NesView.keyNames[7]+"_Y",-1);
	c.drawRoundRect(new RectF(pad.buttonX-NesView.touchRadius,pad.buttonY-NesView.touchRadius,pad.buttonX+NesView.touchRadius,pad.buttonY+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.keypadNames_Start),pad.buttonX-30,pad.buttonY,text);
	
	// play button
	paint.setColor(0xFFEDA442);
	// RomManager.screenHeight serves as the horizontal extent and screenWidth as the vertical one.
	// With 800 and 480, the box spans x 560..640 and is centred at y 240.
	c.drawRoundRect(new RectF(RomManager.screenHeight*3/4-40,RomManager.screenWidth/2-NesView.touchRadius,RomManager.screenHeight*3/4+40,RomManager.screenWidth/2+NesView.touchRadius), 5, 5, paint);
	c.drawText(pad.getString(R.string.defaultKeyPad_Play),RomManager.screenHeight*3/4-30,RomManager.screenWidth/2,text);
	
	// message text
	text.setColor(0xFFFFFFFF);
	// When screenHeight is at least 800, two 26 px lines go at baselines 28 and 56. Smaller
	// screens keep 18 px and get three lines at 23, 46 and 69. All lines start at x 1.
	if (RomManager.screenHeight>=800) {  text.setTextSize(26);
	                          c.drawText(pad.getString(R.string.defaultKeyPad_message_1),1,28,text);
	                          c.drawText(pad.getString(R.string.defaultKeyPad_message_2),1,56,text); }
	else                      { c.drawText(pad.getString(R.string.defaultKeyPad_message_3),1,23,text);
	                          c.drawText(pad.getString(R.string.defaultKeyPad_message_4),1,46,text);
	                          c.drawText(pad.getString(R.string.defaultKeyPad_message_5),1,69,text); }
}

///////////////////////////////////////////////////////////////////////////////////////////////
@Override public boolean onTouchEvent(MotionEvent evt) { pad.handleTouch(evt); return true; }

///////////////////////////////////////////////////////////////////////////////////////////////
}
