/*
 * Reply holding the matching bartenders, plus the inherited error fields.
 */
package com.garbevia.bartenderwristbandregistry.models;

import java.util.ArrayList;

public class BartenderResponse extends GenericResponse {
	public ArrayList<Bartender> bartenders;
}
