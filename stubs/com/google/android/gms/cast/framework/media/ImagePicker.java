/* Stand-in for the Cast framework's ImagePicker: the app says which image of the metadata a screen shows. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;

import com.google.android.gms.common.images.WebImage;

public abstract class ImagePicker {

    public static final int IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND = 4;

    public abstract WebImage onPickImage(MediaMetadata mediaMetadata, int type);
}
