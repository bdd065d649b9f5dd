/*
 * Click handler that opens a two-item chooser, camera or pictures, on the input bar's context; a
 * tap on either row is handled by PhotoSourceClickListener, which is given this listener.
 */
package com.jalvedex.view;

import android.view.View;

import com.jalvedex.PapayaApp;

final class CameraPickClickListener implements View.OnClickListener {
    final MixedInputDialog inputBar;

    CameraPickClickListener(MixedInputDialog inputBar) {
        this.inputBar = inputBar;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        new CustomDialog.Builder(this.inputBar.getContext()).setItems(new CharSequence[]{PapayaApp.getStringByName("web_hp_camera"), PapayaApp.getStringByName("web_hp_pictures")}, new PhotoSourceClickListener(this)).show();
    }
}
