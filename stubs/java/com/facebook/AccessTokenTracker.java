/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (Facebook's sign-in service does not run
 * here): the app's own code to run when the current AccessToken changes. The app only makes one
 * and does nothing in it, so the stand-in sign-in does not report to it.
 */
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
