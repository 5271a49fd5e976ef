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

    public MarkAdInfo() {
    }

    /**
     * An own ad's status change: color is the new status, category is sent as the sold price when
     * it is a number, title is the ad type and note the message shown after the change.
     */
    public MarkAdInfo(String adId, String color, String category, String title, int rank, String note) {
        this.adId = adId;
        this.color = color;
        this.category = category;
        this.title = title;
        this.rank = rank;
        this.note = note;
    }
}
