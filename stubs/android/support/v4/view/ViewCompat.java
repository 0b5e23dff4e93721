// Stands in for the support library's android.support.v4.view.ViewCompat, the one call the
// hellocharts AAR makes.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
