/*
 * Static helpers that build and show the app's dialogs. Progress dialogs are returned for the
 * caller to dismiss itself. Alerts have one OK button whose optional listener runs when it is
 * pressed. Every alert overload ends in the four-argument String form, and a Volley error becomes
 * an alert with the standard error title.
 */
package com.garbevia.inventory.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.VolleyError;
import com.garbevia.inventory.R;

public class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Returns the shown dialog so the caller can dismiss it when its work ends; this dialog has no
     * button.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /** A progress dialog with a Cancel button that calls cancelListener. */
    public static ProgressDialog showProgressCancelDialog(Context context, String message,
                                                         DialogInterface.OnClickListener cancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The negative button uses the platform's Cancel label, and the dialog closes itself after
        // cancelListener runs.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                cancelListener);
        progressDialog.show();
        return progressDialog;
    }

    public static void showOKAlert(Context context, String message, int titleId) {
        // With a null listener, OK only closes the alert.
        showOKAlert(context, message, titleId, null);
    }

    public static void showOKAlert(Context context, int messageId, int titleId,
                                   DialogInterface.OnClickListener okListener) {
        // Resolves the message resource with this context before delegating.
        showOKAlert(context, context.getString(messageId), titleId, okListener);
    }

    public static void showOKAlert(Context context, String message, int titleId,
                                   DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /** Shows a network failure: no connection, a time-out or an HTTP error status. */
    public static void showVolleyError(Context context, VolleyError error,
                                       DialogInterface.OnClickListener okListener) {
        // The message is the error's toString, which includes its class name; a time-out with no
        // message shows only the class name.
        showOKAlert(context, error.toString(), R.string.dialog_error_title, okListener);
    }
}
