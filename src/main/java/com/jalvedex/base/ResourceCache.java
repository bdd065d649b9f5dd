/*
 * Caches Android resource ids of one type by name, asking Resources.getIdentifier in
 * ResourceHelper.packageName on a miss.
 */
package com.jalvedex.base;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;

import java.util.HashMap;

final class ResourceCache {

  HashMap cache = new HashMap();
  String type;

  public ResourceCache(String type) {
    this.type = type;
  }

  public int getId(String name) {
    return lookupId(name, true);
  }

  public int lookupId(String name, boolean isInternal) {
    // Internal names get a prefix, so getId("icon") looks up "ppy_icon".
    if (isInternal)
      name = "ppy_" + name;
    Integer id = (Integer) cache.get(name);
    if (id == null) {
      id = PapayaApp.getApplication().getResources().getIdentifier(name, type,
          ResourceHelper.packageName);
      // An id of 0 means not found; it is logged and still cached, so later lookups return 0
      // without asking again.
      if (id.intValue() == 0)
        Logger.error("id of %s for %s is 0", type, name);
      cache.put(name, id);
    }
    return id.intValue();
  }
}
