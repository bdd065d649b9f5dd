package com.melronia.ggnes;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side support: Robolectric's ActivityThread has no system context to start the child activities of an
 * ActivityGroup, so the tabs' children are built with Robolectric's ActivityController instead, with the group as
 * their parent. Registered for every test and the start in robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
   @RealObject
   private LocalActivityManager real;
   /**
    * The map is keyed by tab id. It is a LinkedHashMap so that dispatchDestroy tears children down
    * in the order they were first started.
    */
   private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
   private String currentId;

   @Implementation
   protected Window startActivity(String id, Intent intent) {
      ActivityController<? extends Activity> child = children.get(id);
      if (child == null) {
         try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                  intent.getComponent().getClassName());
            child = Robolectric.buildActivity(type, intent);
         } catch (ClassNotFoundException e) {
            // A component whose class is not on the test classpath makes the start fail here.
            throw new IllegalArgumentException(e);
         }
         // The parent is set before create(), so the child's getParent() is already the group in
         // its onCreate.
         Shadows.shadowOf(child.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
         children.put(id, child.create().start().postCreate(null).resume());
      } else {
         // Starting an id that is already running keeps the same child. Only the new intent is
         // delivered; the child is not created again.
         child.newIntent(intent);
      }
      currentId = id;
      Object parent = ReflectionHelpers.getField(real, "mParent");
      if (parent instanceof ActivityGroup) { // Robolectric's ActivityGroup shadow answers getCurrentActivity itself
         ((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(child.get());
      }
      return child.get().getWindow();
   }

   @Implementation
   protected Activity getActivity(String id) {
      ActivityController<? extends Activity> child = children.get(id);
      return child == null ? null : child.get();
   }

   @Implementation
   protected Activity getCurrentActivity() {
      // This is null before the first startActivity, because currentId is still null and no child
      // is kept under that key.
      return getActivity(currentId);
   }

   @Implementation
   protected String getCurrentId() {
      return currentId;
   }

   /**
    * Resume, pause and stop of the group are not passed on. Children stay resumed until
    * dispatchDestroy.
    */
   @Implementation
   protected void dispatchResume() {
   }

   @Implementation
   protected void dispatchPause(boolean finishing) {
   }

   @Implementation
   protected void dispatchStop() {
   }

   @Implementation
   protected void dispatchDestroy(boolean finishing) {
      // Children are taken from resumed to destroyed and the map is emptied, so a later
      // startActivity builds them anew.
      for (ActivityController<? extends Activity> child : children.values()) {
         child.pause().stop().destroy();
      }
      children.clear();
   }
}
