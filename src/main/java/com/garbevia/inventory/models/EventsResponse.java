/*
 * Events in record order; the list starts empty, never null.
 */
package com.garbevia.inventory.models;

import java.util.ArrayList;
import java.util.List;

public class EventsResponse extends GenericResponse {
    public List<Event> events = new ArrayList<>();
}
