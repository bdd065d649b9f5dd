/*
 * Every message this handler gets throws, and that is how RegistrationDialog.showBlocking leaves
 * its nested Looper.loop after dismissWithResult posts a message.
 */
package com.jalvedex.view.registration;

import android.os.Handler;
import android.os.Message;

class MessageLoopHandler extends Handler {
    final RegistrationDialog dialog;

    MessageLoopHandler(RegistrationDialog registrationDialog) {
        this.dialog = registrationDialog;
    }

    @Override
    public void handleMessage(Message message) {
        throw new RuntimeException();
    }
}
