/*
 * Turns an inventory-item query answer into a BRInvItemResponse that holds only the answer's first
 * record.
 */
package com.garbevia.inventory.parsers;

import com.garbevia.inventory.models.BRInvItem;
import com.garbevia.inventory.models.BRInvItemResponse;

import java.util.Map;

public class QDBBRInvItemXMLParser extends QDBXMLParser<BRInvItemResponse> {

    @Override
    protected BRInvItemResponse newResponse() {
        return new BRInvItemResponse();
    }

    @Override
    protected void onRecord(BRInvItemResponse response, Map<String, String> record) {
        // Later records are ignored, so when several match, the first one in the answer wins.
        if (response.brInvItem != null) {
            return;
        }
        BRInvItem brInvItem = new BRInvItem();
        brInvItem.id = record.get("record_id_");
        brInvItem.status = record.get("status");
        response.brInvItem = brInvItem;
    }
}
