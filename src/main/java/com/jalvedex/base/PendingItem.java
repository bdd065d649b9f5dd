package com.jalvedex.base;

/**
 * Pair of ints; TabBadgeCounter uses x as the type and y as the id.
 */
final class PendingItem {
  int x, y;

  PendingItem(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
