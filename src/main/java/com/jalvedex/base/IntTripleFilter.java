/*
 * Test on a type, id and value; TabBadgeCounter drops a filter once it returns true.
 */
package com.jalvedex.base;

public interface IntTripleFilter {
  public boolean accept(int type, int id, int value);
}
