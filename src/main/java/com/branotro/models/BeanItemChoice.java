/*
 * Selectable entry with a label, a selection flag, a count and display settings, all in public
 * fields, with final accessors for a few of them.
 */
package com.branotro.models;

public class BeanItemChoice {

    public String label;
    public boolean selected;
    public int count;

    public Object payload;
    public int position;
    public boolean visible;
    public boolean enabled;

    public String subtitle;
    /**
     * defaultText, groupSize and maxSelect have explicit starting values ("", 1 and -1); every
     * other field starts at its Java default.
     */
    public String defaultText = "";
    public int groupSize = 1;
    public int maxSelect = -1;

    public final int getCount() {
        return count;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
