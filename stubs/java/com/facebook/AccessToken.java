/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook's sign-in service does not run here): what
 * a successful sign-in gives, naming the signed-in account of the device and the permissions it
 * granted. GraphRequest answers from it. com.facebook.login.LoginManager makes it.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    final Set<String> permissions;
    final String name;
    final String email;

    public AccessToken(Collection<String> permissions, String name, String email) {
        this.permissions = new HashSet<>(permissions);
        this.name = name;
        this.email = email;
    }

    /**
     * Null until a sign-in succeeds.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
