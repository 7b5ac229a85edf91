package com.garbevia.inventory.models;

/**
 * The lookup also counts a unit whose id is null as no match.
 */
public class POSUnitResponse extends GenericResponse {
    /** The first matching unit, or null when the query matched none. */
    public POSUnit posUnit;
}
