package com.melronia.ggnes;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host-side support: Robolectric refuses every implicit service intent, but Android refuses them only for apps that
 * target API 21 or later. This app targets API 8, so its implicit binds (the Market billing service) go through, as on
 * a device. Registered for every test and the start in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {
   @Override
   protected void validateServiceIntent(Intent service) {
      // The check follows the running application's targetSdkVersion. At API 8 an implicit service
      // intent passes unchecked. At 21 or above, Robolectric's own check applies, as on a device.
      if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
         super.validateServiceIntent(service);
      }
   }
}
