/*
 * Fills an EditRecordResponse from an API_EditRecord reply: the base loop hands each tag here, and
 * rid, update_id and num_fields_changed are stored as raw strings, not numbers; other tags are
 * ignored.
 */
package com.garbevia.bartenderwristbandregistry.parsers;

import com.garbevia.bartenderwristbandregistry.models.EditRecordResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class QDBEditRecordXMLParser extends QDBXMLParser<EditRecordResponse> {
	@Override EditRecordResponse newResponse(){ return new EditRecordResponse(); }

	@Override void readElement(XmlPullParser parser, String name, EditRecordResponse response)
			throws XmlPullParserException, IOException {
		switch (name){
			case "rid": response.rid = parser.nextText(); break;
			case "update_id": response.updateId = parser.nextText(); break;
			case "num_fields_changed": response.numFieldsChanged = parser.nextText(); break;
		}
	}
}
