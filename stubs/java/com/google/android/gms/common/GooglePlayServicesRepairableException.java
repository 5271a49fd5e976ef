// Stand-in for Google Play services: thrown when the services need repair (never, with the stand-ins).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
