/*
 * Runs as an AsyncTask that gets an OAuth2 access token for the stored account and scope through
 * GoogleAuthUtil, then sends a POST to the Google Play Games management endpoint that resets
 * achievements, logging the status code, reason phrase and response body. The caller builds it
 * with the activity, account, scope name and achievements intent, then starts it with execute().
 * Whether the reset succeeds or fails, doInBackground returns null, so onPostExecute then runs on
 * the UI thread and opens the stored achievements intent.
 */
package com.obdevo.footballheroespro2017;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AchievementResetter extends AsyncTask<Void, Void, Void> {
   private static final String TAG = "AchievementResetter";
   public String m_strScope;
   public String m_strAccountName;
   public Activity m_Context;
   public Intent m_AchievementIntent;   
   
   public AchievementResetter(Activity a_Context, String a_strAccountName, String a_strScopeName, Intent a_AchievementIntent) {
      m_Context = a_Context;
      m_strAccountName = a_strAccountName;
      // The scope name is prefixed so getToken receives the "oauth2:" form it expects, e.g. a
      // scope name X becomes "oauth2:X".
      m_strScope = "oauth2:" + a_strScopeName;
      m_AchievementIntent = a_AchievementIntent;
   }
   
   @Override
   protected Void doInBackground(Void... params) {
      String strAccessToken;
      try {
         Log.d(TAG, "Getting token with email: " + m_strAccountName + " scope: " + m_strScope);
         // getToken blocks and can throw, which is why this runs in doInBackground rather than on
         // the UI thread.
         strAccessToken = GoogleAuthUtil.getToken(m_Context, m_strAccountName, m_strScope);
         HttpClient client = new DefaultHttpClient();
         String strPostUrl = "https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + strAccessToken;
         // Log the endpoint only, never the access token
         Log.d(TAG, "Post: " + strPostUrl.substring(0, strPostUrl.indexOf('?')));
         HttpPost post = new HttpPost(strPostUrl);
         HttpResponse response = client.execute(post);
         Log.d(TAG, "Post status code: " + response.getStatusLine().getStatusCode());
         Log.d(TAG, "Reason: " + response.getStatusLine().getReasonPhrase());
         // EntityUtils.toString reads the whole response body into one string for logging.
         Log.i(TAG, EntityUtils.toString(response.getEntity()));
         Log.d(TAG, "Reset achievements done.");
      }
      catch (Exception e) {
         // Token and network failures both end here; the task still completes normally, so the
         // achievements screen opens anyway.
         Log.e(TAG, "Failed to reset: " + e.getMessage(), e);
         return null;
      }

      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      // Request code 0 is what the activity will see in onActivityResult for this screen.
      m_Context.startActivityForResult(m_AchievementIntent, 0);
   }

   private native void PostRequest(String strPostRequest);
}
