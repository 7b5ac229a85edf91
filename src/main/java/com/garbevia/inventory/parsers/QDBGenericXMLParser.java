/*
 * Keeps only errcode, errtext and ticket; records in the answer are dropped, since onRecord is not
 * overridden.
 */
package com.garbevia.inventory.parsers;

import com.garbevia.inventory.models.GenericResponse;

public class QDBGenericXMLParser extends QDBXMLParser<GenericResponse> {

    @Override
    protected GenericResponse newResponse() {
        return new GenericResponse();
    }
}
