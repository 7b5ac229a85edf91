/*
 * Turns a unit query answer into a POSUnitResponse that holds the first record's unit, or no unit
 * when no record came back.
 */
package com.garbevia.inventory.parsers;

import com.garbevia.inventory.models.POSUnit;
import com.garbevia.inventory.models.POSUnitResponse;

import java.util.Map;

public class QDBPOSUnitXMLParser extends QDBXMLParser<POSUnitResponse> {

    @Override
    protected POSUnitResponse newResponse() {
        return new POSUnitResponse();
    }

    @Override
    protected void onRecord(POSUnitResponse response, Map<String, String> record) {
        // Only the first record counts, so a serial that matches several units shows the first one
        // in the answer.
        if (response.posUnit != null) {
            return;
        }
        POSUnit posUnit = new POSUnit();
        // LookupActivity treats a null id as no match, so a record without record_id_ is reported
        // as an invalid serial.
        posUnit.id = record.get("record_id_");
        posUnit.status = record.get("status");
        posUnit.licensePlate = record.get("license_plate");
        posUnit.tabletInternalSn = record.get("tablet_internal_sn");
        posUnit.caseDescription = record.get("case_description");
        posUnit.caseColor = record.get("case_color");
        posUnit.ccReader = record.get("cc_reader");
        posUnit.rfidReader = record.get("rfid_reader");
        posUnit.macAddress = record.get("mac_address");
        response.posUnit = posUnit;
    }
}
