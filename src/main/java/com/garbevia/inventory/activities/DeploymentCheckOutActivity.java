/*
 * Records the check-out of an inventory item to an event. On a fresh start it authenticates with
 * the credentials stored in shared preferences, downloads recent events and shows them in a
 * spinner behind a "Select event" placeholder. Submit is enabled only when there is a serial
 * number, a real event and, for bulk items, a positive quantity. Submitting, by button or after a
 * 500 ms pause in serial-number typing, authenticates again and runs a chain of Volley requests:
 * look up the serial, check its status, check for open deployment records (POS units only), then
 * add an OUT record. Every step passes along the same progress dialog and the same session ticket.
 */
package com.garbevia.inventory.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.inventory.R;
import com.garbevia.inventory.dialogs.DatePickerDialog;
import com.garbevia.inventory.enums.ItemType;
import com.garbevia.inventory.models.BRInvItem;
import com.garbevia.inventory.models.BRInvItemResponse;
import com.garbevia.inventory.models.DeploymentRecordsResponse;
import com.garbevia.inventory.models.Event;
import com.garbevia.inventory.models.EventsResponse;
import com.garbevia.inventory.models.GenericResponse;
import com.garbevia.inventory.models.POSUnit;
import com.garbevia.inventory.models.POSUnitResponse;
import com.garbevia.inventory.parsers.QDBBRInvItemXMLParser;
import com.garbevia.inventory.parsers.QDBDeploymentRecordsXMLParser;
import com.garbevia.inventory.parsers.QDBGenericXMLParser;
import com.garbevia.inventory.parsers.QDBGetEventsXMLParser;
import com.garbevia.inventory.parsers.QDBPOSUnitXMLParser;
import com.garbevia.inventory.utils.DialogHelper;
import com.garbevia.inventory.utils.QuickbaseUtils;
import com.garbevia.inventory.webservices.VolleyHelper;
import com.garbevia.inventory.webservices.VolleyManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as its own date-picker listener, so the picked date comes back through onDatePicked and
 * is written into the date field.
 */
public class DeploymentCheckOutActivity extends AppCompatActivity implements DatePickerDialog.DatePicketListener {

    /**
     * Bundle key for the downloaded event list, so a recreated activity can restore it without
     * downloading again.
     */
    private static final String KEY_EVENTS = "key_events";
    /**
     * Bundle key for the selected event index, which is restored only after the event list has
     * been restored.
     */
    private static final String KEY_SELECTED_POSITION = "key_position";

    private static final String TAG = DeploymentCheckOutActivity.class.getName();

    /**
     * Endpoint for the event query in getEvents. The other requests write their endpoints inline.
     */
    private static final String EVENTS_TABLE_URL = "https://inventory.example/db/bkvcxnacx";

    @BindView(R.id.date) EditText dateView;
    @BindView(R.id.sending_type) Spinner sendingTypeView;
    @BindView(R.id.serial_number) EditText inputSerialNumber;
    @BindView(R.id.quantity) EditText inputQuantity;
    @BindView(R.id.events) Spinner eventsView;
    @BindView(R.id.btn_submit) Button btnSubmit;

    /**
     * Backing list for eventsAdapter. Index 0 is the placeholder once events load, and
     * getAddDeploymentRecordQuery indexes it with the spinner position, so the list and the
     * spinner must stay in the same order.
     */
    private ArrayList<Event> events;
    private ArrayAdapter<Event> eventsAdapter;
    /**
     * Chooses which lookup chain onSubmitClick runs and whether a quantity must be valid before
     * submit is enabled. It starts as POS_UNIT and is changed only by the sending-type spinner.
     */
    private ItemType selectedType;

    /**
     * Acts as a debounce: the serial-number watcher cancels and restarts it on each qualifying
     * edit, so onFinish fires only after 500 ms without further edits. Because the interval equals
     * the duration, onTick does no useful work.
     */
    private CountDownTimer timer = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Submits without a button press. onSubmitClick cancels this timer first, so a manual
            // press made during the countdown does not start a second chain.
            DeploymentCheckOutActivity.this.onSubmitClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deployment_check_in_out);
        ButterKnife.bind(this);

        // The date field starts at today. Only onDatePicked changes it later, and its text is sent
        // unchanged as the deployment record's date.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyy", Locale.getDefault());
        dateView.setText(sdf.format(cal.getTime()));

        int position = 0;
        // On a fresh start the list stays empty until getEvents fills it. On recreation the saved
        // list and selection are reused, and populateInformation is skipped further down.
        if (savedInstanceState == null) {
            events = new ArrayList<>();
        } else {
            events = savedInstanceState.getParcelableArrayList(KEY_EVENTS);
            position = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        }

        eventsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, events);
        eventsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventsView.setAdapter(eventsAdapter);
        // Runs before the listener is attached, so restoring the selection does not go through the
        // enable check below.
        eventsView.setSelection(position);
        eventsView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This enable rule is repeated in all four listeners. The serial must be
                // non-empty, the event position must be above 0 because 0 is the placeholder, and
                // the type must be POS_UNIT or the quantity must parse as a positive integer. Only
                // the serial-number watcher also drives the auto-submit timer.
                if (position > 0 && inputSerialNumber.getText().length() > 0 &&
                        (selectedType == ItemType.POS_UNIT || validateQuantity())) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }

            // With no event selected there is no event id to send, so submit is disabled.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btnSubmit.setEnabled(false);
            }
        });

        inputSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field with setText("") also runs this watcher. The empty text takes
                // the else branch, which cancels any pending auto-submit and disables submit.
                // Every failure path and the success path below rely on this to reset the form.
                if (inputSerialNumber.getText().length() > 0 &&
                        eventsView.getSelectedItemPosition() > 0 &&
                        (selectedType == ItemType.POS_UNIT || validateQuantity())) {
                    // Cancel before start restarts the 500 ms window, so typing "A1B2" fast
                    // triggers one submit rather than four.
                    timer.cancel();
                    timer.start();
                    btnSubmit.setEnabled(true);
                } else {
                    timer.cancel();
                    btnSubmit.setEnabled(false);
                }
            }
        });

        // Quantity edits update the submit button but never start the timer. Only a serial-number
        // edit can auto-submit.
        inputQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputSerialNumber.getText().length() > 0 &&
                        eventsView.getSelectedItemPosition() > 0 &&
                        (selectedType == ItemType.POS_UNIT || validateQuantity())) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        });

        // Position 0 of type_array maps to POS_UNIT and any other position maps to
        // BR_INVENTORY_ITEM in the listener below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.type_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendingTypeView.setAdapter(adapter);
        sendingTypeView.setSelection(0);
        // Set directly so the enable checks have a type before the spinner first reports a
        // selection.
        selectedType = ItemType.POS_UNIT;
        sendingTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // POS units are counted singly: quantity is locked to the quantity_1 string and
                // ignored by the enable check. The POS record query also sends a literal 1 rather
                // than this field.
                if (position == 0) {
                    selectedType = ItemType.POS_UNIT;
                    inputQuantity.setEnabled(false);
                    inputQuantity.setText(R.string.quantity_1);
                } else {
                    // Bulk items need a typed quantity, and validateQuantity now takes part in the
                    // enable check. The field keeps whatever text it had, including the value set
                    // for POS units.
                    selectedType = ItemType.BR_INVENTORY_ITEM;
                    inputQuantity.setEnabled(true);
                }

                // Changing the type can turn submit on or off, for example switching to a bulk
                // item while the quantity field is empty disables it.
                if (inputSerialNumber.getText().length() > 0 &&
                        eventsView.getSelectedItemPosition() > 0 &&
                        (selectedType == ItemType.POS_UNIT || validateQuantity())) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Skipped on recreation because the events come from the saved Bundle instead.
        if (savedInstanceState == null) {
            populateInformation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_EVENTS, events);
        // Saved here and applied in onCreate by eventsView.setSelection(position) once the adapter
        // is attached.
        outState.putInt(KEY_SELECTED_POSITION, eventsView.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy() {
        // Stops a pending auto-submit from calling onSubmitClick after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    /**
     * Every menu item closes the screen, so back_menu is expected to hold only a back action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @OnClick(R.id.date)
    void onDateClick() {
        // Passes the current field text so the dialog can open at the shown date. The picked date
        // returns through onDatePicked.
        DatePickerDialog.newInstance(dateView.getText().toString()).show(getFragmentManager(),
                "DatePickerDialog");
    }

    @OnClick(R.id.serial_number)
    void onSerialNumberClick() {

    }

    /**
     * Entry point for both the button and the timer. Whether a POS unit or a bulk item is looked
     * up depends on selectedType at the moment authentication succeeds.
     */
    @OnClick(R.id.btn_submit)
    void onSubmitClick() {
        // A pending auto-submit would start the same chain a second time.
        timer.cancel();

        // This single dialog is handed to each later request, which dismisses it on failure or
        // changes its message. Its cancel action calls VolleyHelper.cancelAll and dismisses it.
        final ProgressDialog progressDialog = DialogHelper.showProgressCancelDialog(this,
                getString(R.string.dlg_msg_verifying_serial_number),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VolleyHelper.cancelAll();
                        dialog.dismiss();
                    }
                });

        // Credentials are read fresh from shared preferences on every submit. A missing entry
        // becomes an empty string.
        SharedPreferences pref = DeploymentCheckOutActivity.this.getSharedPreferences(
                "com.garbevia.inventory.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String username = pref.getString("com.garbevia.inventory.pref.USERNAME", "");
        String password = pref.getString("com.garbevia.inventory.pref.PASSWORD", "");

        // A new ticket is fetched for each submit and passed down the whole chain, so every
        // request in one submission uses the same ticket.
        QuickbaseUtils.authenticate(username, password, new QuickbaseUtils.AuthenticateListener() {
            @Override
            public void onSuccess(String ticket) {
                if (selectedType == ItemType.POS_UNIT) {
                    verifyPOSUnitExists(progressDialog, ticket);
                } else {
                    verifyBRInvItemExists(progressDialog, ticket);
                }
            }

            // Rejected credentials send the user to LoginActivity once the alert is confirmed, and
            // this screen is finished.
            @Override
            public void onAuthFailed(String errorText) {
                progressDialog.dismiss();
                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                        R.string.dlg_msg_auth_error,
                        R.string.dialog_error_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(DeploymentCheckOutActivity.this,
                                        LoginActivity.class);
                                // CLEAR_TOP means that if LoginActivity is already in the task,
                                // the activities above it are removed instead of a new copy being
                                // stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                DeploymentCheckOutActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // Network failures arrive as VolleyError and get the Volley-specific alert. Any
                // other exception is shown through its toString text.
                if (e instanceof  VolleyError) {
                    DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, (VolleyError) e,
                            null);
                } else {
                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(), R
                            .string.dialog_error_title);
                }
            }
        });
    }

    /**
     * Calendar.set takes a zero-based month, so the listener is expected to pass months in that
     * range; the result is formatted as MM-dd-yyyy.
     */
    @Override
    public void onDatePicked(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        dateView.setText(sdf.format(cal.getTime()));
    }

    /**
     * Uses the same authentication and error handling as onSubmitClick, but on success it loads
     * the event list instead of looking up a serial.
     */
    private void populateInformation() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_downloading_events));

        SharedPreferences pref = DeploymentCheckOutActivity.this.getSharedPreferences(
                "com.garbevia.inventory.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String username = pref.getString("com.garbevia.inventory.pref.USERNAME", "");
        String password = pref.getString("com.garbevia.inventory.pref.PASSWORD", "");

        QuickbaseUtils.authenticate(username, password, new QuickbaseUtils.AuthenticateListener() {
            @Override
            public void onSuccess(String ticket) {
                // The progress dialog created above stays open until getEvents dismisses it on
                // success or failure.
                getEvents(ticket, progressDialog);
            }

            @Override
            public void onAuthFailed(String errorText) {
                progressDialog.dismiss();
                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                        R.string.dlg_msg_auth_error,
                        R.string.dialog_error_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(DeploymentCheckOutActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                DeploymentCheckOutActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                if (e instanceof  VolleyError) {
                    DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, (VolleyError) e,
                            null);
                } else {
                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(), R
                            .string.dialog_error_title);
                }
            }
        });

    }

    /**
     * Replaces the contents of events in place rather than assigning a new list, because
     * eventsAdapter holds a reference to this list.
     */
    private void getEvents(String ticket, final ProgressDialog progressDialog) {

        VolleyManager.executePostRequest(EVENTS_TABLE_URL, "API_DoQuery",
                getEventsQuery(ticket),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QDBGetEventsXMLParser parser = new QDBGetEventsXMLParser();
                        try {
                            EventsResponse eventsResponse = parser.parse(response);
                            // An errorCode of "0" is the only success case. Any other code shows
                            // the returned errorText and leaves the previous list untouched.
                            if ("0".equals(eventsResponse.errorCode)) {
                                events.clear();
                                // The placeholder has only a name. Its id is never sent, because
                                // submit stays disabled while position 0 is selected.
                                Event title = new Event();
                                title.name = "Select event";
                                events.add(title);
                                // The server's events are sorted by Event's natural ordering
                                // before being appended, so the placeholder stays at index 0 ahead
                                // of them.
                                Collections.sort(eventsResponse.events);
                                events.addAll(eventsResponse.events);
                                eventsView.setSelection(0);
                                // Tells the adapter that the shared list changed. The selection is
                                // set to the placeholder first so no real event is picked by
                                // accident.
                                eventsAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, eventsResponse.errorText),
                                        R.string.dialog_error_title);
                            }
                        } catch (IOException | XmlPullParserException e) {
                            // A response that cannot be parsed leaves the spinner with whatever it
                            // held before.
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(),
                                    R.string.dialog_error_title,
                                    null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, error, null);
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * First step of the POS chain. Continues to verifyHardwareDeploymentRecord only when the unit
     * exists and its status is exactly "Active".
     */
    private void verifyPOSUnitExists(final ProgressDialog progressDialog, final String ticket) {
        // Copied into a final local so every callback reports the serial that was submitted, even
        // after the field has been cleared.
        final String serialNumber = inputSerialNumber.getText().toString();
        VolleyManager.executePostRequest("https://inventory.example/db/bmfyyxs3t", "API_DoQuery",
                getPOSUnitQuery(ticket, serialNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QDBPOSUnitXMLParser parser = new QDBPOSUnitXMLParser();
                        try {
                            POSUnitResponse posUnitResponse = parser.parse(response);
                            // Every failure branch in this method clears the serial field, which
                            // through its watcher disables submit and cancels the timer, then
                            // dismisses the dialog and shows an alert.
                            if ("0".equals(posUnitResponse.errorCode)) {

                                // An empty lookup may still produce a unit object, so a missing id
                                // also counts as not found.
                                if (posUnitResponse.posUnit == null || posUnitResponse.posUnit.id
                                        == null) {
                                    inputSerialNumber.setText("");
                                    progressDialog.dismiss();
                                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                            getString(R.string.dlg_msg_invalid_serial_number, serialNumber),
                                            R.string.dialog_error_title);
                                } else {
                                    // Only the exact string "Active" passes. A status such as
                                    // "Retired" or a null status is shown in the
                                    // deactivated-serial message.
                                    if (!"Active".equals(posUnitResponse.posUnit.status)) {
                                        inputSerialNumber.setText("");
                                        progressDialog.dismiss();
                                        DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                                getString(R.string.dlg_msg_deactivated_serial_number,
                                                        serialNumber, posUnitResponse.posUnit.status),
                                                R.string.dialog_error_title);
                                    } else {

                                        // The dialog stays open here because the next request
                                        // takes it over.
                                        verifyHardwareDeploymentRecord(progressDialog, ticket,
                                                posUnitResponse.posUnit, serialNumber);
                                    }
                                }
                            } else {
                                inputSerialNumber.setText("");
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, posUnitResponse.errorText),
                                        R.string.dialog_error_title);
                                // A database error is reported twice, as an alert and as a short
                                // toast with the raw errorText.
                                Toast.makeText(DeploymentCheckOutActivity.this,
                                        posUnitResponse.errorText,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | XmlPullParserException e) {
                            inputSerialNumber.setText("");
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(),
                                    R.string.dialog_error_title,
                                    null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        inputSerialNumber.setText("");
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, error, null);
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * First step of the bulk-item chain. Unlike the POS chain, it does not check for open
     * deployment records before adding one.
     */
    private void verifyBRInvItemExists(final ProgressDialog progressDialog, final String ticket) {
        final String serialNumber = inputSerialNumber.getText().toString();
        VolleyManager.executePostRequest("https://inventory.example/db/bmfx8k84v", "API_DoQuery",
                getBRInvItemQuery(ticket, serialNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QDBBRInvItemXMLParser parser = new QDBBRInvItemXMLParser();
                        try {
                            BRInvItemResponse brInvItemResponse = parser.parse(response);
                            if ("0".equals(brInvItemResponse.errorCode)) {

                                // As with POS units, a missing item or a missing id is reported as
                                // an invalid serial.
                                if (brInvItemResponse.brInvItem == null || brInvItemResponse
                                        .brInvItem.id == null) {
                                    inputSerialNumber.setText("");
                                    progressDialog.dismiss();
                                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                            getString(R.string.dlg_msg_invalid_serial_number, serialNumber),
                                            R.string.dialog_error_title);
                                } else {
                                    if (!"Active".equals(brInvItemResponse.brInvItem.status)) {
                                        inputSerialNumber.setText("");
                                        progressDialog.dismiss();
                                        DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                                getString(R.string.dlg_msg_deactivated_serial_number,
                                                        serialNumber, brInvItemResponse.brInvItem.status),
                                                R.string.dialog_error_title);
                                    } else {

                                        // Passes a BRInvItem, which selects the bulk-item overload
                                        // of addDeploymentRecord and therefore the bulk-item
                                        // record fields.
                                        addDeploymentRecord(progressDialog, ticket,
                                                brInvItemResponse.brInvItem, serialNumber);
                                    }
                                }
                            } else {
                                inputSerialNumber.setText("");
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, brInvItemResponse.errorText),
                                        R.string.dialog_error_title);
                                Toast.makeText(DeploymentCheckOutActivity.this,
                                        brInvItemResponse.errorText,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | XmlPullParserException e) {
                            inputSerialNumber.setText("");
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(),
                                    R.string.dialog_error_title,
                                    null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        inputSerialNumber.setText("");
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, error, null);
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * Second step of the POS chain. It asks for records of this serial whose status field is OUT
     * or LOST, so it can refuse to check out a unit that is already out or lost.
     */
    private void verifyHardwareDeploymentRecord(final ProgressDialog progressDialog,
                                                final String ticket,
                                                final POSUnit posUnit,
                                                final String serialNumber) {
        VolleyManager.executePostRequest("https://inventory.example/db/bhytkd78z", "API_DoQuery",
                getPOSUnitDeploymentRecordQuery(ticket, serialNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QDBDeploymentRecordsXMLParser parser = new
                                QDBDeploymentRecordsXMLParser();
                        try {
                            DeploymentRecordsResponse resp = parser.parse(response);
                            if ("0".equals(resp.errorCode)) {

                                // Only the first returned record is looked at. With no records the
                                // unit is free and a record is added. If the first is LOST the
                                // unit is reported lost. Otherwise it must be an OUT record, and
                                // the message names the event it is deployed to.
                                if (resp.deploymentRecords.size() == 0) {
                                    addDeploymentRecord(progressDialog, ticket,
                                            posUnit, serialNumber);
                                } else if (resp.deploymentRecords.get(0).inOrOut.equals("LOST")) {
                                    // A lost unit ends the chain without adding anything. The
                                    // serial is cleared so the next item can be entered.
                                    inputSerialNumber.setText("");
                                    progressDialog.dismiss();
                                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                            getString(R.string.dlg_msg_item_lost, serialNumber),
                                            R.string.dialog_error_title);
                                } else {
                                    inputSerialNumber.setText("");
                                    progressDialog.dismiss();
                                    // The already-deployed message includes the event name from
                                    // the open record, so the user can see where the unit is.
                                    DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                            getString(R.string.dlg_msg_already_deployed,
                                                    serialNumber,
                                                    resp.deploymentRecords.get(0).opsEventsName),
                                            R.string.dialog_error_title);
                                }
                            } else {
                                // A database error on this query ends the chain before any record
                                // is written.
                                inputSerialNumber.setText("");
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, resp.errorText),
                                        R.string.dialog_error_title);
                            }
                        } catch (IOException | XmlPullParserException e) {
                            inputSerialNumber.setText("");
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(),
                                    R.string.dialog_error_title,
                                    null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        inputSerialNumber.setText("");
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, error, null);
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * POS overload. It builds the record with a fixed quantity of 1 and the unit's id.
     */
    private void addDeploymentRecord(final ProgressDialog progressDialog,
                                     final String ticket,
                                     final POSUnit posUnit,
                                     final String serialNumber) {
        sendDeploymentRecord(progressDialog, getAddDeploymentRecordQuery(ticket, posUnit,
                serialNumber));
    }

    /**
     * Bulk-item overload. It takes the quantity from the input field and uses the item's id.
     */
    private void addDeploymentRecord(final ProgressDialog progressDialog,
                                     final String ticket,
                                     final BRInvItem brInvItem,
                                     final String serialNumber) {
        sendDeploymentRecord(progressDialog, getAddDeploymentRecordQuery(ticket, brInvItem,
                serialNumber));
    }

    /**
     * Last step for both chains. It posts an add request to the deployment-record endpoint that
     * verifyHardwareDeploymentRecord queried.
     */
    private void sendDeploymentRecord(final ProgressDialog progressDialog,
                                      final String payload) {
        // The same dialog is still open from onSubmitClick. Only its message changes, so the user
        // sees one continuous progress indicator.
        progressDialog.setMessage(getString(R.string.dlg_msg_adding_deployment_record));
        VolleyManager.executePostRequest("https://inventory.example/db/bhytkd78z", "API_AddRecord",
                payload,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        QDBGenericXMLParser parser = new QDBGenericXMLParser();
                        try {
                            GenericResponse resp = parser.parse(response);
                            // Success ends with a toast. There is no alert, and the activity stays
                            // open so the next item can be entered.
                            if ("0".equals(resp.errorCode)) {
                                progressDialog.dismiss();
                                Toast.makeText(DeploymentCheckOutActivity.this, R.string.msg_success,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                progressDialog.dismiss();
                                DialogHelper.showOKAlert(DeploymentCheckOutActivity.this,
                                        getString(R.string.dlg_msg_qdb_error, resp.errorText),
                                        R.string.dialog_error_title);
                                Toast.makeText(DeploymentCheckOutActivity.this, resp.errorText,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | XmlPullParserException e) {
                            progressDialog.dismiss();
                            DialogHelper.showOKAlert(DeploymentCheckOutActivity.this, e.toString(),
                                    R.string.dialog_error_title,
                                    null);
                        }
                        // Runs after success, database error and parse failure alike. Clearing the
                        // serial disables submit through its watcher, so the same serial cannot be
                        // sent twice by accident.
                        inputSerialNumber.setText("");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure while adding also clears the serial. The user has to
                        // enter it again to retry.
                        inputSerialNumber.setText("");
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(DeploymentCheckOutActivity.this, error, null);
                        Log.e(TAG, error.toString());
                    }
                });
    }

    /**
     * Empty text, zero, negatives, non-digits and values beyond the int range all fail. For
     * example "5" passes, while "0", "-2", "abc" and "3000000000" fail, the last through
     * NumberFormatException.
     */
    private boolean validateQuantity() {
        String quantity = inputQuantity.getText().toString();
        if (quantity.isEmpty()) {
            return false;
        } else {
            try {
                // Integer.valueOf throws on overflow as well as on non-numeric text, so the catch
                // below covers both.
                return Integer.valueOf(quantity) > 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    private String getEventsQuery(String ticket) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls the month and year as needed, so subtracting 60 days gives a correct
        // cutoff across month or year boundaries.
        cal.add(Calendar.DATE, -60);
        // The cutoff uses the MM-dd-yyyy pattern that the query expects.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        //Get events from the last 60 days
        return "<qdbapi>" +
                "<udata>mydata</udata>" +
                "<ticket>" + ticket + "</ticket>" +
                "<apptoken>YOUR_APP_TOKEN</apptoken>" +
                "<query>{'157'.AF.'" + sdf.format(cal.getTime()) + "'}</query>" +
                "<clist>3.157.160</clist>" +
                "</qdbapi>";
    }

    /**
     * Matches the serial exactly and asks for four columns. The parser reads the unit's id and
     * status from the result.
     */
    private String getPOSUnitQuery(String ticket, String serialNumber) {
        // User input is escaped before it is placed in the request XML
        return "<qdbapi>" +
                "   <query>{'6'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <clist>3.6.31.35</clist>" +
                "</qdbapi>";
    }

    /**
     * Same lookup as getPOSUnitQuery, but against the bulk-item endpoint and with that table's
     * serial field and column list.
     */
    private String getBRInvItemQuery(String ticket, String serialNumber) {
        return "<qdbapi>" +
                "   <query>{'44'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <clist>3.14.44</clist>" +
                "</qdbapi>";
    }

    /**
     * Combines an exact serial match with an OUT-or-LOST condition on the status field, so records
     * in any other state do not block a new check-out.
     */
    private String getPOSUnitDeploymentRecordQuery(String ticket, String serialNumber) {
        return "<qdbapi>" +
                "   <query>{'95'.EX.'" + TextUtils.htmlEncode(serialNumber) +
                "'}AND({'76'.EX.'OUT'}OR{'76'.EX.'LOST'})" +
                "</query>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <clist>3.76.90</clist>" +
                "</qdbapi>";
    }

    /**
     * The date, event and serial are read from the views when this runs, after the earlier
     * requests complete, not when submit was pressed.
     */
    private String getAddDeploymentRecordQuery(String ticket, POSUnit posUnit, String serialNumber) {
        // The spinner position indexes events directly because the adapter is backed by that list.
        // Submit is never enabled at position 0, so the placeholder is not sent.
        Event event = events.get(eventsView.getSelectedItemPosition());
        return "<qdbapi>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <field fid=\"6\">" + dateView.getText().toString() + "</field>" +
                "   <field fid=\"76\">OUT</field>" +
                "   <field fid=\"89\">" + event.id + "</field>" +
                "   <field fid=\"17\">1</field>" +
                "   <field fid=\"106\">" + TextUtils.htmlEncode(serialNumber) + "</field>" +
                "   <field fid=\"94\">" + posUnit.id + "</field>" +
                "</qdbapi>";
    }

    /**
     * Differs from the POS version in the quantity, which is taken from the input field as typed
     * and was checked positive by validateQuantity before submit was enabled. It also writes the
     * serial and item id into different field ids.
     */
    private String getAddDeploymentRecordQuery(String ticket, BRInvItem brInvItem, String
            serialNumber) {
        // Same spinner-to-list indexing as the POS version. The selected event's id becomes the
        // record's event field.
        Event event = events.get(eventsView.getSelectedItemPosition());
        return "<qdbapi>" +
                "   <ticket>" + ticket + "</ticket>" +
                "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
                "   <field fid=\"6\">" + dateView.getText().toString() + "</field>" +
                "   <field fid=\"76\">OUT</field>" +
                "   <field fid=\"89\">" + event.id + "</field>" +
                "   <field fid=\"17\">" + inputQuantity.getText().toString() + "</field>" +
                "   <field fid=\"99\">" + TextUtils.htmlEncode(serialNumber) + "</field>" +
                "   <field fid=\"96\">" + brInvItem.id + "</field>" +
                "</qdbapi>";
    }
}
