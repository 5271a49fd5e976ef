/*
 * Scrolls the activity's scroll view to its bottom; 130 is View.FOCUS_DOWN.
 */
package com.branotro.main;

class CarAdViewMail$9$1
    implements Runnable
{

    public final CarAdViewMail$9 listener;

    public CarAdViewMail$9$1(CarAdViewMail$9 listener)
    {
        this.listener = listener;
    }

    public final void run()
    {
        listener.activity.scrollView.fullScroll(130);
    }
}
