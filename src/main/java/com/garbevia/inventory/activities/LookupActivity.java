/*
 * Runs a serial-number lookup as a chain of three POSTs: authenticate, query the unit table, then
 * query the deployment table. Each POST is started from the previous call's success callback. One
 * progress dialog is created per search and passed down the chain. Whichever step ends the chain,
 * by an error or by the last answer, dismisses it, and its Cancel button cancels every queued
 * request. Credentials come from shared preferences, and a failed sign-in sends the user back to
 * the login screen. Unit fields are shown as soon as they arrive; the history table and deploy
 * status wait for the second query.
 */
package com.garbevia.inventory.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.inventory.R;
import com.garbevia.inventory.models.DeploymentRecord;
import com.garbevia.inventory.models.DeploymentRecordsResponse;
import com.garbevia.inventory.models.POSUnit;
import com.garbevia.inventory.models.POSUnitResponse;
import com.garbevia.inventory.parsers.QDBDeploymentRecordsXMLParser;
import com.garbevia.inventory.parsers.QDBPOSUnitXMLParser;
import com.garbevia.inventory.utils.DialogHelper;
import com.garbevia.inventory.utils.QuickbaseUtils;
import com.garbevia.inventory.webservices.VolleyHelper;
import com.garbevia.inventory.webservices.VolleyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Looks up a POS unit by serial number. Search authenticates with the stored credentials, reads
 * the unit's details, then its deployment records, which fill the history table; the deploy
 * status is the in/out value of the last of them.
 */
public class LookupActivity extends AppCompatActivity {

    private static final String TAG = LookupActivity.class.getName();

    /**
     * These fields are filled in onCreate by ButterKnife.bind and are null before then.
     */
    @BindView(R.id.serial_number) EditText inputSerialNumber;
    @BindView(R.id.btn_search) Button btnSearch;
    @BindView(R.id.deploy_status) TextView deployStatusView;
    @BindView(R.id.license_plate) TextView licenseView;
    @BindView(R.id.tablet_internal_sn) TextView snView;
    @BindView(R.id.case_description) TextView caseDescriptionView;
    @BindView(R.id.case_color) TextView caseColorView;
    @BindView(R.id.cc_reader) TextView ccReaderView;
    @BindView(R.id.rfid_reader) TextView rfidReaderView;
    @BindView(R.id.mac_address) TextView macAddressView;
    @BindView(R.id.history_table) TableLayout historyTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookup);
        // Must follow setContentView, since binding looks up each annotated view in the layout
        // just set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_search)
    void onSearchClick() {
        // The dialog stays open across all three requests, so nothing here dismisses it; each
        // branch that ends the chain does.
        final ProgressDialog progressDialog = DialogHelper.showProgressCancelDialog(this,
                getString(R.string.dlg_msg_verifying_serial_number),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests cancelled here never reach their listeners, so the chain just
                        // stops where it was.
                        VolleyHelper.cancelAll();
                        dialog.dismiss();
                    }
                });

        // Read at each search, so credentials stored after this activity started are used. Missing
        // keys give empty strings, which are sent as they are.
        SharedPreferences pref = getSharedPreferences("com.garbevia.inventory.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);
        String username = pref.getString("com.garbevia.inventory.pref.USERNAME", "");
        String password = pref.getString("com.garbevia.inventory.pref.PASSWORD", "");

        QuickbaseUtils.authenticate(username, password, new QuickbaseUtils.AuthenticateListener() {
            @Override
            public void onSuccess(String ticket) {
                // The serial is read from the field when the ticket arrives, not when Search was
                // pressed, so an edit made while authenticating is the one queried.
                getPOSUnit(progressDialog, ticket, inputSerialNumber.getText().toString());
            }

            @Override
            public void onAuthFailed(String errorText) {
                progressDialog.dismiss();
                DialogHelper.showOKAlert(LookupActivity.this,
                        R.string.dlg_msg_auth_error,
                        R.string.dialog_error_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginActivity in
                                // the task and closes the activities above it instead of stacking
                                // a new one; finish closes this one in either case.
                                Intent intent = new Intent(LookupActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // A network failure arrives as a VolleyError; any other exception comes from an
                // answer that could not be parsed.
                if (e instanceof VolleyError) {
                    DialogHelper.showVolleyError(LookupActivity.this, (VolleyError) e, null);
                } else {
                    DialogHelper.showOKAlert(LookupActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        });
    }

    /**
     * Second step: queries the unit by serial using the ticket. Only a found unit continues the
     * chain; every other outcome dismisses the dialog and ends the search with an alert.
     */
    private void getPOSUnit(final ProgressDialog progressDialog, final String ticket, final String serialNumber) {
        VolleyManager.executePostRequest("https://inventory.example/db/bmfyyxs3t", "API_DoQuery",
                getPOSUnitQuery(ticket, serialNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            POSUnitResponse posUnitResponse = new QDBPOSUnitXMLParser().parse(response);
                            // A null errcode also fails this test, so an answer without one is
                            // reported as a server error with its (possibly null) text.
                            if (!"0".equals(posUnitResponse.errorCode)) {
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(LookupActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, posUnitResponse.errorText),
                                        R.string.dialog_error_title);
                            } else if (posUnitResponse.posUnit == null || posUnitResponse.posUnit.id == null) {
                                // Clears what an earlier search left on screen. A fresh POSUnit
                                // has every field null, which shows as empty text, and the empty
                                // response has no records, so the deploy status goes blank as
                                // well.
                                showPOSUnit(new POSUnit());
                                showHistory(new DeploymentRecordsResponse());
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(LookupActivity.this,
                                        getString(R.string.dlg_msg_invalid_serial_number, serialNumber),
                                        R.string.dialog_error_title);
                            } else {
                                // The dialog stays open here, because getDeploymentHistory
                                // dismisses it.
                                showPOSUnit(posUnitResponse.posUnit);
                                getDeploymentHistory(progressDialog, ticket, serialNumber);
                            }
                        } catch (IOException | XmlPullParserException e) {
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(LookupActivity.this, e.toString(), R.string.dialog_error_title);
                        }
                    }
                },
                networkErrorListener(progressDialog));
    }

    /**
     * Last step of the chain, so the dialog is dismissed first, before parsing, whatever the
     * outcome.
     */
    private void getDeploymentHistory(final ProgressDialog progressDialog, String ticket, String serialNumber) {
        VolleyManager.executePostRequest("https://inventory.example/db/bhytkd78z", "API_DoQuery",
                getDeploymentHistoryQuery(ticket, serialNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            DeploymentRecordsResponse resp = new QDBDeploymentRecordsXMLParser().parse(response);
                            // On a server error or a parse failure, the unit fields stay filled
                            // and the history table keeps its earlier rows.
                            if ("0".equals(resp.errorCode)) {
                                showHistory(resp);
                            } else {
                                DialogHelper.showOKAlert(LookupActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, resp.errorText),
                                        R.string.dialog_error_title);
                            }
                        } catch (IOException | XmlPullParserException e) {
                            DialogHelper.showOKAlert(LookupActivity.this, e.toString(), R.string.dialog_error_title);
                        }
                    }
                },
                networkErrorListener(progressDialog));
    }

    /** Both queries end the same way on a network failure. */
    private Response.ErrorListener networkErrorListener(final ProgressDialog progressDialog) {
        // Besides dismissing and alerting, this logs the error text under TAG.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DialogHelper.showVolleyError(LookupActivity.this, error, null);
                Log.e(TAG, error.toString());
            }
        };
    }

    /**
     * A null field shows as empty text.
     */
    private void showPOSUnit(POSUnit posUnit) {
        licenseView.setText(posUnit.licensePlate);
        snView.setText(posUnit.tabletInternalSn);
        caseDescriptionView.setText(posUnit.caseDescription);
        caseColorView.setText(posUnit.caseColor);
        ccReaderView.setText(posUnit.ccReader);
        rfidReaderView.setText(posUnit.rfidReader);
        macAddressView.setText(posUnit.macAddress);
    }

    /** One row per record, replacing the rows of an earlier search. */
    private void showHistory(DeploymentRecordsResponse resp) {
        // Clears every child row of the table, not only data rows.
        historyTable.removeAllViews();
        for (DeploymentRecord record : resp.deploymentRecords) {
            TableRow row = new TableRow(this);
            // Columns run date out, date in, in/out, event name, and rows follow the order of the
            // answer.
            for (String value : new String[]{record.dateOut, record.dateIn, record.inOrOut, record.opsEventsName}) {
                TextView cell = new TextView(this);
                cell.setText(value);
                row.addView(cell);
            }
            historyTable.addView(row);
        }
        int count = resp.deploymentRecords.size();
        // The status comes from the last record in answer order. For example, with three records
        // it is the third record's in/out value. With none it is set blank rather than keeping the
        // previous search's value.
        deployStatusView.setText(count == 0 ? "" : resp.deploymentRecords.get(count - 1).inOrOut);
    }

    /**
     * Matches field '6' exactly against the serial. htmlEncode escapes characters such as &, < and
     * quotes before the serial goes inside both the XML and the quoted query. clist names,
     * separated by dots, the fields the answer returns.
     */
    private String getPOSUnitQuery(String ticket, String serialNumber) {
        return "<qdbapi>" +
                "   <query>{'6'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <clist>3.6.7.8.9.10.11.12.13</clist>" +
                "</qdbapi>";
    }

    /**
     * Same shape as the unit query, but against the deployment table: field '95' must equal the
     * serial exactly, and fewer fields are returned.
     */
    private String getDeploymentHistoryQuery(String ticket, String serialNumber) {
        return "<qdbapi>" +
                "   <query>{'95'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <clist>3.6.7.76.90</clist>" +
                "</qdbapi>";
    }
}
