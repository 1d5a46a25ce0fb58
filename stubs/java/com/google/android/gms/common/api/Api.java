/*
 * Stand-in for Google Play services' Api: names a service that a GoogleApiClient is built with
 * (LocationServices.API). The stand-in's services need no setup, so it only names one (the real
 * Play services app does not run here).
 */
package com.google.android.gms.common.api;

public final class Api {
}
