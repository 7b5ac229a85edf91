package com.garbevia.inventory.parsers;

import android.util.Xml;

import com.garbevia.inventory.models.GenericResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a {@code <qdbapi>} answer: its errcode, errtext and ticket, and each {@code <record>} as
 * a map from element name to text, which the subclass turns into its model.
 */
public abstract class QDBXMLParser<T extends GenericResponse> {

    public T parse(String xml) throws IOException, XmlPullParserException {
        T response = newResponse();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        Map<String, String> record = null;
        String text = "";
        // Each element's text is held until its end tag; for example <errcode>0</errcode> sets
        // errorCode to "0".
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("record".equals(parser.getName())) {
                    record = new HashMap<>();
                }
                // Resetting at each start tag gives an empty element "" instead of the text of the
                // one before.
                text = "";
            } else if (event == XmlPullParser.TEXT) {
                // Only the last text piece before an end tag counts.
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("record".equals(name)) {
                    onRecord(response, record);
                    // Cleared so that later top-level errcode, errtext and ticket are not taken
                    // into a record.
                    record = null;
                } else if (record != null) {
                    // Inside a record every end tag becomes an entry; a repeated name keeps the
                    // later text.
                    record.put(name, text);
                } else if ("errcode".equals(name)) {
                    response.errorCode = text;
                } else if ("errtext".equals(name)) {
                    response.errorText = text;
                } else if ("ticket".equals(name)) {
                    response.ticket = text;
                }
            }
        }
        return response;
    }

    protected abstract T newResponse();

    /** Called for each record, in the order of the answer. */
    protected void onRecord(T response, Map<String, String> record) {
    }
}
