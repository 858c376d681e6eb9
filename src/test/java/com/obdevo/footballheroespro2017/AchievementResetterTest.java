/*
 * Tests AchievementResetter under Robolectric. The HTTP client's request director is shadowed, so
 * no network is used and each request line is recorded. An account added to the shadow
 * AccountManager either supplies the OAuth token or lacks it. Each test runs the resetter task to
 * completion and drains the main looper so its completion step runs. It then checks that the
 * achievements screen is started for result with request code 0, whether or not the reset request
 * went out.
 */
package com.obdevo.footballheroespro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric only applies shadows to instrumented classes, so org.apache.http must be listed for
 * the DefaultRequestDirector shadow to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.apache.http", shadows = AchievementResetterTest.ShadowGamesServer.class)
public class AchievementResetterTest {

   /** Stands in for the games management server: records each request the HTTP client sends. */
   @Implements(DefaultRequestDirector.class)
   public static class ShadowGamesServer {
      /**
       * Static so that every shadow instance writes to one log; it outlives each test, which is
       * why setUp clears it.
       */
      static final List<String> s_Requests = new ArrayList<>();

      @Implementation
      protected HttpResponse execute(HttpHost a_Target, HttpRequest a_Request, HttpContext a_Context) throws Exception {
         s_Requests.add(a_Request.getRequestLine().getMethod() + " " + a_Request.getRequestLine().getUri());
         // Every request gets 204 with an empty body, so the resetter always sees a successful
         // reply whatever URL it posts to.
         HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content");
         response.setEntity(new StringEntity(""));
         return response;
      }
   }

   private PROActivity m_Activity;
   private final Account m_Account = new Account("player@example.com", "com.google");
   private final Intent m_Achievements = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");

   @Before
   public void setUp() {
      ShadowGamesServer.s_Requests.clear();
      m_Activity = Robolectric.buildActivity(PROActivity.class).setup().get();
      shadowOf(AccountManager.get(m_Activity)).addAccount(m_Account);
   }

   private void Reset() throws Exception {
      AchievementResetter resetter = new AchievementResetter(m_Activity, m_Account.name, "https://www.googleapis.com/auth/games", m_Achievements);
      // get() blocks until the background work is done; idle() then runs whatever the task posted
      // to the main looper before the started activity is inspected.
      resetter.execute().get();
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult screen = shadowOf(m_Activity).getNextStartedActivityForResult();
      assertEquals(m_Achievements, screen.intent);
      assertEquals(0, screen.requestCode);
   }

   @Test
   public void resetPostsWithTokenThenOpensAchievements() throws Exception {
      // The token is stored under the scope prefixed with oauth2:, the token type the resetter
      // must ask for; the token then appears as the access_token query value, tok-42.
      AccountManager.get(m_Activity).setAuthToken(m_Account, "oauth2:https://www.googleapis.com/auth/games", "tok-42");
      Reset();
      assertEquals(List.of("POST https://www.googleapis.com/games/v1management/achievements/reset?access_token=tok-42"),
            ShadowGamesServer.s_Requests);
   }

   @Test
   public void resetWithoutTokenIsLoggedAndStillOpensAchievements() throws Exception {
      // No token is set, so fetching it fails: nothing is posted, and an error beginning "Failed
      // to reset" is logged under the AchievementResetter tag, yet the achievements screen still
      // opens.
      Reset();
      assertTrue(ShadowGamesServer.s_Requests.isEmpty());
      assertTrue(ShadowLog.getLogsForTag("AchievementResetter").stream()
            .anyMatch(a_Log -> a_Log.type == Log.ERROR && a_Log.msg.startsWith("Failed to reset")));
   }
}
