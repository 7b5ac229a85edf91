/*
 * Robolectric tests for the lookup screen. A serial number search fills the unit's detail views, a
 * history table of its deployments and a deploy status, while an unknown serial shows a refusal
 * and clears them all. The last test drives the check-out and check-in screens through their
 * tests' helpers, then reads the resulting history back here.
 */
package com.garbevia.inventory.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TableRow;
import android.widget.TextView;

import com.garbevia.inventory.R;
import com.garbevia.inventory.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LookupActivityTest extends StandInTestBase {

    /**
     * Returns the activity it was given, so a search can follow openLookup in one expression.
     */
    private static LookupActivity search(LookupActivity activity, String serial) {
        activity.inputSerialNumber.setText(serial);
        clickAndAwait(activity.btnSearch);
        return activity;
    }

    private static LookupActivity openLookup() {
        storeCredentials(USER, PASSWORD);
        return Robolectric.setupActivity(LookupActivity.class);
    }

    /** The history table as text, a row a line: date out, date in, in/out, event name. */
    private static String history(LookupActivity activity) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < activity.historyTable.getChildCount(); i++) {
            TableRow row = (TableRow) activity.historyTable.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells are joined with a bar, so an empty cell shows as two bars together:
                // 04-17-2099||OUT|Spring Fair has no date in. A table with no rows gives the empty
                // string.
                rows.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void searchShowsTheUnitAndItsHistory() {
        LookupActivity activity = search(openLookup(), "POS-1001");
        assertEquals("LP-1001", activity.licenseView.getText().toString());
        assertEquals("TAB-1001", activity.snView.getText().toString());
        assertEquals("Hard case", activity.caseDescriptionView.getText().toString());
        assertEquals("Black", activity.caseColorView.getText().toString());
        assertEquals("CC-1001", activity.ccReaderView.getText().toString());
        assertEquals("RF-1001", activity.rfidReaderView.getText().toString());
        assertEquals("00:1A:2B:3C:4D:01", activity.macAddressView.getText().toString());
        assertEquals("01-10-2020|01-20-2020|IN|Winter Expo\n", history(activity));
        // The status matches the in/out of the last history row, here and in the last test.
        assertEquals("IN", activity.deployStatusView.getText().toString());

        search(activity, "POS-1002");
        assertEquals("04-17-2099||OUT|Spring Fair\n", history(activity));
        assertEquals("OUT", activity.deployStatusView.getText().toString());

        search(activity, "POS-1004");
        // POS-1004 has no deployment records, which leaves the history empty and the status blank.
        assertEquals("", history(activity));
        assertEquals("", activity.deployStatusView.getText().toString());
    }

    @Test
    public void unknownSerialIsRefusedAndClearsTheViews() {
        LookupActivity activity = search(openLookup(), "POS-1001");
        // An unknown serial searched after a good one must also clear the views POS-1001 filled.
        search(activity, "POS-9999");
        assertEquals(string(R.string.dlg_msg_invalid_serial_number, "POS-9999"), alertMessage());
        assertEquals("", activity.licenseView.getText().toString());
        assertEquals("", activity.macAddressView.getText().toString());
        assertEquals("", history(activity));
        assertEquals("", activity.deployStatusView.getText().toString());
    }

    @Test
    public void historyShowsACheckOutAndACheckInMadeOnTheirScreens() {
        // POS-1001 is checked out to Spring Fair as record 7, and checked in on the check-in
        // screen, which edits record 7 to IN. It is then checked out again to Autumn Market as
        // record 8.
        DeploymentCheckOutActivity checkOut = DeploymentCheckOutActivityTest.openCheckOut();
        DeploymentCheckOutActivityTest.fill(checkOut, 0, 2, "POS-1001");
        // Both screens default to the same date string, so date serves as both the check-out date
        // and the later check-in date.
        String date = checkOut.dateView.getText().toString();
        clickAndAwait(checkOut.btnSubmit);
        DeploymentCheckInActivityTest.checkIn(DeploymentCheckInActivityTest.openCheckIn(), 0, "POS-1001");
        DeploymentCheckOutActivityTest.fill(checkOut, 0, 1, "POS-1001");
        clickAndAwait(checkOut.btnSubmit);
        assertEquals(string(R.string.msg_success), ShadowToast.getTextOfLatestToast());

        LookupActivity activity = search(openLookup(), "POS-1001");
        // Rows follow record order: the data file's row, then record 7 with both dates, then
        // record 8 with no date in.
        assertEquals("01-10-2020|01-20-2020|IN|Winter Expo\n"
                + date + "|" + date + "|IN|Spring Fair\n"
                + date + "||OUT|Autumn Market\n", history(activity));
        assertEquals("OUT", activity.deployStatusView.getText().toString());
    }
}
