/*
 * Builds and queues the app's API POSTs. Every call goes through executePostRequest, which needs
 * VolleyHelper.init to have run first so that the queue exists. Volley then calls one of the two
 * listeners, unless the request is cancelled.
 */
package com.garbevia.inventory.webservices;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VolleyManager {

    private VolleyManager() {
    }

    /**
     * Posts an XML API call: the body goes as application/xml, the action in the
     * QUICKBASE-ACTION header. Answers are never taken from the cache.
     */
    public static void executePostRequest(String url,
                                          final String action,
                                          final String body,
                                          Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/xml";
            }

            @Override
            public byte[] getBody() {
                // Encoded as UTF-8 each time Volley asks; the body string itself is fixed when the
                // request is built.
                return body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() {
                // A new map on each call, holding only the action header that tells the server
                // which API call the body is.
                Map<String, String> headers = new HashMap<>();
                headers.put("QUICKBASE-ACTION", action);
                return headers;
            }
        };
        request.setShouldCache(false);
        // Queuing starts the request; this method does not wait for the answer.
        VolleyHelper.getRequestQueue().add(request);
    }
}
