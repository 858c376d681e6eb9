// Stand-in for Google Play services' sign-in, which Maven Central does not serve: the OAuth token
// comes from the device's AccountManager, for the Google account and scope asked for.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

   public static String getToken(Context a_Context, String a_strAccountName, String a_strScope)
         throws IOException, AuthenticatorException, OperationCanceledException {
      Account account = new Account(a_strAccountName, "com.google");
      String strToken = AccountManager.get(a_Context).blockingGetAuthToken(account, a_strScope, true);
      // A missing token throws AuthenticatorException here; Play services' GoogleAuthUtil throws
      // GoogleAuthException instead.
      if (strToken == null) {
         throw new AuthenticatorException("No token for " + a_strAccountName + " and " + a_strScope);
      }
      return strToken;
   }
}
