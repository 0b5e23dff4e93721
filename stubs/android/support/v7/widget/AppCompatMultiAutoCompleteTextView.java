// Stands in for the support library's android.support.v7.widget.AppCompatMultiAutoCompleteTextView, which the materialedittext
// AAR extends: a shim over the AndroidX class of the same name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatMultiAutoCompleteTextView extends androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView {

    public AppCompatMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
