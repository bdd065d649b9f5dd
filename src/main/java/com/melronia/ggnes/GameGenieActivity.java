package com.melronia.ggnes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ggnes.nekketsusoccerleague.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Codes are stored per game as a serialized Vector of Strings in the file "<game>genie". A leading
 * "-" marks a code as disabled.
 */
public class GameGenieActivity extends ListActivity {
	Vector genieCodes;
	private String gameName;
	
	final void refreshList() {
		String codes[];
		// The placeholder row is never checked, and clicks on it are ignored because its position
		// is not below genieCodes.size().
		if(genieCodes.size() == 0)
			codes = new String[] { "空" };
		else
			codes = (String[]) genieCodes.toArray(new String[genieCodes.size()]);
		setListAdapter(new CodeListAdapter(this, this,android.R.layout.simple_list_item_multiple_choice,codes, codes));
		final ListView listView = getListView();
		for(int i = 0; i < codes.length; i++) {
			listView.setItemChecked(i, (!codes[i].startsWith("-")&&!codes[i].equals("空")));
		}
	}
	
	final void saveGenies() {
		try {
			// MODE_PRIVATE: the whole file is overwritten on each save.
			FileOutputStream fos = openFileOutput(gameName + "genie", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(genieCodes);
			oos.close();
			fos.close();
		}
		catch (Exception e) {
			// A failed write also empties the in-memory list.
			genieCodes = new Vector();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		gameName = intent.getStringExtra("game");
		try {
			// A missing or unreadable file starts an empty list. A null game name gives the file
			// name "nullgenie".
			FileInputStream fis = openFileInput(gameName + "genie");
			ObjectInputStream ois = new ObjectInputStream(fis);
			genieCodes = (Vector) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (Exception e) {
			genieCodes = new Vector();
		}
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		refreshList();
	}
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		View view;
		switch (id) {
		case 0:
			view = (LayoutInflater.from(this).inflate(R.layout.add_genie_dialog, null));
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.add_genie).setView(view)
					.setPositiveButton(R.string.ok, new AddGenieCodeListener(this, view))
					.setNegativeButton(R.string.cancel, new GenieNoopListener(this)).create();
			break;
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gamegenie_menu, menu);
		return true;
	}
	@Override
	public void onDestroy() {
		// GamePlayer reloads codes for request code 0 without checking this value.
		setResult(RESULT_OK);
		super.onDestroy();
	}
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

		if (position < 0 || position >= genieCodes.size())
			return;
		final String code = (String) genieCodes.get(position);
		// Toggles one leading "-", for example "ABCD" becomes "-ABCD" and back again.
		genieCodes.set(position, code.startsWith("-") ? code.substring(1) : "-" + code);
		saveGenies();
		refreshList();
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		case R.id.add:
			showDialog(0);
			return true;

		case R.id.delete:
			// This is the focused row, not the checked rows. It is -1 when nothing is selected,
			// which leads to the error toast.
			final int index = getSelectedItemPosition();

			if ((index >= 0) && (index < genieCodes.size())) {
				genieCodes.remove(index);
				saveGenies();
				refreshList();
			} else
				Toast.makeText(this, R.string.delete_error, Toast.LENGTH_LONG).show();

			return true;

		default:
			return false;
		}
	}
}
