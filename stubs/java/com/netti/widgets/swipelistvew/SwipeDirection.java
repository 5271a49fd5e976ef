// Small working replacement for the netti widgets library, not served by the registry: how far and
// which way a list row was swiped. A normal swipe passes the adapter's normal fraction of the row's
// width, a far one its far fraction.
package com.netti.widgets.swipelistvew;

public enum SwipeDirection {
    DIRECTION_NORMAL_LEFT, DIRECTION_FAR_LEFT, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT, DIRECTION_NEUTRAL;

    public boolean isLeft() { return this == DIRECTION_NORMAL_LEFT || this == DIRECTION_FAR_LEFT; }

    public boolean isRight() { return this == DIRECTION_NORMAL_RIGHT || this == DIRECTION_FAR_RIGHT; }
}
