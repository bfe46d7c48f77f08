/* Stand-in for AndroidX Core's ViewCompat: e(view) gives the view's property animator. */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    /** animate */
    public static ViewPropertyAnimatorCompat e(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
