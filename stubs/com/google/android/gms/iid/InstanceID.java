// Stand-in for Google Play services' instance ID, which Maven Central does not serve. The push
// server is not rebuilt, so the token is made here: this app instance's random id, kept in its
// preferences, joined with the sender and scope the token is for.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
   private final SharedPreferences m_Prefs;

   private InstanceID(Context a_Context) {
      m_Prefs = a_Context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
   }

   public static InstanceID getInstance(Context a_Context) {
      return new InstanceID(a_Context);
   }

   public String getToken(String a_strAuthorizedEntity, String a_strScope, Bundle a_Extras) throws IOException {
      String strId = m_Prefs.getString("id", null);
      if (strId == null) {
         strId = UUID.randomUUID().toString();
         m_Prefs.edit().putString("id", strId).apply();
      }
      // Built locally and never fails, unlike Play services, which fetches an opaque token from
      // the server.
      return strId + ":" + a_strAuthorizedEntity + ":" + a_strScope;
   }
}
