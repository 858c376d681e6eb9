/*
 * Hosts the game and wires both native interfaces to this activity in onCreate, before anything
 * can reach them. Every key event is offered to the keyboard interface before normal dispatch, and
 * every activity result is forwarded to the gallery interface. Resume and pause flip
 * FBGCMListenerService.s_bForeground, the static flag the push listener reads to choose between
 * handing a message to the game and posting a notification. Push payloads arrive as intent extras,
 * on launch through onCreate or through onNewIntent when the activity already exists, and both
 * paths go through HandlePushMessage to the native MessageReceived.
 */
package com.obdevo.footballheroespro2017;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The game's activity. It owns the keyboard and photo gallery interfaces that native code reaches,
 * and hands push messages from a tapped notification to the game.
 */
public class PROActivity extends Activity {
   private static final String TAG = "PROActivity";

   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }

   /**
    * Request codes of the activities started for a result. 0 is taken by the achievements screen.
    */
   public static enum eActivity
   {
      eActivity_PhotoGallery(1);

      public int GetID()
      {
         return iID;
      }
      private final int iID;
      eActivity(int a_iID) { this.iID = a_iID; }
   }

   public FBKeyboardInterface m_KeyboardInterface = new FBKeyboardInterface();
   public FBPhotoGalleryInterface m_PhotoGalleryInterface = new FBPhotoGalleryInterface();

   @Override
   protected void onCreate(Bundle a_SavedInstanceState)
   {
      super.onCreate(a_SavedInstanceState);
      m_KeyboardInterface.Initialize(this);
      m_PhotoGalleryInterface.Initialize(this);
      HandlePushMessage(getIntent());
   }

   @Override
   protected void onNewIntent(Intent a_Intent)
   {
      super.onNewIntent(a_Intent);
      HandlePushMessage(a_Intent);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      FBGCMListenerService.s_bForeground = true;
   }

   @Override
   protected void onPause()
   {
      FBGCMListenerService.s_bForeground = false;
      super.onPause();
   }

   @Override
   protected void onActivityResult(int a_iRequestCode, int a_iResultCode, Intent a_Intent)
   {
      super.onActivityResult(a_iRequestCode, a_iResultCode, a_Intent);
      m_PhotoGalleryInterface.onActivityResult(a_iRequestCode, a_iResultCode, a_Intent);
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent a_Event)
   {
      // The keyboard interface sees down and up events alike, and its handling never consumes the
      // event, which always continues to super.
      m_KeyboardInterface.ProcessKeyEvent(a_Event, a_Event.getMetaState());
      return super.dispatchKeyEvent(a_Event);
   }

   /**
    * A push notification opens the activity with the message and the optional meta as extras.
    */
   private void HandlePushMessage(Intent a_Intent)
   {
      String strMessage = a_Intent.getStringExtra("push_message");
      // A normal launch intent has no push_message, so it calls no native code; push_meta may be
      // absent and is then passed on as null.
      if (strMessage != null)
      {
         MessageReceived(strMessage, a_Intent.getStringExtra("push_meta"));
      }
   }

   public native void MessageReceived(String message, String meta);
}
