package com.jalvedex.view;

public interface OnSizeChangedListener {
    /**
     * Reports a view's new and previous size.
     */
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
}
