/*
 * On every broadcast it receives, posts a notification whose title and text come from the intent's
 * two string extras. Tapping the notification brings PROActivity forward and dismisses the
 * notification. The notification id and request code are both fixed at 100, so each broadcast
 * replaces the previous notification and its pending intent.
 */
package com.obdevo.footballheroespro2017;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RGBroadcastReceiver extends BroadcastReceiver {
   private static final String TAG = "RGBroadcastReceiver";
   
   @Override
   public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "onReceive");
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      
      // The intent to launch when the user clicks the expanded notification
      Intent activityIntent = new Intent(context, PROActivity.class);
      // CLEAR_TOP with SINGLE_TOP reuses an existing PROActivity at the top of the stack instead
      // of starting another instance.
      activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // With FLAG_UPDATE_CURRENT and fixed request code 100, repeated broadcasts reuse and refresh
      // the same pending intent.
      PendingIntent pendIntent = PendingIntent.getActivity(context, 100, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      // getStringExtra returns null for a missing extra, which leaves that title or text empty.
      Notification.Builder builder = new Notification.Builder(context)
         .setContentIntent(pendIntent)
         .setSmallIcon(R.drawable.ic_launcher)
         .setContentTitle(intent.getStringExtra("com.obdevo.footballheroespro2017.Title"))
         .setContentText(intent.getStringExtra("com.obdevo.footballheroespro2017.Text"))
         .setAutoCancel(true);

      Notification notification = builder.build();
      // Id 100 differs from the id 0 used by the GCM listener, so the two kinds of notification do
      // not replace each other.
      nm.notify(100, notification);
   }
}
