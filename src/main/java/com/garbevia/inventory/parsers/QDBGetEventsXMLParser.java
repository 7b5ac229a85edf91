/*
 * Turns an events answer into one Event per record, in answer order, with its record id and name.
 */
package com.garbevia.inventory.parsers;

import com.garbevia.inventory.models.Event;
import com.garbevia.inventory.models.EventsResponse;

import java.util.Map;

public class QDBGetEventsXMLParser extends QDBXMLParser<EventsResponse> {

    @Override
    protected EventsResponse newResponse() {
        return new EventsResponse();
    }

    /**
     * Nothing is de-duplicated, so repeated records give repeated events.
     */
    @Override
    protected void onRecord(EventsResponse response, Map<String, String> record) {
        Event event = new Event();
        event.id = record.get("record_id_");
        event.name = record.get("event_name");
        response.events.add(event);
    }
}
