/*
 * Static latitude and longitude strings, both null until setLocation is first called.
 */
package com.branotro.util;

/**
 * The position given for ad targeting, kept until another is given.
 */
public class AlmaLocationInfo {
	public static String latitude;
	public static String longitude;

	public static void setLocation(String lat, String lng) {
		latitude = lat;
		longitude = lng;
	}
}
