/*
 * Checks, under Robolectric, the Cast options that the shared CastContext builds for this app. The
 * receiver ID comes from the cast_receiver_id string, and ExpandedControlsActivity is both the
 * expanded controller and the notification's target. The compact notification holds exactly two
 * actions, toggle playback then stop casting, and the image picker chooses among a metadata's
 * images by image type. Both tests read one CastOptions object taken in a field initializer, so
 * CastContext.getSharedInstance must succeed for the test application before any test body runs.
 */
package org.soldenex.mediacast.cast;

import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soldenex.mediacast.R;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.common.images.WebImage;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CastOptions options = CastContext.getSharedInstance(app).getCastOptions();

    @Test
    public void optionsNameReceiverAndExpandedControls() {
        assertEquals(app.getString(R.string.cast_receiver_id), options.getReceiverApplicationId());
        CastMediaOptions media = options.getCastMediaOptions();
        assertEquals(ExpandedControlsActivity.class.getName(), media.getExpandedControllerActivityClassName());
        NotificationOptions notification = media.getNotificationOptions();
        assertEquals(ExpandedControlsActivity.class.getName(), notification.getTargetActivityClassName());
        // The compact indices point into getActions(), so the test looks up the action names at
        // those positions and does not depend on the full list's order.
        int[] compact = notification.getCompatActionIndices();
        assertEquals(2, compact.length);
        assertEquals("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", notification.getActions().get(compact[0]));
        assertEquals("com.google.android.gms.cast.framework.action.STOP_CASTING", notification.getActions().get(compact[1]));
    }

    @Test
    public void imagePickerTakesOnlyFirstOrSecondImage() {
        ImagePicker picker = options.getCastMediaOptions().getImagePicker();
        WebImage first = new WebImage(Uri.parse("http://h/1"));
        WebImage second = new WebImage(Uri.parse("http://h/2"));
        MediaMetadata metadata = new MediaMetadata(1);
        // With no images the picker returns null rather than throwing; the type here is 0.
        assertNull(picker.onPickImage(metadata, 0));
        metadata.addImage(first);
        // With one image the background type still gets the first image, so a missing second image
        // falls back to the first.
        assertSame(first, picker.onPickImage(metadata, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND));
        metadata.addImage(second);
        // With two images, type 0 keeps the first and the expanded controller background takes the
        // second.
        assertSame(first, picker.onPickImage(metadata, 0));
        assertSame(second, picker.onPickImage(metadata, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND));
    }
}
