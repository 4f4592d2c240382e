/*
 * Performs one blocking HTTP request per call and parses the response body into a JSONObject.
 * makeHttpRequest encodes params with encode, appends them to the URL when the method is exactly
 * "GET", and otherwise sends them as a POST body, so any other method string becomes POST. It then
 * checks the status, reads the whole body as UTF-8 and parses it. The object keeps no state
 * between calls, and each connection it opens is disconnected in the finally block.
 */
package com.obbedor.onlineshop.helper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP client for the shop API. Call it from a background thread (doInBackground).
 */
public class JSONParser {

    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow response
     * can take longer than 15 s in total.
     */
    static final int TIMEOUT = 15000;

    public JSONParser() {
    }

    /**
     * Sends params as a query string (GET) or as a URL-encoded UTF-8 form (POST). A null value
     * goes as an empty string. Returns the response as a JSONObject, or null on any failure: an
     * IO error, a status outside 2xx, or a body that is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            boolean isGet = "GET".equals(method);
            // Uses & when the URL already has a query. For example, "a?x=1" plus "u=b" gives
            // "a?x=1&u=b". An empty query leaves the URL unchanged.
            if (isGet && query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");

            if (isGet) {
                connection.setRequestMethod("GET");
            } else {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the body unbuffered, and exactly body.length bytes
                // must then be written.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // For example, a 404 or 500 returns null here before any body is read.
            if (status < 200 || status > 299) {
                return null;
            }

            InputStream in = connection.getInputStream();
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
            // An empty body or a top-level JSON array throws JSONException here, and the catch
            // turns that into null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encode(HashMap<String, String> params) throws Exception {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first. Pairs follow HashMap
            // iteration order, so parameter order in the request is unspecified.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
