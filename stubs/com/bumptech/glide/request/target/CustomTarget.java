/* Stand-in for Glide's CustomTarget: onResourceReady(resource, transition) the load is ready,
   onLoadCleared(placeholder) the target is cleared. */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public abstract class CustomTarget {

    public abstract void onResourceReady(Object resource, Transition transition);

    public abstract void onLoadCleared(Drawable placeholder);
}
