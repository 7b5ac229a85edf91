/*
 * Robolectric tests for the sign-in screen and the options screen it leads to. A good sign-in
 * stores the credentials and opens the options screen. A wrong password or an unreachable server
 * shows an error dialog and opens nothing. The login button needs an email-like username and a
 * non-empty password, and each options button opens its own screen.
 */
package com.garbevia.inventory.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbevia.inventory.R;
import com.garbevia.inventory.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends StandInTestBase {

    @Test
    public void signInStoresCredentialsAndOpensOptions() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.inputUsername.setText(USER);
        activity.inputPassword.setText(PASSWORD);
        assertTrue(activity.btnLogin.isEnabled());

        clickAndAwait(activity.btnLogin);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        // The credentials are kept as typed in this private preferences file, under the USERNAME
        // and PASSWORD keys.
        SharedPreferences prefs = activity.getSharedPreferences(
                "com.garbevia.inventory.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        assertEquals(USER, prefs.getString("com.garbevia.inventory.pref.USERNAME", null));
        assertEquals(PASSWORD, prefs.getString("com.garbevia.inventory.pref.PASSWORD", null));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorText() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.inputUsername.setText(USER);
        activity.inputPassword.setText("wrong");

        clickAndAwait(activity.btnLogin);

        // The dialog carries the server's error text for error 20, Unknown username/password.
        assertEquals(string(R.string.dlg_msg_qdb_error, "Unknown username/password"), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginIsEnabledOnlyForAnEmailAddressAndAPassword() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.btnLogin.isEnabled());
        // staff is not an email address, so the button stays disabled even with a password.
        activity.inputUsername.setText("staff");
        activity.inputPassword.setText(PASSWORD);
        assertFalse(activity.btnLogin.isEnabled());
        activity.inputUsername.setText(USER);
        assertTrue(activity.btnLogin.isEnabled());
        activity.inputPassword.setText("");
        assertFalse(activity.btnLogin.isEnabled());
    }

    @Test
    public void networkFailureShowsTheVolleyError() {
        // Stopping the server before the activity starts makes the sign-in request fail to
        // connect.
        server.stop();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.inputUsername.setText(USER);
        activity.inputPassword.setText(PASSWORD);

        clickAndAwait(activity.btnLogin);

        // The dialog text begins with the Volley error's full class name. The text is also the
        // assertion's message.
        assertTrue(alertMessage(), alertMessage().startsWith("com.android.volley.NoConnectionError"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsButtonsOpenTheirScreens() {
        OptionsActivity activity = Robolectric.setupActivity(OptionsActivity.class);
        // Buttons and screens are paired by index.
        int[] buttons = {R.id.btn_lookup, R.id.btn_check_out, R.id.btn_check_in};
        Class<?>[] screens = {LookupActivity.class, DeploymentCheckOutActivity.class, DeploymentCheckInActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
