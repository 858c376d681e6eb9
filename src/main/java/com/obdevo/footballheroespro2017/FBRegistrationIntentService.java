/*
 * Runs as an IntentService, so onHandleIntent executes on a worker thread. It fetches the instance
 * ID token for the configured GCM sender id and passes it to the native library, which the static
 * block loads, through TokenReceived. A failed fetch is only logged, so native code gets no call
 * at all when registration fails.
 */
package com.obdevo.footballheroespro2017;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push registration token for the game's sender id and hands it to the game.
 */
public class FBRegistrationIntentService extends IntentService {
   private static final String TAG = "FBRegistrationIntentService";

   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }

   public FBRegistrationIntentService()
   {
      super(TAG);
   }

   @Override
   protected void onHandleIntent(Intent a_Intent)
   {
      try {
         InstanceID instanceID = InstanceID.getInstance(this);
         String strToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
               GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
         Log.d(TAG, "Registration token received");
         TokenReceived(strToken);
      } catch (IOException e) {
         Log.e(TAG, "Failed to get the registration token", e);
      }
   }

   public native void TokenReceived(String a_strToken);
}
