package com.jalvedex.web;

import android.view.View;

import com.jalvedex.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The native views a page created, by type number and view id. They hide while their page is
 * hidden and come back when it shows again.
 */
public class ViewRegistry {
	private final HashMap views = new HashMap();
	private final List hiddenViews = new ArrayList();

	private static String keyOf(int type, String id) {
		// "6" and "map" give "6:map". An int never holds ':', so the first ':' splits type from
		// id.
		return type + ":" + id;
	}

	public void addView(int type, String id, Object view) {
		views.put(keyOf(type, id), view);
	}

	public Object findView(int type, String id) {
		return views.get(keyOf(type, id));
	}

	public void removeView(int type, String id) {
		views.remove(keyOf(type, id));
	}

	/** Forgets every entry with one of the view ids, of any type. */
	public void removeViews(Collection ids) {
		Iterator it = views.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Everything after the first ':' is the id, so ids that contain ':' still match.
			if (ids.contains(key.substring(key.indexOf(':') + 1)))
				it.remove();
		}
	}

	/** Takes every view off the screen and forgets it. */
	public void clear() {
		for (Object view : views.values()) {
			if (view instanceof View)
				DensityUtils.removeFromParent((View) view);
		}
		views.clear();
		hiddenViews.clear();
	}

	public void updateVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			// Only views this class hid come back; views the page hid itself stay hidden.
			for (Object view : hiddenViews)
				((View) view).setVisibility(View.VISIBLE);
			hiddenViews.clear();
		} else {
			for (Object view : views.values()) {
				// Only views visible now are hidden and remembered.
				if (view instanceof View && ((View) view).getVisibility() == View.VISIBLE) {
					((View) view).setVisibility(visibility);
					hiddenViews.add(view);
				}
			}
		}
	}
}
