// Stand-in for Google Play services: thrown when the services are missing (never, with the stand-ins).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
