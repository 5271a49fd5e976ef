/*
 * Serializable sort option with icon, label, value and sortOrder, defaulting to empty strings and
 * 0.
 */
package com.branotro.models;

import java.io.Serializable;

public class BeanSortoption implements Serializable {
    public String icon = "";

    public String label = "";

    public int sortOrder = 0;

    public String value = "";
}
