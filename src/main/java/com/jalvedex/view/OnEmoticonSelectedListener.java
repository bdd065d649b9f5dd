package com.jalvedex.view;

public interface OnEmoticonSelectedListener {
    /**
     * Reports the emoticon picked from a panel and its position.
     */
    void onEmoticonSelected(EmoticonPanelView emoticonPanelView, int position, String emoticon);
}
