/*
 * Data holder: rectangle edges, a position, text and a callback name.
 */
package com.jalvedex.view;

public final class UploadSpec {
	int left, top, right, bottom;
	public int position;
	String text, callback;
}
