/*
 * Declares two methods: setActive, which takes a flag, and attachTo, which takes a ViewGroup.
 */
package com.jalvedex.view;

import android.view.ViewGroup;

public interface VisibilityListener {
	void setActive(boolean isActive);

	void attachTo(ViewGroup relativeLayout, boolean isActivity);
}
