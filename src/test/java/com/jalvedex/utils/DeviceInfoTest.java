package com.jalvedex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The plain Application keeps the SDK's own start-up out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {

   /** The update check downloads at once on Wi-Fi (1), asks first on mobile data (2, 3) and stops without a network (0). */
   @Test
   public void networkTypeFollowsTheActiveNetwork() {
      Context context = RuntimeEnvironment.getApplication();
      // The init call provides the context whose connectivity service the later calls read.
      DeviceInfo.init(context);
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      // For Wi-Fi the subtype is 0 and is not what decides the result.
      shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED));
      assertEquals(1, DeviceInfo.getNetworkType());
      shadowOf(manager).setActiveNetworkInfo(
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.State.CONNECTED));
      // The mobile subtype decides the value: EDGE gives 2 and LTE gives 3.
      assertEquals(2, DeviceInfo.getNetworkType());
      shadowOf(manager).setActiveNetworkInfo(
            network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED));
      assertEquals(3, DeviceInfo.getNetworkType());
      shadowOf(manager).setActiveNetworkInfo(
            network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
      // A Wi-Fi network that is not connected counts as no network, the same as a null active
      // network.
      assertEquals(0, DeviceInfo.getNetworkType());
      shadowOf(manager).setActiveNetworkInfo(null);
      assertEquals(0, DeviceInfo.getNetworkType());
   }

   private static NetworkInfo network(int type, int subType, NetworkInfo.State state) {
      // The detailed state is derived from the state's name, so CONNECTED maps to CONNECTED. The
      // true marks the network as available.
      return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, subType,
            true, state);
   }
}
