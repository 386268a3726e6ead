/*
 * parse gets an empty response from the subclass's newResponse, then steps through the reply's
 * start tags in document order, so a parent tag reaches readElement before the tags inside it.
 * When readElement calls nextText, the parser ends on that element's end tag and the loop resumes
 * after it. A tag it skips has its children visited next.
 */
package com.garbevia.bartenderwristbandregistry.parsers;

import android.util.Xml;

import com.garbevia.bartenderwristbandregistry.models.GenericResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a QuickBase qdbapi reply: errcode and errtext here, every other element by the subclass.
 */
abstract class QDBXMLParser<T extends GenericResponse> {
	public T parse(String xml) throws XmlPullParserException, IOException {
		T response = newResponse();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()){
			if (event != XmlPullParser.START_TAG){ continue; }
			String name = parser.getName();
			if ("errcode".equals(name)){
				response.errorCode = parser.nextText();
			} else if ("errtext".equals(name)){
				response.errorText = parser.nextText();
			} else {
				readElement(parser, name, response);
			}
		}
		return response;
	}

	abstract T newResponse();

	/**
	 * Called at the start tag of each element; reads the element's text with nextText when it wants it.
	 */
	abstract void readElement(XmlPullParser parser, String name, T response) throws XmlPullParserException, IOException;
}
