/* Stand-in for AndroidX Core's MenuItemCompat: a(item) its action provider, b(item) its action view. */
package androidx.core.view;

import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static ActionProvider a(MenuItem item) {
        return item.getActionProvider();
    }

    public static View b(MenuItem item) {
        return item.getActionView();
    }
}
