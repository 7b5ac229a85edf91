/*
 * Robolectric tests for the check-in screen against the test server. Each test opens the screen
 * signed in, picks a type, types a serial number and submits. It then checks the toast or refusal
 * dialog and the records the server holds afterwards. LookupActivityTest also calls openCheckIn
 * and checkIn, so any change to their steps reaches those tests too. The last test holds the
 * server's monitor so it can slip a direct server edit between the app's read of a record and its
 * edit.
 */
package com.garbevia.inventory.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import com.garbevia.inventory.R;
import com.garbevia.inventory.StandInTestBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeploymentCheckInActivityTest extends StandInTestBase {

    /**
     * Stores USER and PASSWORD before the activity starts. It then idles the main looper so that
     * work the activity posted while starting runs before the test touches it.
     */
    static DeploymentCheckInActivity openCheckIn() {
        storeCredentials(USER, PASSWORD);
        DeploymentCheckInActivity activity = Robolectric.setupActivity(DeploymentCheckInActivity.class);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Picks the type (0 POS unit, 1 inventory item), enters the serial number and submits. */
    static void checkIn(DeploymentCheckInActivity activity, int type, String serial) {
        // Idling after setSelection lets any selection callback posted to the main looper run
        // before the serial number is typed.
        activity.deploymentTypeView.setSelection(type);
        shadowOf(getMainLooper()).idle();
        activity.inputSerialNumber.setText(serial);
        clickAndAwait(activity.btnSubmit);
    }

    @Test
    public void posUnitCheckInEditsItsOutRecordToIn() {
        DeploymentCheckInActivity activity = openCheckIn();
        // The check-in screen fixes in/out to the IN hint text and hides the event list and the
        // quantity row. Submit stays disabled until a serial number is typed.
        assertEquals(string(R.string.hint_in), activity.inputInOut.getText().toString());
        assertEquals(View.GONE, activity.eventsView.getVisibility());
        assertEquals(View.GONE, activity.quantityRow.getVisibility());
        assertFalse(activity.btnSubmit.isEnabled());
        activity.inputSerialNumber.setText("POS-1002");
        assertTrue(activity.btnSubmit.isEnabled());
        // The default date is read before submitting, so it can be compared with what the server
        // stores in field 7 of the edited record.
        String date = activity.dateView.getText().toString();
        assertFalse(date.isEmpty());

        checkIn(activity, 0, "POS-1002");

        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.inputSerialNumber.getText().toString());
        assertFalse(activity.btnSubmit.isEnabled());
        // Record 2 is edited in place and no record is added. Its field 76 turns from OUT to IN.
        Map<String, String> record = server.getRecord("bhytkd78z", 2);
        assertEquals("IN", record.get("76"));
        assertEquals(date, record.get("7"));

        // A second check-in of the same unit finds no OUT record left, because record 2 now holds
        // IN, so the no-out-record refusal is shown.
        checkIn(activity, 0, "POS-1002");
        assertEquals(string(R.string.dlg_msg_no_out_record, "POS-1002"), alertMessage());
    }

    @Test
    public void inventoryItemMustBeActiveToCheckIn() {
        DeploymentCheckInActivity activity = openCheckIn();
        checkIn(activity, 1, "INV-2002");
        // Type 1 is an inventory item. INV-2002 is deactivated in the data with the reason
        // Damaged, which the refusal names.
        assertEquals(string(R.string.dlg_msg_deactivated_serial_number, "INV-2002", "Damaged"), alertMessage());

        checkIn(activity, 1, "INV-2003");
        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("IN", server.getRecord("bhytkd78z", 6).get("76"));
    }

    @Test
    public void refusalsChangeNothing() {
        DeploymentCheckInActivity activity = openCheckIn();
        checkIn(activity, 0, "POS-1005");
        // POS-1005 has two OUT records, 4 and 5. The check-in refuses rather than choosing one,
        // and both keep OUT.
        assertEquals(string(R.string.dlg_msg_more_than_one_out, "POS-1005"), alertMessage());
        assertEquals("OUT", server.getRecord("bhytkd78z", 4).get("76"));
        assertEquals("OUT", server.getRecord("bhytkd78z", 5).get("76"));

        checkIn(activity, 0, "POS-9999");
        assertEquals(string(R.string.dlg_msg_invalid_serial_number, "POS-9999"), alertMessage());
    }

    @Test
    public void staleUpdateIdShowsTheServersError() throws InterruptedException {
        DeploymentCheckInActivity activity = openCheckIn();
        // performClick does not wait, so the loop below steps the main looper itself.
        activity.inputSerialNumber.setText("POS-1002");
        activity.btnSubmit.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        String updating = string(R.string.dlg_msg_updating_deployment_record);

        // The app's answers are handled only while the stand-in is held, so another client's
        // edit lands between the app's read of the record and its edit.
        String auth = server.call("API_Authenticate", "main",
                "<qdbapi><username>" + USER + "</username><password>" + PASSWORD + "</password></qdbapi>");
        // "<ticket>" is 8 characters long, so the substring starts right after the opening tag and
        // ends before the closing one.
        String ticket = auth.substring(auth.indexOf("<ticket>") + 8, auth.indexOf("</ticket>"));
        // The loop fails after 10 seconds of real time. The 5 ms sleep outside the lock lets the
        // server's HTTP thread answer the app's next request.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            synchronized (server) {
                shadowOf(getMainLooper()).idle();
                if (updating.equals(shadowOf(progress).getMessage().toString())) {
                    // Once the progress message switches to the updating text, this edit under the
                    // test's own ticket raises record 2's update_id from 1 to 2, since every
                    // loaded record starts at 1. An edit still carrying the update_id the app read
                    // is then refused with error 35.
                    server.call("API_EditRecord", "bhytkd78z",
                            "<qdbapi><ticket>" + ticket + "</ticket><rid>2</rid><field fid=\"17\">2</field></qdbapi>");
                    break;
                }
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        awaitProgress();

        assertTrue(alertMessage(), alertMessage().startsWith(string(R.string.dlg_msg_qdb_error, "")));
        // Field 76 keeps OUT because the refused edit changed nothing, and the test's own edit set
        // only field 17.
        assertEquals("OUT", server.getRecord("bhytkd78z", 2).get("76"));
        // The serial number is cleared even when the server refuses.
        assertEquals("", activity.inputSerialNumber.getText().toString());
    }
}
