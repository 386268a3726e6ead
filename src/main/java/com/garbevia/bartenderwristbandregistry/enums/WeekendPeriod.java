/*
 * Three weekend choices with display text; parsing ignores case and falls back to BOTH.
 */
package com.garbevia.bartenderwristbandregistry.enums;

public enum WeekendPeriod {
	WEEKEND_1("weekend 1"),
	WEEKEND_2("weekend 2"),
	BOTH("both");

	private String text;

	WeekendPeriod(String text){ this.text = text; }

	public String getText(){ return text; }

	/**
	 * For example, "Weekend 2" returns WEEKEND_2, while null or "weekend 3" returns BOTH.
	 */
	public static WeekendPeriod fromString(String text){
		if (text != null){
			for (WeekendPeriod weekendPeriod : WeekendPeriod.values()){
				if (text.equalsIgnoreCase(weekendPeriod.text)){ return weekendPeriod; }
			}
		}

		return BOTH;
	}
}
