package com.jalvedex.web;

import android.view.View;

import com.jalvedex.utils.Logger;

import java.lang.reflect.Method;

/**
 * Native view properties as pages read and write them: "text" calls setText/getText and so on.
 */
final class JSONUtils {
	private JSONUtils() {
	}

	/** "[x, y, w, h]" of the view in its parent. */
	static String frameOf(View view) {
		// Pixels, relative to the parent.
		return "[" + view.getLeft() + ", " + view.getTop() + ", " + view.getWidth() + ", " + view.getHeight() + "]";
	}

	private static String accessor(String prefix, String property) {
		// "text" gives "setText"; the property must not be empty.
		return prefix + Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	/** Sets an int color property (e.g. "backgroundColor") from 0xRRGGBB and an alpha of 0-255. */
	static void setColor(View view, String property, int rgb, int alpha) {
		try {
			// rgb 0xFF0000 with alpha 128 gives 0x80FF0000; the top byte of rgb is dropped. Errors
			// are logged, not thrown.
			view.getClass().getMethod(accessor("set", property), int.class).invoke(view, (alpha << 24) | (rgb & 0xFFFFFF));
		} catch (Exception e) {
			Logger.warn(e, "cannot set color %s", property);
		}
	}

	/** Sets a text property (setX(CharSequence) or setX(String)). */
	static void setProperty(View view, String property, String value, WebViewController controller) {
		String name = accessor("set", property);
		try {
			Method m;
			try {
				// CharSequence first (as TextView.setText takes), then String; getMethod finds
				// public methods with these exact types only.
				m = view.getClass().getMethod(name, CharSequence.class);
			} catch (NoSuchMethodException e) {
				m = view.getClass().getMethod(name, String.class);
			}
			m.invoke(view, value);
		} catch (Exception e) {
			Logger.warn(e, "cannot set %s", property);
		}
	}

	static String getProperty(View view, String property) {
		try {
			// A null result becomes "null"; a missing or failing getter gives "undefined".
			return String.valueOf(view.getClass().getMethod(accessor("get", property)).invoke(view));
		} catch (Exception e) {
			return "undefined";
		}
	}
}
