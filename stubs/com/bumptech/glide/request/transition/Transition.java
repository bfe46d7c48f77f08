/* Stand-in for Glide's Transition: the stand-in's loads have none and pass null. */
package com.bumptech.glide.request.transition;

public interface Transition {
}
