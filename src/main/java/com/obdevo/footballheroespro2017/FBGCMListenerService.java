/*
 * Receives GCM downstream messages and routes each one by the public static flag s_bForeground,
 * which this service only reads. It takes the "message" and "meta" strings from the payload. When
 * the flag is true, both strings go straight to the native MessageReceived. Otherwise it posts a
 * status-bar notification whose tap reopens PROActivity with the strings attached as extras. The
 * static block loads the native library, so the native method can bind.
 */
package com.obdevo.footballheroespro2017;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class FBGCMListenerService extends GcmListenerService {
   private static final String TAG = "FBGCMListenerService";
   /**
    * Decides whether an incoming message goes to native code directly or becomes a notification.
    */
   public static boolean s_bForeground = false;

   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }
   
   private static void generateNotification(Context context, String message, String meta, Intent notificationIntent)
   {
      int icon = R.drawable.ic_launcher;
      long when = System.currentTimeMillis();
      
      NotificationManager notificationManager = (NotificationManager)
              context.getSystemService(Context.NOTIFICATION_SERVICE);
      
      Notification notification = new Notification(icon, message, when);
      
      String title = "Football Heroes PRO 2017";
      
      // set intent so it does not start a new activity
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
              Intent.FLAG_ACTIVITY_SINGLE_TOP);
      
      // The activity reads "push_message" and "push_meta". "push_meta" is only added when the
      // payload carried a meta value.
      notificationIntent.putExtra("push_message", message);
      if (meta != null)
      {
         notificationIntent.putExtra("push_meta", meta);
      }
      // With a fixed request code 0 and FLAG_UPDATE_CURRENT, a later notification refreshes the
      // extras of the existing pending intent instead of creating a new one.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      notification.setLatestEventInfo(context, title, message, pendingIntent);
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      
      // Notification id 0 is fixed, so each new push replaces the previous notification rather
      // than stacking.
      notificationManager.notify(0, notification);      
   }
   
   @Override
   public void onMessageReceived(String from, Bundle data) {

      // Bundle.getString returns null for a missing key, so message and meta may both be null.
      String message = data.getString("message");
      String meta = data.getString("meta");
      Log.d(TAG, "From: " + from);
      Log.d(TAG, "Message: " + message);

      // Both branches are empty, so topic and direct messages are handled the same way.
      if (from.startsWith("/topics/")) {
          // message received from some topic.
      } else {
          // normal downstream message.
      }
      
      Log.d(TAG, "Foreground: " + s_bForeground);
      if (s_bForeground)
      {
         MessageReceived(message, meta);
      }
      else
      {
         //launch notification
         Intent notificationIntent = new Intent(this, PROActivity.class);
         generateNotification(this, message, meta, notificationIntent);
      }
   }
   
   public native void MessageReceived(String message, String meta);
   
}
