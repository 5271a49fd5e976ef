package com.branotro.models;

import java.io.Serializable;

/**
 * Defaults are visible, not highlighted, rank -1 and an empty note; the other strings start null.
 */
public class MarkAdInfo implements Serializable {

    public boolean visible = true;
    public boolean highlighted = false;
    public int rank = -1;
    public String note = "";

    public String title;
    public String category;
    public String color;
    public String adId;
}
