/*
 * List-dialog handler: the clicked index picks a path from RomManager.romPaths, which is stored in
 * the static romFileName before the owner starts the game or key setup.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;

class RomSelectListener implements DialogInterface.OnClickListener {
    final RomChooserClickListener host;
    RomSelectListener(RomChooserClickListener chooser) { host=chooser; }
        @Override
        public void onClick(DialogInterface dialog,int which) {
            RomManager.romFileName = RomManager.romPaths[which];
            host.owner.startGameOrKeySetup();
    }

}
