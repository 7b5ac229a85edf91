/*
 * Signs in to the API and reports the outcome through a three-way listener. authenticate posts the
 * credentials as an API_Authenticate call and parses the answer with the generic parser. It then
 * calls at most one listener method per request: the ticket on errcode 0, the error text on any
 * other code, or the exception when the network call or the parsing fails.
 */
package com.garbevia.inventory.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.inventory.models.GenericResponse;
import com.garbevia.inventory.parsers.QDBGenericXMLParser;
import com.garbevia.inventory.webservices.VolleyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class QuickbaseUtils {

    public interface AuthenticateListener {
        /** The server issued a ticket for the other calls. */
        void onSuccess(String ticket);

        /** The server answered with an error code; errorText is its text. */
        void onAuthFailed(String errorText);

        /** The call failed: a VolleyError from the network, or an answer that could not be read. */
        void onError(Exception e);
    }

    private QuickbaseUtils() {
    }

    /**
     * Credentials are HTML-escaped, so characters such as & or < in a password stay inside their
     * elements; hours asks for a ticket that lasts 12 hours.
     */
    public static void authenticate(String username, String password, final AuthenticateListener listener) {
        String body = "<qdbapi>" +
                "<username>" + TextUtils.htmlEncode(username) + "</username>" +
                "<password>" + TextUtils.htmlEncode(password) + "</password>" +
                "<hours>12</hours>" +
                "</qdbapi>";
        // Returns at once; the listeners run later, when Volley delivers the answer, on the main
        // thread by default.
        VolleyManager.executePostRequest("https://inventory.example/db/main", "API_Authenticate", body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GenericResponse authResponse;
                        try {
                            authResponse = new QDBGenericXMLParser().parse(response);
                        } catch (IOException | XmlPullParserException e) {
                            // Returns right away so that a parse failure never also reaches
                            // onSuccess or onAuthFailed.
                            listener.onError(e);
                            return;
                        }
                        // A missing errcode fails this test and counts as an auth failure, and
                        // errorText may then be null.
                        if ("0".equals(authResponse.errorCode)) {
                            listener.onSuccess(authResponse.ticket);
                        } else {
                            listener.onAuthFailed(authResponse.errorText);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                });
    }
}
