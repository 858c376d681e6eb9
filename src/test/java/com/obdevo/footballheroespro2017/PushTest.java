/*
 * Covers the push path end to end under Robolectric. A push is delivered by starting
 * FBGCMListenerService with a GCM receive intent. The three native entry points, the service's and
 * the activity's MessageReceived and the registration service's TokenReceived, are shadowed into
 * one ordered log. The activity is either resumed, so the listener hands the message straight to
 * native code, or paused, so the listener posts a notification whose tap intent carries the
 * message back to PROActivity. Taps are replayed by taking the intent saved in the notification's
 * PendingIntent from the shadow NotificationManager.
 */
package com.obdevo.footballheroespro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushTest.ShadowPushService.class, PushTest.ShadowActivityNatives.class,
      PushTest.ShadowRegistrationNatives.class})
public class PushTest {
   /** What the game's native code is handed, each call as "who:values". */
   static final List<String> s_Game = new ArrayList<>();

   @Implements(FBGCMListenerService.class)
   public static class ShadowPushService extends ShadowService {
      @Implementation
      public void MessageReceived(String message, String meta) {
         s_Game.add("service:" + message + "|" + meta);
      }
   }

   @Implements(PROActivity.class)
   public static class ShadowActivityNatives extends ShadowActivity {
      @Implementation
      public void MessageReceived(String message, String meta) {
         s_Game.add("activity:" + message + "|" + meta);
      }
   }

   @Implements(FBRegistrationIntentService.class)
   public static class ShadowRegistrationNatives {
      @Implementation
      public void TokenReceived(String a_strToken) {
         s_Game.add("token:" + a_strToken);
      }
   }

   private final Application m_App = RuntimeEnvironment.getApplication();
   private ShadowNotificationManager m_Notifications;

   @Before
   public void setUp() {
      s_Game.clear();
      m_Notifications = shadowOf((NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE));
   }

   private static ActivityController<PROActivity> StartInBackground() {
      // Setting up then pausing leaves s_bForeground false, so pushes become notifications rather
      // than native calls.
      return Robolectric.buildActivity(PROActivity.class).setup().pause();
   }

   private static void Push(String a_strMessage, String a_strMeta) {
      // The payload uses the keys message and meta, while the tap intent carries them as
      // push_message and push_meta for PROActivity; from is removed from the bundle before the
      // listener sees it.
      Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "1234").putExtra("message", a_strMessage);
      if (a_strMeta != null) {
         push.putExtra("meta", a_strMeta);
      }
      // startCommand calls onStartCommand directly, so the push is fully handled when Push
      // returns.
      Robolectric.buildService(FBGCMListenerService.class, push).create().startCommand(0, 1);
   }

   private Intent TapIntent(int a_iId) {
      // The saved intent is what PROActivity receives when that notification is tapped.
      return shadowOf(m_Notifications.getNotification(a_iId).contentIntent).getSavedIntent();
   }

   @Test
   public void pushInForegroundGoesToGame() {
      // A freshly set-up activity is resumed, so the flag is true and no notification is posted,
      // whatever an earlier test left it at.
      Robolectric.buildActivity(PROActivity.class).setup();
      Push("Kick-off", "match=7");
      assertEquals(List.of("service:Kick-off|match=7"), s_Game);
      assertEquals(0, m_Notifications.size());
   }

   @Test
   public void pushInBackgroundBecomesNotificationThatOpensGame() {
      StartInBackground();
      Push("Kick-off", "match=7");
      assertTrue(s_Game.isEmpty());
      // Push notifications are posted under id 0.
      Notification notification = m_Notifications.getNotification(0);
      assertEquals("Football Heroes PRO 2017", notification.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Kick-off", notification.extras.getString(Notification.EXTRA_TEXT));
      assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

      Intent tap = TapIntent(0);
      assertEquals(PROActivity.class.getName(), tap.getComponent().getClassName());
      // Launching with the tap intent runs onCreate, which reads push_message and push_meta and
      // calls the activity's MessageReceived.
      Robolectric.buildActivity(PROActivity.class, tap).setup();
      assertEquals(List.of("activity:Kick-off|match=7"), s_Game);
   }

   @Test
   public void pushWithoutMetaAndNewerPushReplacingIt() {
      ActivityController<PROActivity> game = StartInBackground();
      Push("First", null);
      // A push without meta leaves push_meta off the tap intent, so the activity would pass null
      // as meta.
      assertFalse(TapIntent(0).hasExtra("push_meta"));

      Push("Second", "match=8");
      // The second push reuses id 0, so it replaces the first instead of adding a second
      // notification.
      assertEquals(1, m_Notifications.size());
      assertEquals("Second", m_Notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
      // The activity already exists, so the tap reaches it through onNewIntent rather than
      // onCreate.
      game.newIntent(TapIntent(0));
      assertEquals(List.of("activity:Second|match=8"), s_Game);
   }

   @Test
   public void tokenRefreshHandsNewTokenToGame() {
      // Starting the instance ID listener makes it start FBRegistrationIntentService; that intent
      // is then handled directly to fetch the token.
      Robolectric.buildService(FBInstanceIDListenerService.class).create().startCommand(0, 1);
      Intent registration = shadowOf(m_App).getNextStartedService();
      assertEquals(FBRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

      Robolectric.buildIntentService(FBRegistrationIntentService.class, registration).create().handleIntent();
      assertEquals(1, s_Game.size());
      // The token includes a random per-install id, so only that a non-empty token arrived is
      // checked.
      assertTrue(s_Game.get(0).startsWith("token:"));
      assertNotEquals("token:", s_Game.get(0));
   }

   @Test
   public void localNotificationPostsBesideThePush() {
      StartInBackground();
      Push("Kick-off", null);
      // An explicit broadcast to RGBroadcastReceiver with title and text extras posts a local
      // notification.
      m_App.sendBroadcast(new Intent(m_App, RGBroadcastReceiver.class)
            .putExtra("com.obdevo.footballheroespro2017.Title", "Training")
            .putExtra("com.obdevo.footballheroespro2017.Text", "Your players are ready"));
      // The broadcast is delivered on the main looper, so the looper is drained before
      // notifications are read.
      shadowOf(Looper.getMainLooper()).idle();

      // Local notifications use id 100, apart from the push's id 0, so both stay posted and the
      // count is 2.
      Notification notification = m_Notifications.getNotification(100);
      assertEquals("Training", notification.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Your players are ready", notification.extras.getString(Notification.EXTRA_TEXT));
      assertEquals(PROActivity.class.getName(), TapIntent(100).getComponent().getClassName());
      assertEquals(2, m_Notifications.size());
   }
}
