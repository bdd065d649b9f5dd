/*
 * Holds badge text per tab id, fills it from server command 322, and exposes it as an
 * ObservableModel. The constructor registers for that command, so PapayaApp.socialService must be
 * set before an instance is created.
 */
package com.jalvedex.base;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.ObservableModel;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

import java.util.HashMap;
import java.util.Vector;

public class TabBadgeValues extends ObservableModel implements ServerDataListener, VectorConsumer {

  private HashMap values = new HashMap();

  public TabBadgeValues() {
    PapayaApp.socialService.registerCommands(this, new Integer[]{322});
  }

  public String getValue(String key, String defaultValue) {
    String value = (String) values.get(key);
    if (value == null)
      return defaultValue;
    else
      return value;
  }

  @Override
  public void accept(Vector params) {
    int cmd = StringUtils.intAt(params, 0);

    if (cmd == 322) {
      // Params after the command alternate tab id and value: [322, "a", "3", "b", "1"] stores a=3
      // and b=1, then notifies observers once.
      for (int i = 1; i < params.size(); i += 2) {
        String tabId = (String) params.get(i);
        String num = (String) params.get(i + 1);
        values.put(tabId, num);
      }
      notifyChanged();
    } else {
      Logger.error("unknown cmd for TabBadgeValues: " + cmd);
    }
  }

  /**
   * Stores the value without notifying observers.
   */
  public void putValue(String key, String value) {
    values.put(key, value);
  }

}
