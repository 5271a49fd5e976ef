/*
 * Maps three IAB category codes to names through a static map that is filled when the class loads.
 * Lookups are exact and case-sensitive, so any other code, null included, gives the empty string.
 */
package com.ralrevio;

import java.util.HashMap;
import java.util.Map;

/**
 * The names of the IAB content categories that the banners are targeted with.
 */
public class AlmaGDPR {

	private static final Map<String, String> IAB_NAMES = new HashMap<>();

	static {
		IAB_NAMES.put("IAB2", "Automotive");
		IAB_NAMES.put("IAB2-15", "Motorcycles");
		IAB_NAMES.put("IAB2-16", "Off-Road Vehicles");
	}

	/** The category's name, or "" for a code it doesn't know. */
	public static String getIABNames(String code) {
		String name = IAB_NAMES.get(code);
		return name == null ? "" : name;
	}
}
