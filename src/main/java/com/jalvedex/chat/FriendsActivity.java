package com.jalvedex.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.ChangeEvent;
import com.jalvedex.utils.ChangeListener;
import com.jalvedex.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Lists the friends; a tap opens the chat with that friend.
 */
public class FriendsActivity extends Activity implements ChangeListener, Runnable,
		AdapterView.OnItemClickListener {
	private FriendList friends;
	private ArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBridge.registerActivity(this);
		setContentView(ResourceHelper.getLayoutId("friends"));
		ListView list = (ListView) findViewById(ResourceHelper.getViewId("list"));
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		friends = PapayaApp.getRmsStore().getFriends();
		PapayaApp.getRmsStore().addListener(this);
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
		PapayaApp.getRmsStore().removeListener(this);
		super.onDestroy();
		AppBridge.onActivityDestroyed(this);
	}

	/**
	 * The friends may change on the network thread; the list is filled again on the UI thread. The
	 * store is listened to, since every server update of the friends notifies it (the friend list
	 * itself is not notified for all of them, e.g. command 80).
	 */
	@Override
	public boolean onChange(ChangeEvent event) {
		DensityUtils.runOnUiThread(this);
		return false;
	}

	@Override
	public void run() {
		adapter.clear();
		for (Object friend : new ArrayList(friends.items)) {
			adapter.add(friend);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PapayaApp.getRmsStore().openChat(((ContactCard) adapter.getItem(position)).getUserId());
	}
}
