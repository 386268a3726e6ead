/*
 * Authentication reply: user id, ticket and action, plus the inherited error fields.
 */
package com.garbevia.bartenderwristbandregistry.models;

public class AuthenticationResponse extends GenericResponse {
	public String userId;
	public String ticket;
	public String action;
}
