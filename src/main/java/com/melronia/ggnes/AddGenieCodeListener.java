/*
 * Dialog button handler that takes the text typed into the dialog's edit field and adds it to the
 * activity's genie code list, then refreshes and saves that list.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ggnes.nekketsusoccerleague.R;

class AddGenieCodeListener implements DialogInterface.OnClickListener {
	final GameGenieActivity activity;
	final View rootView;
	AddGenieCodeListener(GameGenieActivity activity,View rootView) { this.activity=activity; this.rootView=rootView; }
	public void onClick(DialogInterface dialog,int id) {
		final EditText editText=(EditText)rootView.findViewById(R.id.genie_edit);
		final String code=editText.getText().toString();
		// Only the length is checked, so "abcdef" is stored as "ABCDEF", while empty or
		// 7-character input shows the error toast.
		if (code.length()==6 || code.length()==8) {
			activity.genieCodes.add(code.toUpperCase());
			activity.refreshList();
			activity.saveGenies();
			// The field is cleared only on success, so rejected text stays in place.
			editText.setText("");
		}
		else Toast.makeText(activity,R.string.add_error,Toast.LENGTH_LONG).show();
	}
}
