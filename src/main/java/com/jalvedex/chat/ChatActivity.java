package com.jalvedex.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.ChangeEvent;
import com.jalvedex.utils.ChangeListener;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.ObservableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen. With the int extra "active" it shows that conversation of the chat history and
 * sends what is typed; without it, it lists the conversations, and a tap opens one.
 */
public class ChatActivity extends Activity implements ChangeListener, Runnable, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private CardList history;
	private Card card;
	private ObservableModel model;
	private ArrayAdapter adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBridge.registerActivity(this);
		setContentView(ResourceHelper.getLayoutId("chat"));
		history = PapayaApp.getRmsStore().getHistory();
		// -1 shows the conversation list instead of a single conversation.
		int active = getIntent().getIntExtra("active", -1);
		ListView list = (ListView) findViewById(ResourceHelper.getViewId("list"));
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		input = (EditText) findViewById(ResourceHelper.getViewId("input"));
		View send = findViewById(ResourceHelper.getViewId("send"));
		if (active >= 0) {
			// active is an index into the chat history.
			card = history.get(active);
			setTitle(card.getName());
			send.setOnClickListener(this);
			model = card;
		} else {
			input.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			list.setOnItemClickListener(this);
			model = history;
		}
		// The activity listens to whichever model it shows, and onDestroy() removes that listener.
		model.addListener(this);
		// The first fill runs directly, since onCreate is already on the UI thread.
		run();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppBridge.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppBridge.onActivityPaused(this);
	}

	@Override
	protected void onDestroy() {
		model.removeListener(this);
		super.onDestroy();
		AppBridge.onActivityDestroyed(this);
	}

	/**
	 * The model may change on the network thread; the list is filled again on the UI thread.
	 */
	@Override
	public boolean onChange(ChangeEvent event) {
		DensityUtils.runOnUiThread(this);
		return false;
	}

	@Override
	public void run() {
		// In list mode the history's items are shown directly.
		List items = card != null ? card.getMessages() : history.items;
		adapter.clear();
		// The copy lets the model change on another thread while the adapter is being filled.
		for (Object item : new ArrayList(items)) {
			adapter.add(item);
		}
	}

	@Override
	public void onClick(View view) {
		String text = input.getText().toString();
		// Empty text is not sent.
		if (text.length() > 0) {
			PapayaApp.getRmsStore().sendText(card, text);
			input.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// If the card has left the history, indexOfItem() gives -1, and the new screen opens as a
		// list.
		startActivity(new Intent(this, ChatActivity.class).putExtra("active",
				history.indexOfItem((Card) adapter.getItem(position))));
	}
}
