/*
 * Bar manager record; toString gives "name - bar" for display lists.
 */
package com.garbevia.bartenderwristbandregistry.models;

public class BarManager {
	public String id;
	public String bar;
	public String name;

	@Override public String toString(){ return name + " - " + bar; }
}
