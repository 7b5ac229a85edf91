/*
 * POS unit details from the unit query; a field whose element the answer lacks stays null.
 */
package com.garbevia.inventory.models;

public class POSUnit {
    public String id;
    public String status;
    public String licensePlate;
    public String tabletInternalSn;
    public String caseDescription;
    public String caseColor;
    public String ccReader;
    public String rfidReader;
    public String macAddress;
}
