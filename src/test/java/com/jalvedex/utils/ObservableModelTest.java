package com.jalvedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ObservableModelTest {

   /** Listeners hear every change until they answer true; a removed listener hears nothing. */
   @Test
   public void notifyChangedDropsListenersThatAnswerTrue() {
      ObservableModel model = new ObservableModel();
      List<String> heard = new ArrayList<>();
      ChangeListener staying = event -> {
         assertSame(model, event);
         heard.add("staying");
         return false;
      };
      // List.add returns true, so this listener is dropped after the first change.
      ChangeListener once = event -> heard.add("once");
      ChangeListener removed = event -> heard.add("removed");
      model.addListener(staying);
      model.addListener(once);
      model.addListener(removed);
      // The listener is removed before any change, so it is never heard.
      model.removeListener(removed);

      model.notifyChanged();
      model.notifyChanged();

      // Listeners are called in the order they were added. The second change reaches only the
      // listener that answered false.
      assertEquals(List.of("staying", "once", "staying"), heard);
   }

   /** The list holds its entries weakly and removes by identity, not by equals. */
   @Test
   public void observerListRemovesByIdentity() {
      // The two locals keep both strings strongly reachable, so the weak entries cannot be cleared
      // mid-test.
      ObserverList<String> list = new ObserverList<>();
      // Here new String makes two equal but distinct objects. Removal by equals would take the
      // first one instead.
      String first = new String("same");
      String second = new String("same");
      list.add(first);
      list.add(second);
      list.remove(second);
      assertEquals(1, list.size());
      assertSame(first, list.get(0));
      assertFalse(list.contains(second));
   }
}
