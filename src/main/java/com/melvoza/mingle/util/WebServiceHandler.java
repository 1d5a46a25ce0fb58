/*
 * Sends one blocking HTTP POST of URL-encoded form fields and reads the whole reply as UTF-8 text,
 * turning any exception into an empty string; the connection is closed on every path.
 */
package com.melvoza.mingle.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to a url and returns the answer's text.
 */
public class WebServiceHandler {

    /**
     * Posts params as an application/x-www-form-urlencoded form (UTF-8) and returns the response
     * body, or "" when the call fails.
     */
    public String performPostCall(String requestURL, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Builds key=value pairs joined by '&'; URLEncoder turns a space into '+', so {name:
            // "a b"} gives "name=a+b", and a null value is sent as an empty value.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is encoded before connecting so its exact length is known and it is sent as
            // a fixed-length stream instead of being buffered.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            // Codes of 400 and up are read from the error stream, so the server's error body is
            // still returned; when there is no body the result is empty.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (is == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GlobalUtils.copyStream(is, out);
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("WebServiceHandler", e.toString());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
