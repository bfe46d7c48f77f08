/* Stand-in for Glide's entry point: Glide.u(activity) gives the request manager for that activity. */
package com.bumptech.glide;

import android.app.Activity;

public class Glide {

    /** with(activity) */
    public static RequestManager u(Activity activity) {
        return new RequestManager(activity);
    }
}
