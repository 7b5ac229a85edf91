package com.garbevia.inventory.models;

/**
 * Errors arrive in the inherited errorCode, not through brInvItem.
 */
public class BRInvItemResponse extends GenericResponse {
    /** The first matching item, or null when the query matched none. */
    public BRInvItem brInvItem;
}
