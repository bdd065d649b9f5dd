package com.jalvedex.chat;

/**
 * The chat history: the conversations that had messages, in the order they started.
 */
public class CardList extends CardCollection {
}
