package com.jalvedex.checkin;

import static org.junit.Assert.assertEquals;

import com.jalvedex.service.KeyResolver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInAppRegistryTest {

   /** The priority each host app sends for its check-in plugin: its own entry, the later duplicate, or its group's. */
   @Test
   public void pluginPriorityComesFromTheTableOrTheGroup() {
      KeyResolver keys = new KeyResolver();
      // A package with its own entry gets that entry's value, not its group's.
      assertEquals(-1974, keys.priorityOf("CheckInCNNes/com.ggnes.nekketsusoccerleague"));
      assertEquals(-1989, keys.priorityOf("CheckInCNNes/com.ggnes.rivercityransomjp"));
      assertEquals(33, keys.priorityOf("CheckInCN/com.jalvedex.pie"));
      // Unknown packages take their group's value, which differs from group to group.
      assertEquals(133, keys.priorityOf("CheckInCNAD/com.example.other"));
      assertEquals(-1967, keys.priorityOf("CheckInCNNes/com.example.other"));
      // A bare group name with no package still has a value.
      assertEquals(-4467, keys.priorityOf("CheckInXX"));
      // A name outside every group gets 0.
      assertEquals(0, keys.priorityOf("Other/com.example.other"));
      // The action is "com.jalvedex.service." plus the part before "/".
      assertEquals("com.jalvedex.service.CheckInCNNes", keys.actionFor("CheckInCNNes/com.example.other"));
   }
}
