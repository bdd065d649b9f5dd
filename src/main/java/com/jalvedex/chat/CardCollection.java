package com.jalvedex.chat;

import com.jalvedex.utils.ObservableModel;

import java.util.Vector;

/**
 * An ordered list of cards, each at most once, that tells its listeners when it changed.
 */
public class CardCollection extends ObservableModel {
	final Vector items = new Vector();

	public int count() {
		return items.size();
	}

	public Card get(int index) {
		return (Card) items.get(index);
	}

	/**
	 * A card already in the list keeps its place.
	 */
	public void addItem(Card card) {
		// Card does not override equals, so duplicates are checked by identity. Two cards with the
		// same id can both be listed.
		if (!items.contains(card)) {
			items.add(card);
		}
	}

	public void removeItem(Object card) {
		// Takes Object so that a null from a failed lookup removes nothing.
		items.remove(card);
	}

	public int indexOfItem(Card card) {
		return items.indexOf(card);
	}

	public void clearAll() {
		items.clear();
	}

	/**
	 * The first card with this id; null when there is none.
	 */
	public Card findById(int id) {
		for (int i = 0; i < items.size(); i++) {
			Card card = get(i);
			if (card.id == id) {
				return card;
			}
		}
		return null;
	}

	public void setAllStates(int state) {
		for (int i = 0; i < items.size(); i++) {
			get(i).setState(state);
		}
	}
}
