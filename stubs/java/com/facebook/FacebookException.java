/*
 * Stand-in for the Facebook SDK's FacebookException (Facebook's sign-in service does not run
 * here): a failed sign-in. The stand-in sign-in either succeeds or is cancelled, so nothing throws
 * one; it is the type of FacebookCallback.onError's argument.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
