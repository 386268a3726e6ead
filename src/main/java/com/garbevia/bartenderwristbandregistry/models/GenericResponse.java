/*
 * Base reply whose error code and text are inherited by the other response types.
 */
package com.garbevia.bartenderwristbandregistry.models;

public class GenericResponse {
	public String errorCode;
	public String errorText;
}
