/*
 * An inventory item as its parser fills it: the record id and status.
 */
package com.garbevia.inventory.models;

public class BRInvItem {
    public String id;
    public String status;
}
