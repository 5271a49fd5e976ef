/*
 * Holds the row model and the view holder of ClickableListAdapter lists. A MyData shows its name
 * until filterType is changed, and count stays 0 unless the three-argument constructor sets it.
 * The holder's constructors never set toggleSwitch.
 */
package com.branotro.util;

import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

/**
 * The item and row holder of ClickableListAdapter lists.
 */
public class ListData {

	public static class MyData {
		public String name;
		/** The text the row shows. */
		public String filterType;
		public boolean enabled;
		/** The item's id, as a list of makes keeps it. */
		public int count;

		/**
		 * enabled is unboxed from the Boolean, so a null argument throws.
		 */
		public MyData(String name, Boolean enabled) {
			this.name = name;
			this.filterType = name;
			this.enabled = enabled;
		}

		public MyData(String name, int count, boolean enabled) {
			this(name, enabled);
			this.count = count;
		}
	}

	public static class MyViewHolder extends ClickableListAdapter.ViewHolder {
		public TextView filterType;
		public RadioButton imgRight;
		public Switch toggleSwitch;

		public MyViewHolder() {
		}

		public MyViewHolder(TextView filterType) {
			this(filterType, null);
		}

		public MyViewHolder(TextView filterType, RadioButton imgRight) {
			this.filterType = filterType;
			this.imgRight = imgRight;
		}
	}
}
