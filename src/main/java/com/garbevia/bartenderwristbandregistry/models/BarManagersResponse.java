/*
 * Reply holding the list of bar managers, plus the inherited error fields.
 */
package com.garbevia.bartenderwristbandregistry.models;

import java.util.List;

public class BarManagersResponse extends GenericResponse {
	public List<BarManager> barManagers;
}
