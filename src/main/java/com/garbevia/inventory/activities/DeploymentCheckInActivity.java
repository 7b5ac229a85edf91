/*
 * Checks an item back in: the user enters a serial number, picks POS unit or inventory item and a
 * date, and submitting marks that item's single OUT deployment record as IN. Submission runs as a
 * chain of callbacks: authenticate with the stored credentials to get a ticket, confirm the serial
 * exists in the table for the chosen type (inventory items must also be Active), find exactly one
 * deployment record for it whose field 76 is OUT, then edit that record. The ticket and one
 * progress dialog are handed down the chain, and every step after authentication ends by
 * dismissing the dialog and clearing the serial field, which disables submit again. The query
 * builders at the end produce the XML bodies each step posts.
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
import android.widget.TableRow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.inventory.R;
import com.garbevia.inventory.dialogs.DatePickerDialog;
import com.garbevia.inventory.enums.ItemType;
import com.garbevia.inventory.models.BRInvItemResponse;
import com.garbevia.inventory.models.DeploymentRecord;
import com.garbevia.inventory.models.DeploymentRecordsResponse;
import com.garbevia.inventory.models.GenericResponse;
import com.garbevia.inventory.models.POSUnitResponse;
import com.garbevia.inventory.parsers.QDBBRInvItemXMLParser;
import com.garbevia.inventory.parsers.QDBDeploymentRecordsXMLParser;
import com.garbevia.inventory.parsers.QDBGenericXMLParser;
import com.garbevia.inventory.parsers.QDBPOSUnitXMLParser;
import com.garbevia.inventory.utils.DialogHelper;
import com.garbevia.inventory.utils.QuickbaseUtils;
import com.garbevia.inventory.webservices.VolleyHelper;
import com.garbevia.inventory.webservices.VolleyManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives the date chosen in DatePickerDialog through onDatePicked; the picker is opened from
 * onDateClick.
 */
public class DeploymentCheckInActivity extends AppCompatActivity implements DatePickerDialog.DatePicketListener {

	/**
	 * Log tag used by the Volley error handlers.
	 */
	private static final String TAG = DeploymentCheckInActivity.class.getName();

	/**
	 * Read only when the update body is built in getUpdateDeploymentRecordQuery, so the text here
	 * when that last request is sent is what gets stored, not the text at submit time.
	 */
	@BindView(R.id.date) EditText dateView;
	@BindView(R.id.serial_number) EditText inputSerialNumber;
	@BindView(R.id.in_out) EditText inputInOut;
	/**
	 * Hidden in onCreate together with quantityRow; this screen fills only date, serial and type.
	 */
	@BindView(R.id.events_row) TableRow eventsView;
	@BindView(R.id.row_quantity) TableRow quantityRow;
	@BindView(R.id.sending_type) Spinner deploymentTypeView;
	/**
	 * Enabled only while the serial field holds text; the text watcher and the spinner listener
	 * both keep it in step.
	 */
	@BindView(R.id.btn_submit) Button btnSubmit;

	/**
	 * Set by the spinner listener; onSubmitClick sends POS_UNIT to the POS check and any other
	 * value, null included, to the inventory-item check.
	 */
	private ItemType selectedType;

	/**
	 * Restarted on each non-empty edit of the serial field, so it only runs out 500 ms after the
	 * latest keystroke; an emptied field cancels it.
	 */
	private CountDownTimer timer = new CountDownTimer(500, 500) {
		public void onTick(long millisUntilFinished) { }

		public void onFinish() { }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deployment_check_in_out);
		// Must come after setContentView so the @BindView fields resolve to views in this layout;
		// every use of those fields below depends on it.
		ButterKnife.bind(this);

		inputInOut.setText(R.string.hint_in);
		eventsView.setVisibility(View.GONE);
		quantityRow.setVisibility(View.GONE);

		// Fills the date field with today's date in slash-separated month/day/year form; a date
		// picked later replaces it in hyphen form.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyy", Locale.getDefault());
		dateView.setText(sdf.format(calendar.getTime()));

		inputSerialNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every setText("") on this field in the request callbacks lands in the else
				// branch, so a finished or failed check also turns submit off until a new serial
				// is typed.
				if (inputSerialNumber.getText().length() > 0) {
					// Cancelling before start makes the countdown begin again from this edit
					// rather than from an earlier one.
					timer.cancel();
					timer.start();

					btnSubmit.setEnabled(true);
				} else {
					timer.cancel();
					btnSubmit.setEnabled(false);
				}
			}
		});

		// Populate our types spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		                                                                     R.array.type_array,
		                                                                     android.R.layout.simple_spinner_item);
		// The resource array order matters: the listener maps position 0 to POS_UNIT and every
		// other position to BR_INVENTORY_ITEM.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deploymentTypeView.setAdapter(adapter);
		// Selecting index 0 makes the listener report POS_UNIT once the spinner lays out, which
		// gives selectedType its first value.
		deploymentTypeView.setSelection(0);

		deploymentTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 = POS Unit
				// Index 1 = Inventory Item
				if (position == 0) {
					selectedType = ItemType.POS_UNIT;
				} else {
					selectedType = ItemType.BR_INVENTORY_ITEM;
				}

				// Enable/disable the submit button depending on the serial # value
				if (inputSerialNumber.getText().length() > 0) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen, since the selected item is not checked.
		finish();

		return true;
	}

	@OnClick(R.id.serial_number)
	void onSerialNumberClick() {
	}

	@OnClick(R.id.date)
	void onDateClick() {
		// Passes the field's current text to the picker; the chosen date comes back through
		// onDatePicked.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(dateView.getText().toString());
		datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
	}

	@OnClick(R.id.btn_submit)
	void onSubmitClick() {
		// One dialog spans the whole chain and is passed to each step. Its cancel button calls
		// VolleyHelper.cancelAll and dismisses it; if that cancels the step in flight, Volley
		// delivers none of its callbacks and the chain stops there.
		final ProgressDialog progressDialog = DialogHelper
				.showProgressCancelDialog(this,
				                          getString(R.string.dlg_msg_verifying_serial_number),
				                          new DialogInterface.OnClickListener() {
					                          @Override
					                          public void onClick(DialogInterface dialog, int which) {
						                          VolleyHelper.cancelAll();
						                          dialog.dismiss();
					                          }
				                          });
		// Authenticate the user
		SharedPreferences sharedPref = getSharedPreferences("com.garbevia.inventory.pref.PREFERENCE_FILE_KEY",
		                                                    Context.MODE_PRIVATE);
		// Credentials come from the private preference file; a missing key yields an empty string,
		// which is still passed to authenticate.
		String userName = sharedPref.getString("com.garbevia.inventory.pref.USERNAME", "");
		String password = sharedPref.getString("com.garbevia.inventory.pref.PASSWORD", "");

		// The ticket from a successful login is the only credential the later requests carry; each
		// query builder embeds it.
		QuickbaseUtils.authenticate(userName, password, new QuickbaseUtils.AuthenticateListener() {
			@Override
			public void onSuccess(String ticket) {
				// The type is read when authentication returns, not when submit was pressed, so
				// changing the spinner in between switches which table is checked.
				if (selectedType == ItemType.POS_UNIT) {
					verifyPOSUnitExists(progressDialog, ticket);
				} else {
					verifyBRInvItemExists(progressDialog, ticket);
				}
			}

			@Override
			public void onAuthFailed(String message) {
				// Bad credentials leave the serial field as typed and, once the alert is
				// confirmed, send the user back to the login screen.
				progressDialog.dismiss();
				DialogHelper.showOKAlert(DeploymentCheckInActivity.this, R.string.dlg_msg_auth_error,
				                         R.string.dialog_error_title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DeploymentCheckInActivity.this, LoginActivity.class);
						// CLEAR_TOP finishes activities above an existing LoginActivity in the
						// task instead of stacking a second one, and finish() removes this screen
						// as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onError(Exception exception) {
				progressDialog.dismiss();

				// Network failures get the Volley-specific dialog; any other exception is shown by
				// its toString text.
				if (exception instanceof VolleyError) {
					DialogHelper.showVolleyError(DeploymentCheckInActivity.this, (VolleyError) exception, null);
				} else {
					DialogHelper.showOKAlert(DeploymentCheckInActivity.this, exception.toString(),
					                         R.string.dialog_error_title);
				}
			}
		});
	}

	@Override
	public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so monthOfYear 0 is formatted as 01; cal.set keeps the
		// current time of day, which the date-only pattern drops.
		cal.set(year, monthOfYear, dayOfMonth);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

		dateView.setText(sdf.format(cal.getTime()));
	}

	/**
	 * This method is responsible for verifying that the entered POS unit exists in the POS Units QD table.
	 *
	 * @param progressDialog The progress dialog to be dismissed when the process completes.
	 * @param ticket         A valid QDB ticket
	 */
	private void verifyPOSUnitExists(final ProgressDialog progressDialog, final String ticket) {
		// Captured once so the messages name the serial that was queried, even though the
		// callbacks clear the field.
		final String serialNumber = inputSerialNumber.getText().toString();

		// Posts an API_DoQuery body to the POS units table; the listener parses the XML and either
		// rejects the serial or hands off to the deployment lookup with the dialog still open.
		VolleyManager
				.executePostRequest("https://inventory.example/db/bmfyyxs3t",
				                    "API_DoQuery",
				                    getPOSUnitQuery(ticket, serialNumber),
				                    new Response.Listener<String>() {
					                    @Override
					                    public void onResponse(String response) {
						                    QDBPOSUnitXMLParser xmlParser = new QDBPOSUnitXMLParser();

						                    try {
							                    POSUnitResponse posUnitResponse = xmlParser.parse(response);
							                    // An errorCode of "0" is the only success value; a
							                    // null code fails the equals check and is reported
							                    // as a database error with errorText.
							                    if ("0".equals(posUnitResponse.errorCode)) {
								                    // A successful query with no row, or a row without
								                    // an id, means the serial is not in the table.
								                    if (posUnitResponse.posUnit == null || posUnitResponse.posUnit.id == null) {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_invalid_serial_number,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    } else {
									                    // The dialog stays open here; the deployment lookup
									                    // or the edit after it dismisses it when the chain
									                    // ends.
									                    verifyPOSUnitDeploymentRecord(progressDialog, ticket, serialNumber);
								                    }
							                    } else {
								                    inputSerialNumber.setText("");
								                    progressDialog.dismiss();
								                    DialogHelper
										                    .showOKAlert(DeploymentCheckInActivity.this,
										                                 getString(R.string.dlg_msg_qdb_error,
										                                           posUnitResponse.errorText),
										                                 R.string.dialog_error_title);
								                    Toast.makeText(DeploymentCheckInActivity.this,
								                                   posUnitResponse.errorText,
								                                   Toast.LENGTH_SHORT).show();
							                    }
						                    } catch (IOException | XmlPullParserException e) {
							                    inputSerialNumber.setText("");
							                    progressDialog.dismiss();
							                    DialogHelper
									                    .showOKAlert(DeploymentCheckInActivity.this,
									                                 e.toString(),
									                                 R.string.dialog_error_title,
									                                 null);
						                    }
					                    }
				                    }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
						                    inputSerialNumber.setText("");
						                    progressDialog.dismiss();
						                    DialogHelper.showVolleyError(DeploymentCheckInActivity.this, error, null);
						                    Log.e(TAG, error.toString());
					                    }
				                    });
	}

	/**
	 * This method is responsible for verifying that the entered BR Item exists in the BR Inventory QD table.
	 *
	 * @param progressDialog The progress dialog to be dismissed when the process completes.
	 * @param ticket         A valid QDB ticket
	 */
	private void verifyBRInvItemExists(final ProgressDialog progressDialog, final String ticket) {
		final String serialNumber = inputSerialNumber.getText().toString();

		// Same pattern as the POS check but against the inventory-item table, with one extra gate
		// on the item's status.
		VolleyManager
				.executePostRequest("https://inventory.example/db/bmfx8k84v",
				                    "API_DoQuery",
				                    getBRInvItemQuery(ticket, serialNumber),
				                    new Response.Listener<String>() {
					                    @Override
					                    public void onResponse(String response) {
						                    QDBBRInvItemXMLParser xmlParser = new QDBBRInvItemXMLParser();

						                    try {
							                    BRInvItemResponse itemResponse = xmlParser.parse(response);
							                    if ("0".equals(itemResponse.errorCode)) {
								                    if (itemResponse.brInvItem == null ||
								                        itemResponse.brInvItem.id == null) {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_invalid_serial_number,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    } else {
									                    // Only the exact, case-sensitive status Active
									                    // passes; any other status, null included, is
									                    // rejected with that status shown in the message.
									                    if (!"Active".equals(itemResponse.brInvItem.status)) {
										                    inputSerialNumber.setText("");
										                    progressDialog.dismiss();
										                    DialogHelper
												                    .showOKAlert(DeploymentCheckInActivity.this,
												                                 getString(
														                                 R.string.dlg_msg_deactivated_serial_number,
														                                 serialNumber,
														                                 itemResponse.brInvItem.status),
												                                 R.string.dialog_error_title);
									                    } else {
										                    // The ticket and the captured serial are handed on,
										                    // so the deployment query matches the same value
										                    // that was just verified.
										                    verifyBRItemDeploymentRecord(progressDialog, ticket, serialNumber);
									                    }
								                    }
							                    } else {
								                    inputSerialNumber.setText("");
								                    progressDialog.dismiss();
								                    DialogHelper
										                    .showOKAlert(DeploymentCheckInActivity.this,
										                                 getString(R.string.dlg_msg_qdb_error,
										                                           itemResponse.errorText),
										                                 R.string.dialog_error_title);
								                    Toast.makeText(DeploymentCheckInActivity.this,
								                                   itemResponse.errorText,
								                                   Toast.LENGTH_SHORT).show();
							                    }
						                    } catch (IOException | XmlPullParserException e) {
							                    inputSerialNumber.setText("");
							                    progressDialog.dismiss();
							                    DialogHelper
									                    .showOKAlert(DeploymentCheckInActivity.this,
									                                 e.toString(),
									                                 R.string.dialog_error_title,
									                                 null);
						                    }
					                    }
				                    }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
						                    inputSerialNumber.setText("");
						                    progressDialog.dismiss();
						                    DialogHelper.showVolleyError(DeploymentCheckInActivity.this, error, null);
						                    Log.e(TAG, error.toString());
					                    }
				                    });
	}

	/**
	 * This method is responsible for retrieving the POS units deployment record that corresponds with the supplied
	 * ticket and POS serial number.
	 *
	 * @param progressDialog The progress dialog to be dismissed when the process completes.
	 * @param ticket         A valid QDB ticket
	 * @param serialNumber   The serial number to verify
	 */
	private void verifyPOSUnitDeploymentRecord(final ProgressDialog progressDialog,
	                                           final String ticket,
	                                           final String serialNumber) {
		// Looks for deployment records that match this serial and have field 76 equal to OUT;
		// exactly one must come back for the check-in to go ahead.
		VolleyManager
				.executePostRequest("https://inventory.example/db/bhytkd78z",
				                    "API_DoQuery",
				                    getPOSUnitDeploymentRecordQuery(ticket, serialNumber),
				                    new Response.Listener<String>() {
					                    @Override
					                    public void onResponse(String response) {
						                    QDBDeploymentRecordsXMLParser xmlParser = new QDBDeploymentRecordsXMLParser();

						                    try {
							                    DeploymentRecordsResponse deploymentsResponse = xmlParser.parse(response);
							                    if ("0".equals(deploymentsResponse.errorCode)) {
								                    // No matching record, whether the list is null or
								                    // empty, means the item has nothing to check in.
								                    if (deploymentsResponse.deploymentRecords == null ||
								                        deploymentsResponse.deploymentRecords.size() == 0) {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_no_out_record,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    } else if (deploymentsResponse.deploymentRecords.size() == 1) {
									                    DeploymentRecord record = deploymentsResponse.deploymentRecords
											                    .get(0);
									                    updateDeploymentRecord(progressDialog, ticket, record);
								                    } else {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_more_than_one_out,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    }
							                    } else {
								                    inputSerialNumber.setText("");
								                    progressDialog.dismiss();
								                    DialogHelper
										                    .showOKAlert(DeploymentCheckInActivity.this,
										                                 getString(R.string.dlg_msg_qdb_error,
										                                           deploymentsResponse.errorText),
										                                 R.string.dialog_error_title);
							                    }
						                    } catch (IOException | XmlPullParserException e) {
							                    inputSerialNumber.setText("");
							                    progressDialog.dismiss();
							                    DialogHelper
									                    .showOKAlert(DeploymentCheckInActivity.this,
									                                 e.toString(),
									                                 R.string.dialog_error_title,
									                                 null);
						                    }
					                    }
				                    }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
						                    inputSerialNumber.setText("");
						                    progressDialog.dismiss();
						                    DialogHelper.showVolleyError(DeploymentCheckInActivity.this, error, null);
						                    Log.e(TAG, error.toString());
					                    }
				                    });
	}

	/**
	 * This method is responsible for retrieving the BRInvItem deployment records that corresponds with the supplied
	 * ticket and BRInvItem serial number.
	 *
	 * @param progressDialog The progress dialog to be dismissed when the process completes.
	 * @param ticket         A valid QDB ticket
	 * @param serialNumber   The serial number to verify
	 */
	private void verifyBRItemDeploymentRecord(final ProgressDialog progressDialog,
	                                              final String ticket,
	                                              final String serialNumber) {
		// Queries the same deployment table as the POS lookup; only the field the serial is
		// matched on differs, and zero, one or many matches are handled the same way.
		VolleyManager
				.executePostRequest("https://inventory.example/db/bhytkd78z",
				                    "API_DoQuery",
				                    getBRInvItemDeploymentRecordQuery(ticket, serialNumber),
				                    new Response.Listener<String>() {
					                    @Override
					                    public void onResponse(String response) {
						                    QDBDeploymentRecordsXMLParser xmlParser = new QDBDeploymentRecordsXMLParser();

						                    try {
							                    DeploymentRecordsResponse deploymentsResponse = xmlParser.parse(response);
							                    if ("0".equals(deploymentsResponse.errorCode)) {
								                    if (deploymentsResponse.deploymentRecords == null ||
								                        deploymentsResponse.deploymentRecords.size() == 0) {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_no_out_record,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    } else if (deploymentsResponse.deploymentRecords.size() == 1) {
									                    DeploymentRecord record = deploymentsResponse.deploymentRecords
											                    .get(0);
									                    updateDeploymentRecord(progressDialog, ticket, record);
								                    } else {
									                    inputSerialNumber.setText("");
									                    progressDialog.dismiss();
									                    DialogHelper
											                    .showOKAlert(DeploymentCheckInActivity.this,
											                                 getString(R.string.dlg_msg_more_than_one_out,
											                                           serialNumber),
											                                 R.string.dialog_error_title);
								                    }
							                    } else {
								                    inputSerialNumber.setText("");
								                    progressDialog.dismiss();
								                    DialogHelper
										                    .showOKAlert(DeploymentCheckInActivity.this,
										                                 getString(R.string.dlg_msg_qdb_error,
										                                           deploymentsResponse.errorText),
										                                 R.string.dialog_error_title);
							                    }
						                    } catch (IOException | XmlPullParserException e) {
							                    inputSerialNumber.setText("");
							                    progressDialog.dismiss();
							                    DialogHelper
									                    .showOKAlert(DeploymentCheckInActivity.this,
									                                 e.toString(),
									                                 R.string.dialog_error_title,
									                                 null);
						                    }
					                    }
				                    }, new Response.ErrorListener() {
					                    @Override
					                    public void onErrorResponse(VolleyError error) {
						                    inputSerialNumber.setText("");
						                    progressDialog.dismiss();
						                    DialogHelper.showVolleyError(DeploymentCheckInActivity.this, error, null);
						                    Log.e(TAG, error.toString());
					                    }
				                    });
	}

	/**
	 * This method is responsible for updating a deployment record in the DB.
	 *
	 * @param progressDialog The progress dialog to be dismissed when the process completes.
	 * @param ticket         A valid QDB ticket
	 * @param record         The deployment record to be updated in the DB.
	 */
	private void updateDeploymentRecord(final ProgressDialog progressDialog,
	                                    final String ticket,
	                                    final DeploymentRecord record) {
		// Reuses the dialog from onSubmitClick and only changes its text, so its cancel button
		// still works during the edit.
		progressDialog.setMessage(getString(R.string.dlg_msg_updating_deployment_record));

		// API_EditRecord changes the one record the lookup found; the body comes from
		// getUpdateDeploymentRecordQuery.
		VolleyManager.executePostRequest("https://inventory.example/db/bhytkd78z",
		                                 "API_EditRecord",
		                                 getUpdateDeploymentRecordQuery(ticket, record),
		                                 new Response.Listener<String>() {
			                                 @Override
			                                 public void onResponse(String response) {
				                                 QDBGenericXMLParser xmlParser = new QDBGenericXMLParser();

				                                 try {
					                                 GenericResponse genericResponse = xmlParser.parse(response);
					                                 // Success dismisses the dialog and shows a long
					                                 // toast; the serial is cleared below in every
					                                 // outcome.
					                                 if ("0".equals(genericResponse.errorCode)) {
						                                 progressDialog.dismiss();

						                                 Toast.makeText(DeploymentCheckInActivity.this,
						                                                R.string.msg_success,
						                                                Toast.LENGTH_LONG).show();
					                                 } else {
						                                 progressDialog.dismiss();
						                                 DialogHelper
								                                 .showOKAlert(DeploymentCheckInActivity.this,
								                                              getString(R.string.dlg_msg_qdb_error,
								                                                        genericResponse.errorText),
								                                              R.string.dialog_error_title);
						                                 Toast.makeText(DeploymentCheckInActivity.this,
						                                                genericResponse.errorText,
						                                                Toast.LENGTH_SHORT).show();
					                                 }
				                                 } catch (IOException | XmlPullParserException e) {
					                                 progressDialog.dismiss();
					                                 DialogHelper.showOKAlert(DeploymentCheckInActivity.this,
					                                                          e.toString(),
					                                                          R.string.dialog_error_title,
					                                                          null);
				                                 }

				                                 // Runs after success, a database error and a parse
				                                 // failure alike, so the field is emptied and submit
				                                 // disabled once any response arrives.
				                                 inputSerialNumber.setText("");
			                                 }
		                                 }, new Response.ErrorListener() {
			                                 @Override
			                                 public void onErrorResponse(VolleyError error) {
				                                 // A network failure on the edit clears the field
				                                 // here, since the line after the try in onResponse
				                                 // is never reached.
				                                 inputSerialNumber.setText("");
				                                 progressDialog.dismiss();
				                                 DialogHelper.showVolleyError(DeploymentCheckInActivity.this,
				                                                              error,
				                                                              null);
				                                 Log.e(TAG, error.toString());
			                                 }
		                                 });
	}

	//region Queries
	private String getPOSUnitQuery(String ticket, String serialNumber) {
		// Builds the POS lookup body: an exact-match condition on field 6 with the serial, the
		// ticket, the app token and the clist of field ids to return. The serial is HTML-encoded
		// so <, & and apostrophes reach the server as entities, keeping the XML well formed and
		// the quoted value intact.
		return "<qdbapi>" +
		       "   <query>{'6'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
		       "   <ticket>" + ticket + "</ticket>" +
		       "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
		       "   <clist>3.6.31</clist>" +
		       "</qdbapi>";
	}

	private String getBRInvItemQuery(String ticket, String serialNumber) {
		// Same shape as the POS query, matching the serial on field 44 and returning fields 3, 14
		// and 44.
		return "<qdbapi>" +
		       "   <query>{'44'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}</query>" +
		       "   <ticket>" + ticket + "</ticket>" +
		       "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
		       "   <clist>3.14.44</clist>" +
		       "</qdbapi>";
	}

	private String getPOSUnitDeploymentRecordQuery(String ticket, String serialNumber) {
		// Two exact-match conditions joined by AND: the serial on field 95 and OUT on field 76,
		// the field the edit later sets to IN.
		return "<qdbapi>" +
		       "   <query>{'95'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}AND{'76'.EX.'OUT'}</query>" +
		       "   <ticket>" + ticket + "</ticket>" +
		       "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
		       "   <clist>3.76.90.89</clist>" +
		       "</qdbapi>";
	}

	private String getBRInvItemDeploymentRecordQuery(String ticket, String serialNumber) {
		// Identical to the POS deployment query except that the serial is matched on field 99.
		return "<qdbapi>" +
		       "   <query>{'99'.EX.'" + TextUtils.htmlEncode(serialNumber) + "'}AND{'76'.EX.'OUT'}</query>" +
		       "   <ticket>" + ticket + "</ticket>" +
		       "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
		       "   <clist>3.76.90.89</clist>" +
		       "</qdbapi>";
	}

	private String getUpdateDeploymentRecordQuery(String ticket, DeploymentRecord record) {
		// rid and update_id come from the record the deployment lookup returned; field 7 takes the
		// date field's text as it is at this moment, HTML-encoded, and field 76 is set to IN.
		return "<qdbapi>" +
		       "   <ticket>" + ticket + "</ticket>" +
		       "   <apptoken>YOUR_APP_TOKEN</apptoken>" +
		       "   <rid>" + record.id + "</rid>" +
		       "   <update_id>" + record.updateId + "</update_id>" +
		       "   <field fid=\"7\">" + TextUtils.htmlEncode(dateView.getText().toString()) + "</field>" +
		       "   <field fid=\"76\">IN</field>" +
		       "</qdbapi>";
	}
	//endregion
}
