// Stand-in for Google Play services' instance ID listener, which Maven Central does not serve:
// starting the service tells it that the registration token has to be refreshed.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

   public abstract void onTokenRefresh();

   @Override
   public int onStartCommand(Intent a_Intent, int a_iFlags, int a_iStartId) {
      // Any start refreshes here; Play services refreshes only on its own refresh intent.
      onTokenRefresh();
      stopSelf(a_iStartId);
      return START_NOT_STICKY;
   }

   @Override
   public IBinder onBind(Intent a_Intent) {
      return null;
   }
}
