/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook's sign-in service does not run here).
 * The real one passes the result of the sign-in screen to the registered callbacks; the stand-in
 * sign-in opens no screen and answers the callbacks itself (see com.facebook.login.LoginManager),
 * so no activity result is ever one of its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
