/* Stand-in for the Cast framework's CastButtonFactory: puts the route chooser on a menu item and shows it
   (the one Cast receiver is always available). */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteActionProvider;

public class CastButtonFactory {

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu has no item " + menuResourceId);
        }
        item.setActionProvider(new MediaRouteActionProvider(context));
        item.setVisible(true);
        return item;
    }
}
