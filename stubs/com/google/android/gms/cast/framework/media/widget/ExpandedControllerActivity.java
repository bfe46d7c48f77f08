/* Stand-in for the Cast framework's ExpandedControllerActivity: shows the title of what the receiver plays
   (id android.R.id.title) and the URL of the image that the CastOptions' ImagePicker picks for it
   (id android.R.id.text2); no image is fetched. */
package com.google.android.gms.cast.framework.media.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;

import com.google.android.gms.common.images.WebImage;

public class ExpandedControllerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastContext castContext = CastContext.getSharedInstance(this);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        // The session and media are read once here, so later status updates leave the screen
        // unchanged and there are no playback controls, unlike the Cast SDK's controller, which
        // follows the receiver.
        MediaInfo info = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        MediaMetadata metadata = info == null ? null : info.getMetadata();

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        TextView image = new TextView(this);
        image.setId(android.R.id.text2);
        if (metadata != null) {
            title.setText(metadata.getString(MediaMetadata.KEY_TITLE));
            CastMediaOptions mediaOptions = castContext.getCastOptions().getCastMediaOptions();
            ImagePicker picker = mediaOptions == null ? null : mediaOptions.getImagePicker();
            WebImage picked = picker == null ? null
                    : picker.onPickImage(metadata, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND);
            if (picked != null) {
                image.setText(String.valueOf(picked.getUrl()));
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(image);
        setContentView(layout);
    }
}
