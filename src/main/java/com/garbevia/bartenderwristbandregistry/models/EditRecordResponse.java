/*
 * Edit reply: record id, update id and changed-field count, all as strings.
 */
package com.garbevia.bartenderwristbandregistry.models;

public class EditRecordResponse extends GenericResponse {
	public String rid;
	public String updateId;
	public String numFieldsChanged;
}
