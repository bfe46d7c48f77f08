/* Stand-in for AndroidX Core's MenuItemCompat: a menu item's action provider and action view. */
package androidx.core.view;

import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static ActionProvider getActionProvider(MenuItem item) {
        return item.getActionProvider();
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
