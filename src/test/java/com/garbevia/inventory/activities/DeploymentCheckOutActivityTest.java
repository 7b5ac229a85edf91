/*
 * Robolectric tests for the check-out screen. Each test signs in, waits for the event list to
 * load, fills in type, event and serial number, and checks the outcome as a toast, a refusal
 * dialog or the records the server holds. Beyond plain submits, they cover the half-second
 * automatic submit for inventory items, quantity checks, the date picker, a refused sign-in,
 * recreation without a new download, the menu, and cancelling the progress dialog.
 * LookupActivityTest also uses openCheckOut and fill.
 */
package com.garbevia.inventory.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;

import com.garbevia.inventory.R;
import com.garbevia.inventory.StandInTestBase;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeploymentCheckOutActivityTest extends StandInTestBase {

    /** Signs in with the data file's user and opens the screen once its events are in. */
    static DeploymentCheckOutActivity openCheckOut() {
        storeCredentials(USER, PASSWORD);
        DeploymentCheckOutActivity activity = Robolectric.setupActivity(DeploymentCheckOutActivity.class);
        awaitProgress();
        return activity;
    }

    /** Picks the type and event (1 Autumn Market, 2 Spring Fair) and enters the serial number. */
    static void fill(DeploymentCheckOutActivity activity, int type, int event, String serial) {
        activity.sendingTypeView.setSelection(type);
        activity.eventsView.setSelection(event);
        // Idling after the two selections lets posted selection callbacks run before the serial
        // number is set. That makes the serial's text change the last edit.
        shadowOf(getMainLooper()).idle();
        activity.inputSerialNumber.setText(serial);
    }

    @Test
    public void posUnitCheckOutAddsAnOutRecord() {
        DeploymentCheckOutActivity activity = openCheckOut();
        // Position 0 of the event list is the Select event prompt, followed by the two events the
        // server returned.
        assertEquals(3, activity.eventsView.getCount());
        assertEquals("Select event", activity.eventsView.getItemAtPosition(0).toString());
        assertEquals("Autumn Market", activity.eventsView.getItemAtPosition(1).toString());
        assertEquals("Spring Fair", activity.eventsView.getItemAtPosition(2).toString());
        // A serial number alone leaves submit disabled; fill below also chooses an event.
        activity.inputSerialNumber.setText("POS-1001");
        assertFalse(activity.btnSubmit.isEnabled());

        fill(activity, 0, 2, "POS-1001");
        assertTrue(activity.btnSubmit.isEnabled());
        String date = activity.dateView.getText().toString();
        clickAndAwait(activity.btnSubmit);

        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.inputSerialNumber.getText().toString());
        // Record 7 is absent before any submit, and the server numbers an added record one past
        // the highest id. The table's highest loaded record is therefore 6, and the new one is 7.
        Map<String, String> record = server.getRecord("bhytkd78z", 7);
        // Field 6 takes the screen's date. Field 89 takes 1 for a POS unit, where the inventory
        // test below gets 2.
        assertEquals(date, record.get("6"));
        assertEquals("OUT", record.get("76"));
        assertEquals("1", record.get("89"));
        assertEquals("1", record.get("17"));
        assertEquals("POS-1001", record.get("106"));
        assertEquals("1", record.get("94"));

        // A second check-out of the same unit, now to Autumn Market, is refused with the event it
        // is already deployed to. No record 8 is added.
        fill(activity, 0, 1, "POS-1001");
        clickAndAwait(activity.btnSubmit);
        assertEquals(string(R.string.dlg_msg_already_deployed, "POS-1001", "Spring Fair"), alertMessage());
        assertNull(server.getRecord("bhytkd78z", 8));
    }

    @Test
    public void inventoryItemIsSubmittedHalfASecondAfterTheLastEdit() {
        DeploymentCheckOutActivity activity = openCheckOut();
        fill(activity, 1, 1, "INV-2001");
        activity.inputQuantity.setText("3");
        // Setting the serial number again makes it the last edit, after the quantity.
        activity.inputSerialNumber.setText("INV-2001");

        // idleFor moves the main looper's clock on by 500 ms, so the delayed submit runs without
        // any click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitProgress();

        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> record = server.getRecord("bhytkd78z", 7);
        // The quantity 3 goes to field 17, and the serial number to field 99 rather than the POS
        // unit's field 106.
        assertEquals("3", record.get("17"));
        assertEquals("INV-2001", record.get("99"));
        assertEquals("1", record.get("96"));
        assertEquals("2", record.get("89"));
    }

    @Test
    public void submitWithinHalfASecondOfTheLastEditSubmitsOnce() {
        DeploymentCheckOutActivity activity = openCheckOut();
        fill(activity, 0, 2, "POS-1001");
        activity.btnSubmit.performClick();
        // A click followed by the 500 ms delay must not submit twice. A second submit would be
        // refused as already deployed and would add record 8.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitProgress();

        // No refusal follows: the only alert is the one submit's progress dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("POS-1001", server.getRecord("bhytkd78z", 7).get("106"));
        assertNull(server.getRecord("bhytkd78z", 8));
    }

    @Test
    public void refusalsShowTheirOwnMessages() {
        DeploymentCheckOutActivity activity = openCheckOut();
        // Each case gives the type, the serial number and the expected refusal text. POS-1004 and
        // INV-2002 are deactivated, with the reasons Retired and Damaged.
        String[][] cases = {
                {"0", "POS-1003", string(R.string.dlg_msg_item_lost, "POS-1003")},
                {"0", "POS-1004", string(R.string.dlg_msg_deactivated_serial_number, "POS-1004", "Retired")},
                {"0", "POS-9999", string(R.string.dlg_msg_invalid_serial_number, "POS-9999")},
                {"1", "INV-2002", string(R.string.dlg_msg_deactivated_serial_number, "INV-2002", "Damaged")},
                {"1", "INV-9999", string(R.string.dlg_msg_invalid_serial_number, "INV-9999")},
        };
        for (String[] c : cases) {
            fill(activity, Integer.parseInt(c[0]), 1, c[1]);
            clickAndAwait(activity.btnSubmit);
            // The serial number is the assertion's message, naming the failing case; every refusal
            // also clears the serial number field.
            assertEquals(c[1], c[2], alertMessage());
            assertEquals("", activity.inputSerialNumber.getText().toString());
        }

        // A quote and brace end the query term early: the server refuses the query.
        fill(activity, 0, 1, "X'}");
        clickAndAwait(activity.btnSubmit);
        // The server answers a query it cannot parse with error 2 and text starting with Invalid
        // query. The missing record 7 shows nothing was added.
        assertTrue(alertMessage().startsWith(string(R.string.dlg_msg_qdb_error, "Invalid query")));
        assertNull(server.getRecord("bhytkd78z", 7));
    }

    @Test
    public void inventoryItemNeedsAPositiveQuantity() {
        DeploymentCheckOutActivity activity = openCheckOut();
        fill(activity, 1, 1, "INV-2001");
        assertTrue(activity.inputQuantity.isEnabled());
        // Empty, zero, negative and non-numeric quantities each keep submit disabled. The quantity
        // is the assertion's message.
        for (String quantity : new String[]{"", "0", "-1", "abc"}) {
            activity.inputQuantity.setText(quantity);
            assertFalse(quantity, activity.btnSubmit.isEnabled());
        }
        activity.inputQuantity.setText("3");
        assertTrue(activity.btnSubmit.isEnabled());
    }

    @Test
    public void datePickerOpensOnTheFieldsDateAndWritesThePickBack() {
        DeploymentCheckOutActivity activity = openCheckOut();
        // A slash-separated date is put in the field to show the picker reads that form.
        activity.dateView.setText("04/18/2099");

        android.app.DatePickerDialog picker = openPicker(activity);
        // DatePicker months count from 0, so April is 3 and the 9 picked below is October.
        assertDate(picker.getDatePicker(), 2099, 3, 18);
        picker.updateDate(2099, 9, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The pick is written back as month-day-year with dashes.
        assertEquals("10-03-2099", activity.dateView.getText().toString());

        // Reopening the picker starts from the date just written.
        assertDate(openPicker(activity).getDatePicker(), 2099, 9, 3);
    }

    private static android.app.DatePickerDialog openPicker(DeploymentCheckOutActivity activity) {
        activity.dateView.performClick();
        shadowOf(getMainLooper()).idle();
        // The picker is found as a fragment under the tag DatePickerDialog, and its dialog is cast
        // to the platform DatePickerDialog.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        return (android.app.DatePickerDialog) fragment.getDialog();
    }

    private static void assertDate(DatePicker picker, int year, int month, int day) {
        assertEquals(year, picker.getYear());
        assertEquals(month, picker.getMonth());
        assertEquals(day, picker.getDayOfMonth());
    }

    @Test
    public void refusedSignInReturnsToLogin() {
        // The stored password is wrong, so the sign-in the screen makes on start is refused.
        storeCredentials(USER, "wrong");
        DeploymentCheckOutActivity activity = Robolectric.setupActivity(DeploymentCheckOutActivity.class);
        awaitProgress();
        assertEquals(string(R.string.dlg_msg_auth_error), alertMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // assertEquals on the flags means FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheEventsWithoutANewDownload() {
        storeCredentials(USER, PASSWORD);
        ActivityController<DeploymentCheckOutActivity> controller =
                Robolectric.buildActivity(DeploymentCheckOutActivity.class).setup();
        awaitProgress();
        controller.get().eventsView.setSelection(2);
        // The count of dialogs shown so far is kept. An unchanged count after recreation means no
        // new progress dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        DeploymentCheckOutActivity activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(3, activity.eventsView.getCount());
        // The recreated screen still lists three entries, with Spring Fair at position 2 selected.
        assertEquals(2, activity.eventsView.getSelectedItemPosition());
        assertEquals("Spring Fair", activity.eventsView.getSelectedItem().toString());
    }

    @Test
    public void menuItemClosesTheScreen() {
        DeploymentCheckOutActivity activity = openCheckOut();
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheRequests() {
        DeploymentCheckOutActivity activity = openCheckOut();
        fill(activity, 0, 2, "POS-1001");
        activity.btnSubmit.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());

        // await runs until a second of real time has passed, so an answer still in flight would
        // have arrived. The unchanged serial number, the absent toast and the missing record 7
        // show that nothing was submitted.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);

        assertEquals("POS-1001", activity.inputSerialNumber.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(server.getRecord("bhytkd78z", 7));
    }
}
