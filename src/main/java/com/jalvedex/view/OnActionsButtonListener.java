package com.jalvedex.view;

public interface OnActionsButtonListener {
    /**
     * Notified when an action item of an actions button is clicked.
     */
    void onActionClick(ActionsImageButton actionsImageButton, ActionItem actionItem);
}
