/*
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook's sign-in service does not run here). The
 * stand-in sign-in keeps everything in memory, so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
