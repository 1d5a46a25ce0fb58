/*
 * Stand-in for Google Play services' GoogleCloudMessaging (the old push client, whose service does
 * not run here). The app only declares a field of this type and never uses it, so it is empty.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
