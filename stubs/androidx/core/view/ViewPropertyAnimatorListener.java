/* Stand-in for AndroidX Core's ViewPropertyAnimatorListener: a start, b end, c cancel. */
package androidx.core.view;

import android.view.View;

public interface ViewPropertyAnimatorListener {

    void a(View view);

    void b(View view);

    void c(View view);
}
