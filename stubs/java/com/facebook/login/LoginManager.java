/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook's sign-in service does not run here): it
 * signs in with the Facebook account of the device. There is none until a test puts one there
 * with LoginManager.setDeviceAccount(name, email); nothing else does.
 *
 * A LoginButton click calls logIn. With no account the sign-in is cancelled: onCancel goes to the
 * button's callback and to the one registered here. With an account it succeeds: a new AccessToken
 * becomes the current one, onSuccess goes to the button's callback and then to the one registered
 * here, and then the current Profile becomes the account's (as the real profile arrives after the
 * sign-in), which the ProfileTrackers that are tracking are told.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static String accountName;
    private static String accountEmail;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * For tests: puts the account (name, email) on the device; a null email takes it off again.
     */
    public static void setDeviceAccount(String name, String email) {
        accountName = name;
        accountEmail = email;
    }

    /**
     * The CallbackManager routes the results of the real sign-in screen; the stand-in has none, so
     * the callback is kept here.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in asking for the given permissions. buttonCallback is the clicked LoginButton's
     * callback, or null.
     */
    public void logIn(Collection<String> permissions, FacebookCallback<LoginResult> buttonCallback) {
        if (accountEmail == null) {
            if (buttonCallback != null) {
                buttonCallback.onCancel();
            }
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken accessToken = new AccessToken(permissions, accountName, accountEmail);
        AccessToken.setCurrentAccessToken(accessToken);
        LoginResult result = new LoginResult(accessToken);
        if (buttonCallback != null) {
            buttonCallback.onSuccess(result);
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
        Profile.setCurrentProfile(new Profile(accountName));
    }
}
