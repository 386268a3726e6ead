/*
 * Turns a query reply into a list by document order alone. Each record start tag appends an empty
 * Bartender, and every known field tag after it writes into the last one appended. A field
 * therefore belongs to whichever record opened most recently.
 */
package com.garbevia.bartenderwristbandregistry.parsers;

import com.garbevia.bartenderwristbandregistry.enums.WeekendPeriod;
import com.garbevia.bartenderwristbandregistry.models.Bartender;
import com.garbevia.bartenderwristbandregistry.models.BartenderResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads an API_DoQuery reply: one Bartender per record, its fields under their QuickBase labels.
 */
public class QDBGetBartenderXMLParser extends QDBXMLParser<BartenderResponse> {
	@Override BartenderResponse newResponse(){
		BartenderResponse response = new BartenderResponse();
		// Set before parsing, so a reply with no records yields an empty list rather than null.
		response.bartenders = new ArrayList<>();
		return response;
	}

	@Override void readElement(XmlPullParser parser, String name, BartenderResponse response)
			throws XmlPullParserException, IOException {
		if ("record".equals(name)){
			response.bartenders.add(new Bartender());
			return;
		}
		// Field tags seen before any record have no bartender to fill and are dropped.
		if (response.bartenders.isEmpty()){ return; }
		Bartender bartender = response.bartenders.get(response.bartenders.size() - 1);
		switch (name){
			// The label Record ID# in tag form, with its space and # each turned into an
			// underscore.
			case "record_id_": bartender.id = parser.nextText(); break;
			case "name": bartender.name = parser.nextText(); break;
			case "first_name": bartender.firstName = parser.nextText(); break;
			case "last_name": bartender.lastName = parser.nextText(); break;
			case "email": bartender.email = parser.nextText(); break;
			case "weekend_period": bartender.weekendPeriod = WeekendPeriod.fromString(parser.nextText()); break;
			case "update_id": bartender.updateId = parser.nextText(); break;
		}
	}
}
