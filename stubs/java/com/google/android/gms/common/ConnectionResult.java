/*
 * Stand-in for Google Play services' ConnectionResult: the reason a GoogleApiClient could not
 * connect. The stand-in client always connects, so nothing makes one; it is here as the type of
 * OnConnectionFailedListener's argument (the real Play services app does not run here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
