/*
 * An immutable pair of start position and label; toString returns the label, so a list or index
 * built from these objects displays it.
 */
package com.branotro.util;

/**
 * A section of an alphabetic list: the position where it starts and its label, which is also
 * what the fast-scroll index shows.
 */
public class Seprator {
	public final int position;
	public final String label;

	public Seprator(int position, String label) {
		this.position = position;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
