package com.obdevo.footballheroespro2017;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FBInstanceIDListenerService extends InstanceIDListenerService {
 
   private static final String TAG = "MyInstanceIDLS";

   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }
   
   /**
    * Called if InstanceID token is updated. Note that this is also called when the InstanceID token
    * is initially generated.
    */
   @Override
   public void onTokenRefresh() {

       // Hand the refresh over to the registration service.
       Intent intent = new Intent(this, FBRegistrationIntentService.class);
       // Registration runs in its own service, started on every refresh, so this callback returns
       // at once.
       startService(intent);
   }
}
