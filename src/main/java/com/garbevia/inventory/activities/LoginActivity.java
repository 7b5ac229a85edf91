/*
 * Shows a login form and keeps the login button enabled only while both fields are filled and the
 * username looks like an email address. Pressing the button authenticates through QuickbaseUtils
 * behind a progress dialog. On success the form is cleared and OptionsActivity is opened. On
 * failure an alert shows either the service's error text or the exception. The text-watcher
 * callbacks and the click handler all use views bound in onCreate, so binding must happen before
 * any listener is attached.
 */
package com.garbevia.inventory.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.garbevia.inventory.R;
import com.garbevia.inventory.utils.DialogHelper;
import com.garbevia.inventory.utils.QuickbaseUtils;

public class LoginActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.username)
    TextView inputUsername;
    @BindView(R.id.password)
    TextView inputPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.app_version)
    TextView appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before the listener registration below, because inputUsername and
        // inputPassword are null until then.
        ButterKnife.bind(this);

        // The activity itself watches both fields, so an edit to either one re-runs the enablement
        // check in afterTextChanged.
        inputUsername.addTextChangedListener(this);
        inputPassword.addTextChangedListener(this);

        // Fills the placeholder of the app_version string resource with a fixed value.
        appVersion.setText(getString(R.string.app_version, "1.2"));
    }

    /**
     * Only afterTextChanged is used; the other two TextWatcher callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (inputUsername.getText().length() == 0 || inputPassword.getText().length() == 0)
            btnLogin.setEnabled(false);
        else {
            if (Patterns.EMAIL_ADDRESS.matcher(inputUsername.getText().toString()).matches())
                btnLogin.setEnabled(true);
            else btnLogin.setEnabled(false);
        }
    }

    @OnClick(R.id.btn_login)
    public void onLoginClick() {
        // The dialog is dismissed on each of the three callback paths, so every outcome closes it.
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_authenticating));
        QuickbaseUtils.authenticate(inputUsername.getText().toString(),
                inputPassword.getText().toString(), new QuickbaseUtils.AuthenticateListener() {
                    @Override
                    public void onSuccess(String transactionId) {
                        SharedPreferences.Editor prefs = getSharedPreferences("com.garbevia.inventory.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
                        prefs.putString("com.garbevia.inventory.pref.USERNAME", inputUsername.getText().toString());
                        prefs.putString("com.garbevia.inventory.pref.PASSWORD", inputPassword.getText().toString());
                        prefs.apply();

                        progressDialog.dismiss();
                        // Clearing the fields fires afterTextChanged, which disables the button
                        // again before OptionsActivity opens.
                        inputUsername.setText("");
                        inputPassword.setText("");

                        Intent myIntent = new Intent(LoginActivity.this, OptionsActivity.class);
                        startActivity(myIntent);
                    }

                    @Override
                    public void onAuthFailed(String errorText) {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(LoginActivity.this,
                                getString(R.string.dlg_msg_qdb_error, errorText), R.string.dialog_error_title);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressDialog.dismiss();
                        // Volley network errors get DialogHelper's dedicated display, and any
                        // other exception is shown through its toString.
                        if (e instanceof VolleyError) {
                            DialogHelper.showVolleyError(LoginActivity.this, (VolleyError) e, null);
                        } else {
                            DialogHelper.showOKAlert(LoginActivity.this, e.toString(), R.string.dialog_error_title);
                        }
                    }
                });
    }
}
