/*
 * A single-method callback: implementers get the token string in onSuccess.
 */
package com.branotro.util;

/**
 * Receives the push token that GCMClientManager obtains.
 */
public interface PreferenceListener {
	void onSuccess(String token);
}
