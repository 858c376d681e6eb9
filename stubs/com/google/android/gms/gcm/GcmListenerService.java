// Stand-in for Google Play services' push listener, which Maven Central does not serve: the host
// delivers a push by starting the service with an Intent whose extras hold "from" and the payload.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

   public abstract void onMessageReceived(String a_strFrom, Bundle a_Data);

   @Override
   public int onStartCommand(Intent a_Intent, int a_iFlags, int a_iStartId) {
      // Every start is a message here; Play services also routes deleted and send-error events.
      Bundle data = a_Intent.getExtras();
      String strFrom = data.getString("from");
      data.remove("from");
      onMessageReceived(strFrom, data);
      stopSelf(a_iStartId);
      return START_NOT_STICKY;
   }

   @Override
   public IBinder onBind(Intent a_Intent) {
      return null;
   }
}
