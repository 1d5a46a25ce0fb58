/*
 * Stand-in for the Facebook SDK's FacebookCallback (Facebook's sign-in service does not run here):
 * how a sign-in ends, told by com.facebook.login.LoginManager.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
