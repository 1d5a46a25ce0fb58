/*
 * Stand-in for the Facebook SDK's GraphResponse (Facebook's servers do not run here): handed to a
 * GraphRequest's callback beside the answer. The stand-in's answer is the JSONObject itself, and
 * the app reads nothing from this.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
