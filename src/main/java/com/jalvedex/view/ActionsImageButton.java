package com.jalvedex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * An image button that offers its action items in a list when pressed.
 */
public class ActionsImageButton extends ImageButton implements View.OnClickListener, DialogInterface.OnClickListener {
	private ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
	private OnActionsButtonListener listener;

	public ActionsImageButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void addAction(ActionItem item) {
		actions.add(item);
	}

	public void setOnActionsButtonListener(OnActionsButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The list is built on each click, so actions added later appear the next time. With no
		// actions, the dialog shows an empty list.
		CharSequence[] texts = new CharSequence[actions.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = actions.get(i).text;
		new CustomDialog.Builder(getContext()).setItems(texts, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is used directly as an index into actions, which matches the order in which texts
		// was built.
		if (listener != null)
			listener.onActionClick(this, actions.get(which));
	}
}
