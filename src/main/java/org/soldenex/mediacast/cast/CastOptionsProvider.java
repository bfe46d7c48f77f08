/*
 * Builds the Cast SDK options that the framework reads through OptionsProvider. These set the
 * receiver application ID from a string resource, a media notification with three actions, and an
 * image picker for artwork. Both the notification target and the expanded controller open
 * ExpandedControlsActivity. No additional session providers are supplied.
 */
package org.soldenex.mediacast.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

import org.soldenex.mediacast.R;

/**
 * Provides the CastOptions necessary for setup the connection to the Chromecast App
 * Initializing the Cast SDK
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = Arrays.asList(
                "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                "com.google.android.gms.cast.framework.action.STOP_CASTING"
        );

        // These are indices into buttonActions for the compact notification: 1 is TOGGLE_PLAYBACK
        // and 2 is STOP_CASTING, so SKIP_NEXT appears only in the expanded notification.
        int[] compatButtonActionsIndices = new int[] { 1, 2 };
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // The receiver ID is read from resources on each call, so the options follow whatever
        // string the current resources resolve to.
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.cast_receiver_id)).setCastMediaOptions(mediaOptions).build();

    }

    @Override
    public List getAdditionalSessionProviders(Context context) {
        return null;
    }

    /**
     * Picks which image of the media metadata is displayed.
     */
    private static class CastImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaInfo, int type) {
            // A single image is always used; otherwise type 0 gets the first image and other types the second
            if (mediaInfo != null && mediaInfo.hasImages()) {
                List<WebImage> images = mediaInfo.getImages();
             // For example, with three images, type 0 returns the first and every other type
             // returns the second, so the third is never picked.
             return  images.size() == 1 || type == 0 ? images.get(0) : images.get(1);
            }
            // The picker returns null when there is no metadata or the metadata carries no images.
            return null;
        }
    }
}
