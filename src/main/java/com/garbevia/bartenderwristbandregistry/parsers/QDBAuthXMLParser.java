/*
 * Fills an AuthenticationResponse from an API_Authenticate reply: the base parse loop hands each
 * tag here, and only ticket, userid and action have their text copied in; every other tag is
 * ignored.
 */
package com.garbevia.bartenderwristbandregistry.parsers;

import com.garbevia.bartenderwristbandregistry.models.AuthenticationResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class QDBAuthXMLParser extends QDBXMLParser<AuthenticationResponse> {
	@Override AuthenticationResponse newResponse(){ return new AuthenticationResponse(); }

	@Override void readElement(XmlPullParser parser, String name, AuthenticationResponse response)
			throws XmlPullParserException, IOException {
		switch (name){
			case "ticket": response.ticket = parser.nextText(); break;
			case "userid": response.userId = parser.nextText(); break;
			case "action": response.action = parser.nextText(); break;
		}
	}
}
