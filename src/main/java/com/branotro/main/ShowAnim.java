/*
 * An Animation subclass whose willChangeBounds returns true, meaning the animated view's bounds
 * may change.
 */
package com.branotro.main;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShowAnim extends Animation {

			@Override
			public final void applyTransformation(float interpolatedTime, Transformation t) {
			throw new NullPointerException();
			}

    @Override
    public final boolean willChangeBounds() {
        return true;
    }

}
