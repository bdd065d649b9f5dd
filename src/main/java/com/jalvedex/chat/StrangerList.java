package com.jalvedex.chat;

/**
 * Contacts that are not friends (user id 0).
 */
public class StrangerList extends CardCollection {
}
