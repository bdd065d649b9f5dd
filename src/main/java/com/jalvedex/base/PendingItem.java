package com.jalvedex.base;

/**
 * Key of one count in TabBadgeCounter: its type and id.
 */
final class PendingItem {
  int type, id;

  PendingItem(int type, int id) {
    this.type = type;
    this.id = id;
  }
}
