package com.garbevia.inventory.webservices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. The code names the server as
 * {@link #SERVER_ORIGIN}; when the system property {@link #SERVER_PROPERTY} is set (for example
 * to http://127.0.0.1:8080), every request to that origin goes to the given server instead.
 */
public class VolleyHelper {

    public static final String SERVER_ORIGIN = "https://inventory.example";
    public static final String SERVER_PROPERTY = "com.garbevia.inventory.server";

    private static RequestQueue requestQueue;

    private VolleyHelper() {
    }

    /**
     * Must run before any request; until then getRequestQueue returns null and posting fails.
     */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The property is read on every request, so it may be set or cleared after init.
                String server = System.getProperty(SERVER_PROPERTY);
                if (server != null && originalUrl.startsWith(SERVER_ORIGIN)) {
                    // The path after the origin is kept, so /db/main goes to /db/main on the given
                    // server.
                    return server + originalUrl.substring(SERVER_ORIGIN.length());
                }
                return originalUrl;
            }
        }));
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** Cancels every request in the queue; their listeners are not called. */
    public static void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Accepting every request empties the whole queue, not just one screen's calls.
                return true;
            }
        });
    }
}
