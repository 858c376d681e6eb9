// Stand-in for Google Play services' push client, which Maven Central does not serve: only the
// scope that push registration tokens are asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
   public static final String INSTANCE_ID_SCOPE = "GCM";
}
