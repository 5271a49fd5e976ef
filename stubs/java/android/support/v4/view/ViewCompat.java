// Small working replacement for the old Android support library's ViewCompat, which the registry
// doesn't serve and com.jjoe64:graphview (the own-ads statistics graph) calls: the one member it
// calls, on the platform's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
