/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.branotro.util;

public interface CustomFragmentListener {
}
